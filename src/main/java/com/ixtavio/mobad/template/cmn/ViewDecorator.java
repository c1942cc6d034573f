/*
 * Holds a corner radius and a colour and sets them as a new GradientDrawable background on each
 * apply call. Clipping to the outline is turned on only for a positive radius, so children are cut
 * to the rounded shape, and it is turned off otherwise.
 */
package com.ixtavio.mobad.template.cmn;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

// Rounded corners and a background colour for a carousel item
public class ViewDecorator {
    private final float cornerRadius;
    private final int backgroundColor;

    public ViewDecorator(float cornerRadius, int backgroundColor) {
        this.cornerRadius = cornerRadius;
        this.backgroundColor = backgroundColor;
    }

    public static void apply(View view, ViewDecorator decorator) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(decorator.backgroundColor);
        background.setCornerRadius(decorator.cornerRadius);
        view.setBackground(background);
        view.setClipToOutline(decorator.cornerRadius > 0);
    }
}
