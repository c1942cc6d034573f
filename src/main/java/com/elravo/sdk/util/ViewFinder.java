/*
 * Searches a view tree by integer tag and converts dp to pixels.
 */
package com.elravo.sdk.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ViewFinder {

    /**
     * The first view under root (root included) whose tag is the given id.
     */
    public static View findViewByTag(View root, int tagId) {
        if (root == null) {
            return null;
        }
        Object tag = root.getTag();
        // Only Integer tags can match; a tag of any other type is skipped.
        if (tag instanceof Integer && (Integer) tag == tagId) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // The search is depth-first with children in index order, so a match deep in an early
            // child wins over a later sibling.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findViewByTag(group.getChildAt(i), tagId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest: 3dp at density 2.75 gives 8.25 + 0.5 =
        // 8.75, so 8 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
