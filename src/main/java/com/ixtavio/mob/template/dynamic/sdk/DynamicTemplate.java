/*
 * Holds the root ViewNode of a built template and turns the click names of its views into
 * ActionListener calls. DynamicSdk creates it, wires each clickable view to onClick and clears the
 * listener on destroy.
 */
package com.ixtavio.mob.template.dynamic.sdk;

import android.view.View;

import com.ixtavio.mob.template.dynamic.engine.node.ViewNode;
import com.ixtavio.mob.template.dynamic.sdk.callback.ActionListener;

// A template made into views; its nodes report their clicks to the action listener
public class DynamicTemplate {
    /**
     * Package-private so DynamicSdk can bind, resume and pause the node tree.
     */
    final ViewNode root;
    private ActionListener actionListener;
    /**
     * Starts muted, and only the "sound" click flips it.
     */
    private boolean mute = true;

    DynamicTemplate(ViewNode root) {
        this.root = root;
    }

    public View getView() {
        return root.view;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    void onClick(String click, View view) {
        // Read once into a local so the whole call uses the same listener.
        ActionListener listener = actionListener;
        if (listener == null) {
            return;
        }
        int[] location = new int[2];
        // location receives the view's top-left x and y on screen, and every named callback is
        // given it.
        view.getLocationOnScreen(location);
        switch (click) {
            case "ad":
                listener.onAdClick(view, location);
                break;
            case "button":
                listener.onButtonClick(view, location);
                break;
            case "close":
                listener.onCloseClick(view, location);
                break;
            case "skip":
                listener.onSkipClick(view, location);
                break;
            case "feedback":
                listener.onFeedbackClick(view, location);
                break;
            case "icon":
                listener.onIconClick(view, location);
                break;
            case "title":
                listener.onTitleClick(view, location);
                break;
            case "desc":
                listener.onDescClick(view, location);
                break;
            case "image":
                listener.onImageClick(view, location);
                break;
            case "video":
                listener.onVideoClick(view, location);
                break;
            case "floatLayer":
                listener.onFloatLayerClick(view, location);
                break;
            case "vip":
                listener.onVipClick(view, location);
                break;
            case "sound":
                // Toggled before reporting, so the first sound click reports isMute as false.
                mute = !mute;
                listener.onSoundClick(view, location, mute);
                break;
            default:
                // Any other click name, for example "install", reaches onAction as given, without
                // the view or location.
                listener.onAction(click);
                break;
        }
    }
}
