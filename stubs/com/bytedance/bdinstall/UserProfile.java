// Stand-in for the ByteDance install/device-register SDK (bdinstall): the install profile flags.
package com.bytedance.bdinstall;

public class UserProfile {
    private final boolean overseas;
    private final boolean lite;
    private final boolean debug;

    public UserProfile(boolean overseas, boolean lite, boolean debug) {
        this.overseas = overseas;
        this.lite = lite;
        this.debug = debug;
    }

    public boolean isOverseas() {
        return overseas;
    }

    public boolean isLite() {
        return lite;
    }

    public boolean isDebug() {
        return debug;
    }
}
