/*
 * Builds bracketed, comma-separated text from collections and maps; null input gives empty
 * brackets, and formatMap uses formatCollection for values that are collections.
 */
package com.ixtavio.mob.template.dynamic.engine.image;

import java.util.Collection;
import java.util.Map;

public class CollectionFormatter {
    public static String formatCollection(Collection<?> collection){
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        if(collection!=null){
            for(Object object: collection){
                // Every element gets a trailing comma, so a list of a and b gives "[a,b,]".
                sb.append(object.toString()).append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }


    public static String formatMap(Map<String, ?> map){
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if(map!=null){
            for(String key: map.keySet()){
                Object value = map.get(key);
                boolean collectionValue = false;
                if(value instanceof Collection){
                    collectionValue = true;
                }
                // A null value prints as null, and a collection value prints in brackets: key k
                // with list 1, 2 gives "k:[1,2,],".
                sb.append(key).append(":").append(collectionValue?formatCollection((Collection) value):(value==null?"null":value.toString())).append(",");
            }
        }
        sb.append("}");
        return sb.toString();
    }
}
