// Stand-in for the ByteDance conversion SDK (com.bytedance.ads.convert, obfuscated names as its callers spell them):
// its config: three switches (స(boolean) is given the app's debug flag; ʀ and ഋ are kept as set) and the OAID
// provider (స(u280_2)).
package com.bytedance.ads.convert.uc38;

import com.bytedance.ads.convert.u280.u280_2;

public class uc38_2 {
    private boolean debug;
    private boolean ʀ;
    private boolean ഋ;
    private u280_2 oaidProvider;

    public void స(boolean debug) {
        this.debug = debug;
    }

    public void ʀ(boolean on) {
        ʀ = on;
    }

    public void ഋ(boolean on) {
        ഋ = on;
    }

    public void స(u280_2 provider) {
        oaidProvider = provider;
    }
}
