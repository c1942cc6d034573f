/*
 * Builds carousel item views with createView and fills one holder per item and position with
 * bindView.
 */
package com.ixtavio.mobad.template.cmn.carousel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ItemBinder<T>
{
    // The view must carry RecyclerView.LayoutParams
    View createView(LayoutInflater inflater, ViewGroup parent);

    void bindView(CarouselViewHolder holder, T item, int position);
}
