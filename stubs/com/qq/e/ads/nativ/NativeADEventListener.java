// Stand-in for the Tencent GDT (YLH) ad SDK: the events of a self-rendered native ad bound to the app's views.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError error);

    void onADStatusChanged();
}
