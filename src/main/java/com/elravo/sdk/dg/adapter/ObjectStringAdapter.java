/*
 * Shows each DebugItem in a text row using its toString, so the row text depends wholly on that
 * method; items of other types leave the row's previous text unchanged.
 */
package com.elravo.sdk.dg.adapter;

import com.elravo.sdk.dg.DebugItem;
import com.elravo.sdk.dg.adapter.base.SupperListHolder;
import com.elravo.sdk.dg.adapter.base.TextListAdapter;

public class ObjectStringAdapter extends TextListAdapter {

    @Override
    protected void onBindViewHolder(int position, Object data, SupperListHolder holder) {
        bindObjectItem(position, data, (TextListHolder)holder);
    }

    protected void bindObjectItem(int position, Object data, TextListHolder holder) {
        if (data instanceof DebugItem) {
            DebugItem adapter = (DebugItem)data;
            holder.getTextView().setText(adapter.toString());
        }
    }

}
