/*
 * Each severity method becomes one abstract print call with a type byte, from 1 for verbose to 5
 * for error, and subclasses do the output. The three-argument overloads pass on the caller's flag.
 * The two-argument debug, warn and error overloads instead derive the flag from the level field,
 * which setLevel can change.
 */
package com.oplus.log.logger;

import com.oplus.log.Logger;

public abstract class BaseLogger implements Logger {

    private int level = 1;

    private int threshold = 1;

    public abstract void print(String tag, String msg, boolean enabled, byte type);

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void verbose(String tag, String msg, boolean enabled) {
        print(tag, msg, enabled, (byte) 1);
    }

    @Override
    public void debug(String tag, String msg, boolean enabled) {
        print(tag, msg, enabled, (byte) 2);
    }

    @Override
    public void info(String tag, String msg, boolean enabled) {
        print(tag, msg, enabled, (byte) 3);
    }

    @Override
    public void warn(String tag, String msg, boolean enabled) {
        print(tag, msg, enabled, (byte) 4);
    }

    @Override
    public void error(String tag, String msg, boolean enabled) {
        print(tag, msg, enabled, (byte) 5);
    }

    @Override
    public void debug(String tag, String msg) {
        // The flag is true unless level has been set to -1, so the default level of 1 gives true.
        print(tag, msg, this.level != -1, (byte) 2);
    }

    @Override
    public void warn(String tag, String msg) {
        print(tag, msg, this.level != -1, (byte) 4);
    }

    @Override
    public void error(String tag, String msg) {
        print(tag, msg, this.level != -1, (byte) 5);
    }

    public int getChannelId() {
        return 101;
    }

}
