package com.ixtavio.mobad.template.cmn.carousel;

import android.view.View;

/**
 * Called for each laid-out item on every layout and scroll step.
 */
public interface PageTransformer
{
    // position: the item's distance from the centre, in items (0 = centred); layoutDirection: the orientation
    void transformPage(View view, float position, int layoutDirection);
}
