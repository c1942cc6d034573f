/*
 * Receives template clicks: one method per named click, each given the clicked view and its
 * top-left screen position. onSoundClick also gets the new mute state, and onAction takes every
 * other click name.
 */
package com.ixtavio.mob.template.dynamic.sdk.callback;

import android.view.View;

public interface ActionListener {
    void onAdClick(View view, int[] location);

    void onButtonClick(View view, int[] location);

    void onCloseClick(View view, int[] location);

    void onSkipClick(View view, int[] location);

    void onFeedbackClick(View view, int[] location);

    void onIconClick(View view, int[] location);

    void onTitleClick(View view, int[] location);

    void onDescClick(View view, int[] location);

    void onImageClick(View view, int[] location);

    void onVideoClick(View view, int[] location);

    void onFloatLayerClick(View view, int[] location);

    void onVipClick(View view, int[] location);

    void onAction(String actionName);

    void onSoundClick(View view, int[] location, boolean isMute);
}
