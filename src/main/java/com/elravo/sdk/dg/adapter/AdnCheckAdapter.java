/*
 * Shows each CheckableBean as a labeled check box whose checked state mirrors the selected keys
 * held by DebugManager. Binding reads the current selection to set the box, and a user toggle
 * writes back through selectKey or deselectKey, so the DebugManager list is where the chosen keys
 * are recorded and every row reads from it.
 */
package com.elravo.sdk.dg.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elravo.sdk.dg.DebugManager;
import com.elravo.sdk.dg.adapter.base.SupperBaseAdapter;
import com.elravo.sdk.dg.adapter.base.SupperListHolder;
import com.elravo.sdk.dg.bean.CheckableBean;
import com.elravo.sdk.util.ResourceUtil;

import java.util.List;

public class AdnCheckAdapter extends SupperBaseAdapter implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onBindViewHolder(int position, Object data, SupperListHolder holder) {
        bindCheckItem(position, data, (CheckHolder)holder);
    }

    @Override
    protected int getContentViewId(Context context, Object data) {
        return ResourceUtil.getLayoutId(context, "noah_debug_adapter_adn");
    }

    @Override
    protected SupperListHolder getViewHolder(View convertView) {
        CheckHolder holder = new CheckHolder(convertView);
        holder.checkBox = (CheckBox) convertView.findViewById(ResourceUtil.getViewId(convertView.getContext(), "noah_cbAdn"));
        return holder;
    }

    protected void bindCheckItem(int position, Object data, CheckHolder holder) {

        // Items that are not CheckableBean leave the recycled row untouched, so it keeps whatever
        // it showed before.
        if (data instanceof CheckableBean) {
            List<String> selectedKeys = DebugManager.getInstance().getSelectedKeys();
            CheckableBean checkableBean = (CheckableBean)data;
            // The listener is detached before setChecked so that restoring state on a recycled row
            // does not fire onCheckedChanged and select or deselect a key the user never touched;
            // it is attached again only after the state is set.
            holder.checkBox.setOnCheckedChangeListener(null);
            // With a null selection list the box keeps whatever checked state the recycled view
            // had.
            if (selectedKeys != null) {
                boolean checked = selectedKeys.contains(checkableBean.getKey());
                holder.checkBox.setChecked(checked);
                holder.checkBox.setSelected(checked);
            }
            // The tag carries the bean to onCheckedChanged, which reads the key from it, so a
            // recycled box always reports the item it currently shows.
            holder.checkBox.setTag(checkableBean);
            holder.checkBox.setOnCheckedChangeListener(this);
            holder.checkBox.setText(checkableBean.getLabel());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the selected state in step with the checked state, as the bind step does.
        buttonView.setSelected(isChecked);
        CheckableBean bean = (CheckableBean)buttonView.getTag();
        if (isChecked) {
            DebugManager.getInstance().selectKey(bean.getKey());
        } else {
            DebugManager.getInstance().deselectKey(bean.getKey());
        }
    }

    protected static class CheckHolder extends SupperListHolder {
        protected CheckBox checkBox;

        public CheckHolder(View view) {
            super(view);
        }
    }
}
