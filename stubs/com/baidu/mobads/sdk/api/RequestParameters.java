// Stand-in for the Baidu Union ad SDK (com.baidu.mobads.sdk.api): an ad request's parameters.
package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Values are only stored here; BaiduNativeManager's loads in this stub ignore them.
 */
public class RequestParameters {
    final Map<String, String> extras = new HashMap<String, String>();
    final Map<String, String> custExt = new HashMap<String, String>();
    int width;
    int height;

    public static class Builder {
        private final RequestParameters parameters = new RequestParameters();

        public Builder addExtra(String key, String value) {
            parameters.extras.put(key, value);
            return this;
        }

        public Builder addCustExt(String key, String value) {
            parameters.custExt.put(key, value);
            return this;
        }

        public Builder setWidth(int width) {
            parameters.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            parameters.height = height;
            return this;
        }

        public RequestParameters build() {
            return parameters;
        }
    }
}
