/*
 * Reports when the view tree holding this view becomes shown or hidden. Each attach,
 * window-visibility change or ancestor visibility change recomputes one flag, which is true only
 * when the view is attached, its window is visible and isShown holds. The listener hears only
 * changes, and detaching forces the hidden state.
 */
package com.ixtavio.mobad.core.view;

import android.content.Context;
import android.view.View;

// A zero-sized view that reports when the view tree it sits in is shown or hidden
public class VisibilityMonitorView extends View {

    public interface Listener {
        void onVisibilityChanged(boolean visible);
    }

    private Listener listener;
    private boolean visible;
    private boolean windowVisible;

    public VisibilityMonitorView(Context context) {
        super(context);
    }

    /**
     * A listener set later hears nothing until the next change.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // windowVisible starts false, so it is read here; otherwise an attached, shown view would
        // stay hidden until the window's visibility changed.
        windowVisible = getWindowVisibility() == VISIBLE;
        update();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        windowVisible = visibility == VISIBLE;
        update();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setVisible(false);
    }

    private void update() {
        setVisible(isAttachedToWindow() && windowVisible && isShown());
    }

    private void setVisible(boolean visible) {
        // Repeats are dropped, so two hide events in a row report false only once.
        if (this.visible != visible) {
            this.visible = visible;
            if (listener != null) {
                listener.onVisibilityChanged(visible);
            }
        }
    }
}
