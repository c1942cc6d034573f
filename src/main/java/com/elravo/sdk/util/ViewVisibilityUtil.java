package com.elravo.sdk.util;

import android.graphics.Rect;
import android.view.View;

public class ViewVisibilityUtil {

    /**
     * Whether the view is shown with some of its area on screen, and at least the given percent of it.
     */
    public static boolean isVisible(View view, int percent) {
        // isShown covers the view and all its ancestors. The window check also excludes a hidden
        // window.
        if (view == null || !view.isShown() || view.getWindowVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        // Areas are long and compared by cross-multiplying, which avoids division and int
        // overflow. For example, half of a 400x300 view passes at 50, since 60000 * 100 >= 120000
        // * 50.
        long visibleArea = (long) rect.width() * rect.height();
        long totalArea = (long) view.getWidth() * view.getHeight();
        return visibleArea > 0 && totalArea > 0 && visibleArea * 100 >= totalArea * percent;
    }
}
