// Stand-in for the Tencent GDT (YLH) ad SDK: its manager (GDTAdSdk.getGDTAdManger()). showOpenOrInstallAppDialog offers
// to open or install an app that an ad downloaded; the stand-in's ads download nothing, so it shows no dialog and
// returns 0 (no dialog shown; the listener is not called).
package com.qq.e.comm.managers;

import com.qq.e.ads.dfa.GDTAppDialogClickListener;

public class GDTAdManager {
    GDTAdManager() {
    }

    public int showOpenOrInstallAppDialog(GDTAppDialogClickListener listener) {
        return 0;
    }
}
