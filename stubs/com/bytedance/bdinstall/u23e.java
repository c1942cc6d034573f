// Stand-in for the ByteDance install/device-register SDK (bdinstall): its id configuration type (obfuscated name; no member used).
package com.bytedance.bdinstall;

public class u23e {
}
