/*
 * Interstitial variant of the native shake view: its three constructors pass straight to the
 * parent, it does nothing when a shake starts, reports shake detection as disabled and reports
 * itself as interstitial.
 */
package com.elravo.adn.huichuan.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 插屏摇一摇视图
 */
public class HcInterstitialShakeView extends HcNativeShakeView {

    private static final String TAG = "HcInterstitialShakeView";

    private Context mContext;

    public HcInterstitialShakeView(Context context) {
        super(context);
    }

    public HcInterstitialShakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HcInterstitialShakeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onShakeStart() {
    }

    @Override
    protected boolean isShakeEnabled() {
        // With this hook returning false and onShakeStart empty, this subclass adds no shake
        // behaviour of its own.
        return false;
    }

    @Override
    protected boolean isInterstitial() {
        return true;
    }

}
