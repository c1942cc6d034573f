/*
 * Builds a small white × button on a translucent black background, at least 20 dp square, whose
 * visibility is set from the slot's close-button option.
 */
package com.elravo.adn.huichuan.view.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.huichuan.api.HCAdSlot;

/**
 * 信息流广告的关闭按钮，广告位不展示关闭按钮时隐藏
 */
public class CloseView extends TextView {

    private static final String CLOSE_TEXT = "×";
    private static final int SIZE_DP = 20;

    public CloseView(Context context) {
        super(context);
        setText(CLOSE_TEXT);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        setGravity(Gravity.CENTER);
        // 0x66000000 is black with alpha 0x66, about 40 percent opaque.
        setBackgroundColor(0x66000000);
        int size = CommonUtils.dip2px(context, SIZE_DP);
        setMinWidth(size);
        setMinHeight(size);
    }

    public static CloseView create(Context context, HCAdSlot adSlot) {
        CloseView closeView = new CloseView(context);
        // A null slot shows the button.
        closeView.setVisibility(adSlot == null || adSlot.isShowCloseButton() ? VISIBLE : GONE);
        return closeView;
    }
}
