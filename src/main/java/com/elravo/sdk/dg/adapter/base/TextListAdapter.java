/*
 * An adapter with one text line per row, inflated from noah_simple_list_item. Binding is left to
 * subclasses, which reach the TextView through TextListHolder.getTextView.
 */
package com.elravo.sdk.dg.adapter.base;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elravo.sdk.util.ResourceUtil;

/**
 * 一行文字的列表
 */
public abstract class TextListAdapter extends SupperBaseAdapter {

    @Override
    protected int getContentViewId(Context context, Object data) {
        return ResourceUtil.getLayoutId(context, "noah_simple_list_item");
    }

    @Override
    protected SupperListHolder getViewHolder(View convertView) {
        TextListHolder holder = new TextListHolder(convertView);
        // The view id is looked up by name at runtime through ResourceUtil.
        holder.textView = (TextView) convertView.findViewById(ResourceUtil.getViewId(convertView.getContext(), "noah_tvShow"));
        return holder;
    }

    public static class TextListHolder extends SupperListHolder {
        private TextView textView;

        public TextListHolder(View view) {
            super(view);
        }

        public TextView getTextView() {
            return textView;
        }
    }
}
