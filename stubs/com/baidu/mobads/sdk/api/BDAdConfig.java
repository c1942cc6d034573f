// Stand-in for the Baidu Union ad SDK (com.baidu.mobads.sdk.api): the SDK's init settings; init() tells the init
// listener, on the main thread, that the SDK is ready.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import adnetworks.AdBook;

public class BDAdConfig {
    String appName;
    String appsid;
    final Map<String, String> extraParams = new HashMap<String, String>();
    BDDialogParams dialogParams;
    boolean debug;
    BDAdInitListener initListener;
    Context context;

    /**
     * No setup happens and fail is never called; the built settings are only stored, unlike the
     * SDK, whose init sets itself up from them.
     */
    public void init() {
        final BDAdInitListener listener = initListener;
        if (listener != null) {
            AdBook.answer(new Runnable() {
                @Override
                public void run() {
                    listener.success();
                }
            });
        }
    }

    public interface BDAdInitListener {
        void success();

        void fail();
    }

    public static class Builder {
        private final BDAdConfig config = new BDAdConfig();

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setAppsid(String appsid) {
            config.appsid = appsid;
            return this;
        }

        public Builder putExtraParam(String key, String value) {
            config.extraParams.put(key, value);
            return this;
        }

        public Builder setDialogParams(BDDialogParams dialogParams) {
            config.dialogParams = dialogParams;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setBDAdInitListener(BDAdInitListener initListener) {
            config.initListener = initListener;
            return this;
        }

        public BDAdConfig build(Context context) {
            config.context = context;
            return config;
        }
    }
}
