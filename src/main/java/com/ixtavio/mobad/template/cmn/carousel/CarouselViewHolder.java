/*
 * Minimal RecyclerView holder wrapping an item view created by the carousel adapter's binder.
 */
package com.ixtavio.mobad.template.cmn.carousel;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CarouselViewHolder extends RecyclerView.ViewHolder
{
    private SparseArray<View> views = new SparseArray<>();

    CarouselViewHolder(View itemView)
    {
        super(itemView);
    }
}
