/*
 * A FrameLayout that reports window attach and detach to its ViewNode, after its own handling of
 * each.
 */
package com.ixtavio.mob.template.dynamic.engine.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.ixtavio.mob.template.dynamic.engine.node.ViewNode;

public class NodeFrameLayout extends FrameLayout {
    private ViewNode node;
    public NodeFrameLayout(Context context, ViewNode node) {
        super(context);
        this.node = node;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // node comes from the constructor and is not null-checked.
        node.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        node.onDeAttach();
    }
}
