/*
 * Shows String items directly in a text row; any other item, including null, fails the instanceof
 * check and leaves the row's previous text in place.
 */
package com.elravo.sdk.dg.adapter;

import com.elravo.sdk.dg.adapter.base.SupperListHolder;
import com.elravo.sdk.dg.adapter.base.TextListAdapter;

public class StringAdapter extends TextListAdapter {

    @Override
    protected void onBindViewHolder(int position, Object data, SupperListHolder holder) {
        bindStringItem(position, data, (TextListHolder)holder);
    }

    protected void bindStringItem(int position, Object data, TextListHolder holder) {
        if (data instanceof String) {
            holder.getTextView().setText((String)data);
        }
    }
}
