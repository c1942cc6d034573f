/*
 * Lists NamedBean items by name and holds a NameIdAdapter for a second list, which shows each
 * NamedIdBean as its name followed by its id in square brackets. The parent only stores the child
 * adapter reference and never feeds it data itself. In both adapters, items of another type leave
 * the recycled row's text as it was.
 */
package com.elravo.sdk.dg.adapter;

import com.elravo.sdk.dg.adapter.base.SupperListHolder;
import com.elravo.sdk.dg.adapter.base.TextListAdapter;
import com.elravo.sdk.dg.bean.NamedBean;
import com.elravo.sdk.dg.bean.NamedIdBean;

public class ParentAdapter extends TextListAdapter {

    private NameIdAdapter childAdapter;

    @Override
    protected void onBindViewHolder(int position, Object data, SupperListHolder holder) {
        bindNamedItem(position, data, (TextListHolder)holder);
    }

    protected void bindNamedItem(int position, Object data, TextListHolder holder) {
        if (data instanceof NamedBean) {
            NamedBean namedBean = (NamedBean)data;
            holder.getTextView().setText(namedBean.getName());
        }
    }

    public NameIdAdapter getChildAdapter() {
        return childAdapter;
    }

    public void setChildAdapter(NameIdAdapter childAdapter) {
        this.childAdapter = childAdapter;
    }

    public static class NameIdAdapter extends TextListAdapter {

        @Override
        protected void onBindViewHolder(int position, Object data, SupperListHolder holder) {
            bindNameId(position, data, (TextListHolder)holder);
        }

        protected void bindNameId(int position, Object data, TextListHolder holder) {
            if (data instanceof NamedIdBean) {
                NamedIdBean nameIdBean = (NamedIdBean)data;
                // Example: a name "Banner" with id 12 shows "Banner [12]".
                holder.getTextView().setText(nameIdBean.getName() + " [" + nameIdBean.getId() + "]");
            }
        }
    }
}
