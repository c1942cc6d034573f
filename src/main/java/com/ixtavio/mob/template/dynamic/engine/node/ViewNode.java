package com.ixtavio.mob.template.dynamic.engine.node;

import android.view.View;

import com.ixtavio.mob.template.dynamic.engine.widget.MediaView;

import java.util.ArrayList;
import java.util.List;

// One node of a template: the view made for it, the data key it shows and the click it reports
public class ViewNode {
    public final String type;
    public final String key;
    public final String click;
    public final String visibleKey;
    /**
     * Filled by DynamicSdk.parse in template order, which is also the order the views are added.
     */
    public final List<ViewNode> children = new ArrayList<>();
    public View view;
    public String mediaUrl;

    public ViewNode(String type, String key, String click, String visibleKey) {
        this.type = type;
        this.key = key;
        this.click = click;
        this.visibleKey = visibleKey;
    }

    // The node's media starts playing once its container is on screen
    public void onAttach() {
        // Only direct children are checked, so a MediaView nested deeper is neither given its URL
        // nor paused. mediaUrl stays null until bind finds a non-empty value.
        for (ViewNode child : children) {
            if (child.view instanceof MediaView) {
                ((MediaView) child.view).setUrl(child.mediaUrl);
            }
        }
    }

    public void onDeAttach() {
        for (ViewNode child : children) {
            if (child.view instanceof MediaView) {
                ((MediaView) child.view).pause();
            }
        }
    }
}
