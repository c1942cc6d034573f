/*
 * Shrinks and fades carousel pages by distance from the center, pivoting on the right or bottom
 * edge for positive positions and on the left or top edge otherwise.
 */
package com.ixtavio.mobad.template.cmn.carousel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ScalePageTransformer implements PageTransformer
{
    @Override
    public void transformPage(View view, float position, int layoutDirection)
    {
        if (layoutDirection == RecyclerView.HORIZONTAL)
        {
            if (position > 0)
            {
                view.setPivotX(view.getWidth());
            }
            else
            {
                view.setPivotX(0);
            }
            view.setPivotY(view.getHeight() / 2f);
        }
        else
        {
            if (position > 0)
            {
                view.setPivotX(view.getWidth() / 2f);
                view.setPivotY(view.getHeight());
            }
            else
            {
                view.setPivotX(view.getWidth() / 2f);
                view.setPivotY(0);
            }
        }

        // Position 0 gives scale 1 and alpha 1; position 1 gives scale 0.9 and alpha about 0.57;
        // from 2 onward scale stays 0.8 and alpha 0.
        float factor = 1f - Math.min(Math.abs(position), 2) / 2f;
        float scale = 0.8f + 0.2f * factor;
        float alpha = (float)Math.pow(factor, 0.8);

        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(alpha);
    }
}
