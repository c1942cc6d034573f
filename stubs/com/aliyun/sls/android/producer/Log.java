// Stand-in for the Aliyun SLS Android log producer: one log entry, its fields in order.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    private final Map<String, String> contents = new LinkedHashMap<String, String>();

    public void putContent(String key, String value) {
        contents.put(key, value);
    }

    public void putContent(String key, int value) {
        contents.put(key, String.valueOf(value));
    }

    public Map<String, String> getContent() {
        return contents;
    }
}
