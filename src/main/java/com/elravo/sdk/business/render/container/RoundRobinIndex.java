/*
 * Round-robin cursor over configured int arrays. One static map, keyed by requestId concatenated
 * with "cta" or "cover", stores the next position, so each request's cta and cover rotations
 * advance independently and persist across calls for the life of the class.
 */
package com.elravo.sdk.business.render.container;

import java.util.HashMap;
import java.util.Map;

public class RoundRobinIndex {
    private static final String CTA_KEY = "cta";
    private static final String COVER_KEY = "cover";

    private static Map<String, Integer> indexMap = new HashMap<>();

    /**
     * 按轮询顺序返回设置数组中的值
     *
     * @param requestId 广告请求 id，用来区分不同请求轮询的存储结构
     * @param key       区分 cta 或 cover
     * @param enable    是否启用轮询
     * @param intervals 轮询的设置数组
     * @return 此次轮询到的值，未启用或数组为空时返回 -1
     */
    public static int nextIndex(String requestId, String key, boolean enable, int[] intervals) {
        if (!enable) {
            return -1;
        }
        if (intervals == null || intervals.length <= 0) {
            return -1;
        }

        // 方便取轮询的配置
        String combinedKey = requestId + key;

        // 有存储的取上一次轮询的 index
        Integer storeIndex = indexMap.get(combinedKey);
        int lastIndex = 0;
        if (storeIndex != null) {
            lastIndex = storeIndex;
        }

        // 防止出错，index 具有相对性，当无此 index 则从头开始重新展示
        if (lastIndex >= intervals.length) {
            lastIndex = 0;
        }

        // The method returns the array's value, not the position. Example with {5,8,2}: successive
        // calls return 5, 8 and 2, the stored position reaches 3, and the next call resets it to 0
        // and returns 5.
        int currentIndex = intervals[lastIndex];
        indexMap.put(combinedKey, ++lastIndex);
        return currentIndex;
    }

    public static int nextCtaIndex(String requestId, boolean enable, int[] intervals) {
        return nextIndex(requestId, CTA_KEY, enable, intervals);
    }

    public static int nextCoverIndex(String requestId, boolean enable, int[] intervals) {
        return nextIndex(requestId, COVER_KEY, enable, intervals);
    }
}
