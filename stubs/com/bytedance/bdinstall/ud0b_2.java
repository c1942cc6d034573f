// Stand-in for the ByteDance install/device-register SDK (bdinstall): its profile type under the obfuscated name the callers use (a UserProfile).
package com.bytedance.bdinstall;

public class ud0b_2 extends UserProfile {
    public ud0b_2(boolean overseas, boolean lite, boolean debug) {
        super(overseas, lite, debug);
    }
}
