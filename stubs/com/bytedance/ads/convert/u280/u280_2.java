// Stand-in for the ByteDance conversion SDK (com.bytedance.ads.convert, obfuscated names as its callers spell them):
// the app's provider of the device's OAID (స() returns it), set on the config.
package com.bytedance.ads.convert.u280;

public abstract class u280_2 {
    public abstract String స();
}
