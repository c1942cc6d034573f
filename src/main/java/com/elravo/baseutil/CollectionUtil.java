/*
 * Emptiness checks that treat null as empty for collections, maps and arrays; the map names and
 * the list name all route to the same two checks.
 */
package com.elravo.baseutil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return isEmptyMap(map);
    }

    public static boolean isEmptyList(List<?> list) {
        return isEmpty(list);
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return isEmptyMap(map);
    }

    /**
     * A non-null array holding only nulls, such as new Object[2], is not empty.
     */
    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }
}
