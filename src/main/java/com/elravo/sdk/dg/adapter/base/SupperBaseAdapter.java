/*
 * A BaseAdapter base class that keeps its own list of items. It creates each row view once, stores
 * the row's holder as the view's tag, and binds the item on every getView call.
 */
package com.elravo.sdk.dg.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 调试面板列表的基类：子类给出布局、holder 和绑定
 */
public abstract class SupperBaseAdapter extends BaseAdapter {

    private final List<Object> adapterData = new ArrayList<>();

    /**
     * Copies the items, so later changes to the caller's list do not show until this is called
     * again. A null list clears the adapter.
     */
    public void setAdapterData(List<?> data) {
        adapterData.clear();
        if (data != null) {
            adapterData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<Object> getAdapterData() {
        // This is the live internal list. Changes made through it show only after
        // notifyDataSetChanged.
        return adapterData;
    }

    @Override
    public int getCount() {
        return adapterData.size();
    }

    @Override
    public Object getItem(int position) {
        return adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object data = getItem(position);
        SupperListHolder holder;
        if (convertView == null) {
            Context context = parent.getContext();
            convertView = getContentView(context, data);
            if (convertView == null) {
                // Runs only when getContentView gives no view. It inflates the subclass's layout
                // with attachToRoot false, because the ListView adds the row itself.
                convertView = LayoutInflater.from(context).inflate(getContentViewId(context, data), parent, false);
            }
            holder = getViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder stored in its tag. This requires that every row
            // came from this adapter's getView.
            holder = (SupperListHolder) convertView.getTag();
        }
        onBindViewHolder(position, data, holder);
        return convertView;
    }

    /**
     * 直接给出列表项的 view；返回 null 时按 {@link #getContentViewId} 的布局创建
     */
    protected View getContentView(Context context, Object data) {
        return null;
    }

    protected abstract int getContentViewId(Context context, Object data);

    protected abstract SupperListHolder getViewHolder(View convertView);

    protected abstract void onBindViewHolder(int position, Object data, SupperListHolder holder);
}
