/*
 * Inflates the slide unlock layout into a vertical LinearLayout built on the params' context. The
 * tips text comes from the layout, unless the params are SlideLpParams with a non-empty
 * buttonText.
 */
package com.elravo.sdk.business.splash.view.slideunlock;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.adn.extend.ExtendBaseCreateParams;
import com.elravo.sdk.business.splash.view.slidelp.SlideLpView;
import com.elravo.sdk.util.ResourceUtil;

/**
 * 上滑解锁提示：箭头 + 文案
 */
public class SlideUnlockView extends LinearLayout {

    public SlideUnlockView(ExtendBaseCreateParams params) {
        super(params.context);
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId("noah_adn_splash_slide_unlock_layout"), this, true);
        TextView titleView = findViewById(ResourceUtil.getViewId("noah_click_tips"));
        // A missing tips view, other params types or empty text keep the layout's own text.
        if (titleView != null && params instanceof SlideLpView.SlideLpParams) {
            String buttonText = ((SlideLpView.SlideLpParams) params).buttonText;
            if (!TextUtils.isEmpty(buttonText)) {
                titleView.setText(buttonText);
            }
        }
    }
}
