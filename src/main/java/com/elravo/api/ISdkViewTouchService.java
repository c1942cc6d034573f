/*
 * Builds the slide view and a scroll container of a given size, and lists the touch views. It
 * records whether a click already happened, and gives the click type. It also hides the slide
 * view, turns scrolling off and vibrates for a click channel.
 */
package com.elravo.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The slide/shake touch area of a native ad.
 */
public interface ISdkViewTouchService {

    View getSlideView(Context context);

    ViewGroup getTouchScrollView(Context context, int width, int height);

    List<View> getTouchServiceView(Context context);

    boolean isSlideStyleMiddle();

    void hideSlideViewIfNeed();

    boolean isAlreadyClicked();

    void setAlreadyClicked(boolean clicked);

    int getClickType();

    void disableScroll();

    void vibrate(Context context, int clickChannel);
}
