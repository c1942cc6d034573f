/*
 * A plain FrameLayout that holds one ad view; both constructors only pass their arguments on and
 * add no behaviour.
 */
package com.elravo.adn.huichuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 承载一条广告视图的容器
 */
public class AdContainerView extends FrameLayout {

    public AdContainerView(Context context) {
        super(context);
    }

    public AdContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
