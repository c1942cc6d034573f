package com.oplus.instant.router;

import android.content.Context;

/**
 * The quick-app router's API types.
 */
public class Instant {

    /**
     * A request to the quick-app platform.
     */
    public abstract static class Req {
        public abstract void preload(Context context);

        public abstract void request(Context context);
    }

    /**
     * Builds the "from" value of a request: where and why a quick app was opened.
     */
    public abstract static class FromBuilder {
        public abstract String build();

        /**
         * The setters return the builder so calls can be chained.
         */
        public abstract FromBuilder set(String key, String value);

        public abstract FromBuilder setScene(String scene);

        public abstract FromBuilder setTraceId(String traceId);
    }
}
