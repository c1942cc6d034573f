// Stand-in for the Tencent GDT (YLH) ad SDK: the ad data bound to an express ad view
// (NativeExpressADView.getBoundData).
package com.qq.e.comm.pi;

public interface AdData {
    int getAdPatternType();

    int getECPM();

    String getECPMLevel();
}
