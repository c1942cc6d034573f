/*
 * Shows each PairBean as its first and second values joined by one space; concatenation turns a
 * null part into the text "null", and items of other types leave the row unchanged.
 */
package com.elravo.sdk.dg.adapter;

import com.elravo.sdk.dg.adapter.base.SupperListHolder;
import com.elravo.sdk.dg.adapter.base.TextListAdapter;
import com.elravo.sdk.dg.bean.PairBean;

public class PairTextAdapter extends TextListAdapter {

    @Override
    protected void onBindViewHolder(int position, Object data, SupperListHolder holder) {
        bindPairItem(position, data, (TextListHolder)holder);
    }

    protected void bindPairItem(int position, Object data, TextListHolder holder) {
        if (data instanceof PairBean) {
            PairBean pairBean = (PairBean)data;
            holder.getTextView().setText(pairBean.getFirst() + " " + pairBean.getSecond());
        }
    }
}
