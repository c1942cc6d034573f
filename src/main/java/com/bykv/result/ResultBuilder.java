/*
 * Collects a success flag, code, message and value set through chained setters, then copies them
 * into an immutable Result when build is called. The builder keeps the state, and each build call
 * returns a new ResultImpl holding those values at that moment.
 */
package com.bykv.result;

import com.bykv.vk.openvk.api.proto.Result;
import com.bykv.vk.openvk.api.proto.ValueSet;

public class ResultBuilder {
    /**
     * These defaults mean a builder with no setters called builds a failed result with code -1 and
     * a null message.
     */
    private boolean success = false;
    private int code = -1;
    private String message = null;
    private ValueSet values = null;

    /**
     * Private, so create() is the only way to get a builder.
     */
    private ResultBuilder() {
    }

    public static final ResultBuilder create() {
        return new ResultBuilder();
    }

    /**
     * Every setter returns the same builder so calls can chain, and calling one again overwrites
     * the earlier value.
     */
    public ResultBuilder setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public ResultBuilder setCode(int code) {
        this.code = code;
        return this;
    }

    public ResultBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public ResultBuilder setValues(ValueSet values) {
        this.values = values;
        return this;
    }

    // falls back to an empty value set when none was given
    public Result build() {
        return new ResultImpl(this.success, this.code, this.message, this.values == null ? ValueSetBuilder.create().build() : this.values);
    }

    /**
     * Final fields are assigned once, so setting new values on the builder after build leaves an
     * already built result unchanged.
     */
    private static final class ResultImpl implements Result {
        private final boolean success;
        private final int code;
        private final String message;
        private final ValueSet values;

        private ResultImpl(boolean success, int code, String message, ValueSet values) {
            this.success = success;
            this.code = code;
            this.message = message;
            this.values = values;
        }

        @Override
        public boolean isSuccess() {
            return this.success;
        }

        @Override
        public int code() {
            return this.code;
        }

        @Override
        public String message() {
            return this.message;
        }

        @Override
        public ValueSet values() {
            return this.values;
        }
    }
}
