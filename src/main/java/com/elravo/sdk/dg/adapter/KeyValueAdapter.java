/*
 * A debug-panel list of editable key/value rows. Each item is a Map holding at most one entry.
 * Typing in either field rewrites that map from both fields and reports the pair to the listener.
 */
package com.elravo.sdk.dg.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.elravo.sdk.dg.adapter.base.SupperBaseAdapter;
import com.elravo.sdk.dg.adapter.base.SupperListHolder;
import com.elravo.sdk.util.ResourceUtil;

import java.util.Map;

/**
 * 可编辑的参数列表：每项是只有一个 key/value 的 Map
 */
public class KeyValueAdapter extends SupperBaseAdapter {

    /**
     * May be null, and then edits only update the item's map.
     */
    private OnEntryChangedListener onEntryChanged;

    public void setOnEntryChanged(OnEntryChangedListener listener) {
        this.onEntryChanged = listener;
    }

    @Override
    protected int getContentViewId(Context context, Object data) {
        return ResourceUtil.getLayoutId(context, "noah_param_layout");
    }

    @Override
    protected SupperListHolder getViewHolder(View convertView) {
        final KeyValueHolder holder = new KeyValueHolder(convertView);
        holder.keyView = (EditText) convertView.findViewById(ResourceUtil.getViewId(convertView.getContext(), "noah_etKey"));
        holder.valueView = (EditText) convertView.findViewById(ResourceUtil.getViewId(convertView.getContext(), "noah_etValue"));
        // One watcher per holder is shared by both fields. A change in either field rewrites the
        // whole entry from the current text of both.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onEdited(holder);
            }
        };
        holder.keyView.addTextChangedListener(watcher);
        holder.valueView.addTextChangedListener(watcher);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onBindViewHolder(int position, Object data, SupperListHolder holder) {
        KeyValueHolder kvHolder = (KeyValueHolder) holder;
        // The entry is cleared before setText because setText fires the watcher. onEdited then
        // returns early instead of overwriting the new item's map with half-bound text, or the
        // previous item's map in a recycled row.
        kvHolder.entry = null;
        Map<String, String> entry = (Map<String, String>) data;
        // The first key of the map is shown. An empty map shows two blank fields.
        String key = entry.isEmpty() ? "" : entry.keySet().iterator().next();
        kvHolder.keyView.setText(key);
        kvHolder.valueView.setText(entry.isEmpty() ? "" : entry.get(key));
        kvHolder.entry = entry;
    }

    private void onEdited(KeyValueHolder holder) {
        if (holder.entry == null) {
            return;
        }
        String key = holder.keyView.getText().toString();
        String value = holder.valueView.getText().toString();
        // Clearing before put keeps the map to one entry. For example, editing key "a" to "ab"
        // with value "1" turns {a=1} into {ab=1}.
        holder.entry.clear();
        holder.entry.put(key, value);
        if (onEntryChanged != null) {
            onEntryChanged.onEntryChanged(key, value);
        }
    }

    public interface OnEntryChangedListener {
        void onEntryChanged(String key, String value);
    }

    private static class KeyValueHolder extends SupperListHolder {
        private EditText keyView;
        private EditText valueView;
        private Map<String, String> entry;

        KeyValueHolder(View view) {
            super(view);
        }
    }
}
