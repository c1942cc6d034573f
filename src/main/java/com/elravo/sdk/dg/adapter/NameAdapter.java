/*
 * Fills a text row with the name of each LabeledBean; items of any other type fail the instanceof
 * check and leave the recycled row's previous text in place.
 */
package com.elravo.sdk.dg.adapter;

import com.elravo.sdk.dg.adapter.base.SupperListHolder;
import com.elravo.sdk.dg.adapter.base.TextListAdapter;
import com.elravo.sdk.dg.bean.LabeledBean;

public class NameAdapter extends TextListAdapter {

    @Override
    protected void onBindViewHolder(int position, Object data, SupperListHolder holder) {
        bindLabeledItem(position, data, (TextListHolder)holder);
    }

    protected void bindLabeledItem(int position, Object data, TextListHolder viewHolder) {
        if (data instanceof LabeledBean) {
            LabeledBean labeledBean = (LabeledBean)data;
            viewHolder.getTextView().setText(labeledBean.getName());
        }
    }
}
