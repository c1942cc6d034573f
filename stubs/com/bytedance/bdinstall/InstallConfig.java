// Stand-in for the ByteDance install/device-register SDK (bdinstall): its install configuration (passed around, no member used).
package com.bytedance.bdinstall;

public class InstallConfig {
}
