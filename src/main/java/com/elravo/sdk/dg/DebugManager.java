/*
 * Reads and writes string settings in the app's private noah_sdk_debug SharedPreferences. Writes
 * collect in one pending editor until apply stores them. A comma-joined list of selected keys is
 * kept in the same store under key_selected_keys.
 */
package com.elravo.sdk.dg;

import android.content.Context;
import android.content.SharedPreferences;

import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.util.ContextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 调试面板的设置，保存在 SDK 的调试配置（SharedPreferences noah_sdk_debug）中
 */
public class DebugManager {

    private static final String PREFS = "noah_sdk_debug";
    private static final String KEY_SELECTED = "key_selected_keys";
    private static final DebugManager INSTANCE = new DebugManager();

    /**
     * Shared by every set call until apply, which stores the edits and clears it so the next set
     * opens a new editor.
     */
    private SharedPreferences.Editor pendingEditor;

    public static DebugManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = ContextUtil.getApplication();
        // Null when there is no application context. Reads then return the default value, and set
        // drops the write.
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String get(String key, String defValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defValue : prefs.getString(key, defValue);
    }

    /**
     * 修改在 {@link #apply()} 后保存
     */
    public synchronized void set(String key, String value) {
        if (pendingEditor == null) {
            SharedPreferences prefs = prefs();
            if (prefs == null) {
                return;
            }
            pendingEditor = prefs.edit();
        }
        pendingEditor.putString(key, value);
    }

    public synchronized void apply() {
        if (pendingEditor != null) {
            // SharedPreferences.apply writes in the background, but later reads through get
            // already see the new values.
            pendingEditor.apply();
            pendingEditor = null;
        }
    }

    public List<String> getSelectedKeys() {
        String value = get(KEY_SELECTED, "");
        List<String> keys = new ArrayList<>();
        if (StringUtil.isNotEmpty(value)) {
            // "a,b" gives [a, b], and an empty or missing value gives an empty list. Keys must not
            // contain a comma, or they come back split.
            keys.addAll(Arrays.asList(value.split(",")));
        }
        return keys;
    }

    /**
     * Reads, changes and saves under the instance lock. Selecting a key that is already present
     * writes nothing.
     */
    public synchronized void selectKey(String key) {
        List<String> keys = getSelectedKeys();
        if (!keys.contains(key)) {
            keys.add(key);
            saveSelectedKeys(keys);
        }
    }

    public synchronized void deselectKey(String key) {
        List<String> keys = getSelectedKeys();
        if (keys.remove(key)) {
            saveSelectedKeys(keys);
        }
    }

    private void saveSelectedKeys(List<String> keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(k);
        }
        set(KEY_SELECTED, sb.toString());
        // Because set shares the pending editor, this apply also stores any other values passed to
        // set() that were not yet applied.
        apply();
    }
}
