/*
 * Builds an editable list of mediation rows (slots, the global config, the request body), each a
 * title that expands into a JSON text editor. The editor sits in a ViewStub and is inflated on the
 * first title click by bindRequestConfig; after that, clicks only toggle its visibility and later
 * binds refill it from the row's bean. Edits push the raw text into the bean via setBody. For the
 * global config, the modify button opens a key/value dialog seeded from DebugManager; OK merges
 * the pairs into the config JSON, shows it in the editor, saves it and refreshes the list.
 */
package com.elravo.sdk.dg.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.dg.DebugManager;
import com.elravo.sdk.dg.adapter.base.SupperBaseAdapter;
import com.elravo.sdk.dg.adapter.base.SupperListHolder;
import com.elravo.sdk.dg.bean.GlobalConfigBean;
import com.elravo.sdk.dg.bean.MediationRequestBean;
import com.elravo.sdk.dg.bean.RequestBodyBean;
import com.elravo.sdk.dg.bean.SlotBean;
import com.elravo.sdk.dg.util.KeyboardUtil;
import com.elravo.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MediationAdapter extends SupperBaseAdapter {

    private static final String TAG = "MediationAdapter";

    /**
     * Y of the last ACTION_DOWN on an editor; it lives on the adapter, so all rows share it, and
     * onEditTouch compares move events against it to tell scroll direction.
     */
    protected float mDownY;

    @Override
    protected void onBindViewHolder(int position, Object data, SupperListHolder holder) {
        bindMediationItem(position, data, (MediationHolder)holder);
    }

    @Override
    protected int getContentViewId(Context context, Object data) {
        return ResourceUtil.getLayoutId(context, "noah_adapter_mediation");
    }

    @Override
    protected SupperListHolder getViewHolder(View convertView) {
        MediationHolder viewHolder = new MediationHolder(convertView);
        viewHolder.editorStub = (ViewStub)convertView.findViewById(ResourceUtil.getViewId(convertView.getContext(), "noah_vsLayout"));
        viewHolder.titleView = (TextView)convertView.findViewById(ResourceUtil.getViewId(convertView.getContext(), "noah_tvMediationTitle"));
        viewHolder.modifyView = (TextView)convertView.findViewById(ResourceUtil.getViewId(convertView.getContext(), "noah_tvMediationModify"));
        return viewHolder;
    }


    /**
     * Dispatches on bean type; any other type leaves the row as it was.
     */
    protected void bindMediationItem(int position, Object data, MediationHolder holder) {
        if (data instanceof SlotBean) {
            SlotBean slotBean = (SlotBean)data;
            bindSlot(slotBean, holder);
        } else if (data instanceof GlobalConfigBean) {
            GlobalConfigBean globalConfig = (GlobalConfigBean)data;
            bindGlobalConfig(globalConfig, holder);
        } else if (data instanceof MediationRequestBean) {
            MediationRequestBean requestBody = (MediationRequestBean)data;
            bindRequestBody(requestBody, holder);
        }
    }


    /**
     * 绑定 GlobalConfigBean 节点
     */
    private void bindGlobalConfig(GlobalConfigBean globalConfig, MediationHolder holder) {
        holder.titleView.setOnClickListener((view) -> {
            toggleGlobalConfig(holder, globalConfig, view);
        });
        // A null editor means this holder's stub was never inflated, so the row is drawn
        // collapsed; once inflated, the holder keeps its editor for every later bind, whatever
        // item it shows.
        if (holder.editor == null) {
            holder.titleView.setText("[+] Global Config");
        } else {
            holder.titleView.setText("[-] Global Config");
            holder.modifyView.setOnClickListener((viewA) -> {
                modifyGlobalConfig(globalConfig, holder, viewA);
            });
            // Points the holder at this bean so the editor's text watcher writes into the item now
            // shown.
            holder.request = globalConfig;
            try {
                // toString(4) pretty-prints with a four-space indent; on JSONException the editor
                // keeps its previous text.
                String value = globalConfig.getJson().toString(4);
                holder.editor.setText(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 切换 GlobalConfig 编辑器显示状态
     */
    private void toggleGlobalConfig(MediationHolder holder, GlobalConfigBean globalConfig, View view) {
        if (holder.editor != null) {
            if (holder.editor.getVisibility() == View.VISIBLE) {
                holder.editor.setVisibility(View.GONE);
                holder.titleView.setText("[+] Global Config");
            } else {
                holder.titleView.setText("[-] Global Config");
                holder.editor.setVisibility(View.VISIBLE);
            }
        } else {
            // First click on a collapsed row: inflates and fills the editor, then attaches the
            // modify action, which needs the editor to exist.
            bindRequestConfig(holder, globalConfig);
            holder.modifyView.setOnClickListener((viewA) -> {
                modifyGlobalConfig(globalConfig, holder, viewA);
            });
        }
    }

    /**
     * mock global config -> mock key/value 列表
     */
    private void modifyGlobalConfig(GlobalConfigBean globalConfig, MediationHolder holder, View v) {
        RunLog.d(TAG, "modify");
        // The modify listener is attached only once the editor exists, so holder.editor is
        // non-null here; the dialog edits globalConfig's own JSON object.
        showParamDialog(v.getContext(), globalConfig.getJson(), holder.editor);
    }


    /**
     * 绑定单个 AdSlot 节点
     */
    private void bindSlot(SlotBean slotBean, MediationHolder holder) {
        JSONObject jsonObject = slotBean.getJson();
        holder.titleView.setOnClickListener((view) -> {
            toggleSlot(holder, jsonObject, slotBean, view);
        });
        if (holder.editor == null) {
            // optString returns an empty string when slot_key is missing, giving a title of just
            // "[+] ".
            holder.titleView.setText("[+] " + jsonObject.optString("slot_key"));
            // Set while the row is collapsed; by the time it fires the editor may have been
            // inflated, so onSlotTouch checks for it again.
            holder.titleView.setOnTouchListener((view, event) -> {
                return onSlotTouch(holder, view, event);
            });
        } else {
            holder.titleView.setText("[-] " + jsonObject.optString("slot_key"));
            holder.request = slotBean;
            try {
                String value = jsonObject.toString(4);
                holder.editor.setText(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            holder.modifyView.setOnClickListener((view) -> {
                onModifyClick(view);
            });
        }
    }

    private static boolean onSlotTouch(MediationHolder holder, View view, MotionEvent event) {
        if (holder.editor != null) {
            holder.editor.clearFocus();
            KeyboardUtil.hideKeyboard(view.getContext(), holder.editor.getWindowToken());
        }
        // Returning false lets the click go on, so the toggle still runs after the keyboard is
        // hidden.
        return false;
    }

    /**
     * 切换单个 AdSlot 下的参数编辑器显示状态
     */
    private void toggleSlot(MediationHolder holder, JSONObject jsonObject, SlotBean slotBean, View view) {
        if (holder.editor != null) {
            if (holder.editor.getVisibility() == View.VISIBLE) {
                holder.editor.setVisibility(View.GONE);
                holder.titleView.setText("[+] " + jsonObject.optString("slot_key"));
            } else {
                holder.titleView.setText("[-] " + jsonObject.optString("slot_key"));
                holder.editor.setVisibility(View.VISIBLE);
            }
        } else {
            // Title switches to expanded before bindRequestConfig inflates and fills the editor.
            holder.titleView.setText("[-] " + jsonObject.optString("slot_key"));
            bindRequestConfig(holder, slotBean);
        }
    }


    private static void onModifyClick(View view) {
        RunLog.d("onBindViewHolder SlotBean", "modify");
    }

    private void showParamDialog(Context context, JSONObject jsonObject, EditText editText) {
        // Reuses a list layout as the dialog body and hides its title bar.
        View dialogView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("noah_activity_mediation"), null);
        ListView mediationListView = dialogView.findViewById(ResourceUtil.getViewId("noah_listMediation"));
        View titleLayout = dialogView.findViewById(ResourceUtil.getViewId("noah_flTitleLayout"));
        titleLayout.setVisibility(View.GONE);
        KeyValueAdapter adapter = new KeyValueAdapter();
        // Rows come from the saved mock string in DebugManager, not from the config JSON passed
        // in.
        adapter.setAdapterData(loadMockEntries());
        mediationListView.setAdapter(adapter);

        // Each edit is written into jsonObject at once, so changes stay in that object even if the
        // dialog is then cancelled; Cancel only dismisses.
        adapter.setOnEntryChanged((key, value) -> {
            putParam(jsonObject, key, value);
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("参数列表");
        builder.setView(dialogView); // 将包含 ListView 的布局设置为 Dialog 的内容视图

        // 添加按钮
        builder.setPositiveButton("OK", (dialog, which) -> {
            saveParams(jsonObject, editText, adapter, dialog, which);
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> {
            onDialogCancel(dialog, which);
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets EditText fields inside the dialog's list raise the
        // soft keyboard; requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(alertDialog.getWindow()).clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private static void putParam(JSONObject json, String keyL, String valueL) {
        RunLog.d("MediationAdapter", "afterTextChanged key = " + keyL + " value=" + valueL);
        try {
            // Key and value are trimmed, and a key already present is overwritten.
            json.put(keyL.trim(), valueL.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Persist first, then dismiss, then notifyDataSetChanged so rows are bound again with the
     * saved values.
     */
    private void saveParams(JSONObject json, EditText editText, KeyValueAdapter adapter, DialogInterface dialog, int which) {
        persistParams(json, editText, adapter);
        dialog.dismiss();
        notifyDataSetChanged();
    }

    private static void onDialogCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void persistParams(JSONObject jsonObject, EditText editText, KeyValueAdapter adapter) {
        try {
            // The cast expects HashMap items, as parseMockEntries builds; each map's pairs are
            // merged into the config JSON, later ones overwriting earlier ones with the same key.
            List<Object> adapterData = adapter.getAdapterData();
            for (int i = 0; i < adapterData.size(); i++) {
                HashMap<String, String> hashMap = (HashMap<String, String>)adapterData.get(i);
                for (String key : hashMap.keySet()) {
                    try {
                        // A null value makes requireNonNull throw NullPointerException, which the
                        // JSONException catch does not handle, so the save stops there.
                        jsonObject.put(key.trim(), Objects.requireNonNull(hashMap.get(key)).trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The whole merged JSON, including keys that came from the original config, is what
            // gets saved, so the next dialog lists all of those keys.
            editText.setText(jsonObject.toString(4));
            RunLog.d(TAG, "Save jsonObject = " + jsonObject.toString(4));
            DebugManager.getInstance().set("key_global_local_mock", jsonObject.toString());
            DebugManager.getInstance().apply();
        } catch (JSONException e) {
            // A JSONException from toString is rethrown unchecked, so the save step ends with an
            // exception instead of a quiet log.
            throw new RuntimeException(e);
        }
    }

    private List<HashMap> loadMockEntries() {
        // An absent entry defaults to an empty string, which leaves jsonObject null and yields an
        // empty list.
        String value = DebugManager.getInstance().get("key_global_local_mock", "");
        JSONObject jsonObject = null;
        try {
            // Invalid JSON is only logged; jsonObject stays null and the dialog opens with no
            // rows.
            if (!TextUtils.isEmpty(value)) jsonObject = new JSONObject(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parseMockEntries(jsonObject);
    }

    private static List<HashMap> parseMockEntries(JSONObject jsonObject) {
        List<HashMap> listItems = new ArrayList<>();
        if (jsonObject == null) {
            return listItems;
        }
        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A value getString cannot return throws JSONException, ending the loop; entries
                // read before it are still returned.
                String value = jsonObject.getString(key);
                Log.i(TAG, "getListItems " + key + ": " + value);
                // One single-pair map per key, so each key becomes its own row in the dialog.
                HashMap<String, String> item = new HashMap<>();
                item.put(key, value);
                listItems.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listItems;
    }

    /**
     * 绑定请求体
     */
    private void bindRequestBody(MediationRequestBean requestBody, MediationHolder holder) {
        holder.titleView.setOnClickListener((view) -> {
            toggleRequestBody(holder, requestBody, view);
        });
        if (holder.editor == null) {
            holder.titleView.setText("[+] Mediation Request Body");
        } else {
            holder.titleView.setText("[-] Mediation Request Config");
            // The request body row clears any modify action left on a recycled holder.
            holder.modifyView.setOnClickListener(null);
            holder.request = requestBody;
            try {
                String value = requestBody.getJson().toString(4);
                holder.editor.setText(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示/隐藏请求体
     */
    private void toggleRequestBody(MediationHolder holder, MediationRequestBean requestBody, View view) {
        if (holder.editor != null) {
            if (holder.editor.getVisibility() == View.VISIBLE) {
                holder.editor.setVisibility(View.GONE);
                holder.titleView.setText("[+] Mediation Request Body");
            } else {
                holder.titleView.setText("[-] Mediation Request Body");
                holder.editor.setVisibility(View.VISIBLE);
            }
        } else {
            bindRequestConfig(holder, requestBody);

        }
    }

    /**
     * 绑定请求配置
     */
    private void bindRequestConfig(MediationHolder holder, RequestBodyBean request) {
        // Order matters: the editor is inflated and request is set before the watcher is added and
        // setText runs, because setText fires afterTextChanged, which writes into holder.request.
        ensureEditor(holder);
        holder.request = request;
        holder.editor.setOnTouchListener((view, event) -> {
            return onEditTouch(holder, view, event);
        });

        holder.editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // holder.request is read when the text changes, not captured at bind, so after the
                // holder is rebound the watcher writes into the bean it now shows.
                holder.request.setBody(text);
            }
        });

        try {
            String value = request.getJson().toString(4);
            holder.editor.setText(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean onEditTouch(MediationHolder holder, View view, MotionEvent event) {
        // Only touches on the editor itself are handled; other views pass through.
        if (view.getId() == ResourceUtil.getViewId(view.getContext(), "noah_etMediation")) {
            // 处理由触摸事件引发的滚动
            // 如果EditText不能再向上或向下滚动，让列表视图处理事件
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mDownY = event.getY();
                // 默认请求父视图不拦截触摸事件
                view.getParent().requestDisallowInterceptTouchEvent(true);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // With no vertical movement the parent's intercept state is left as ACTION_DOWN
                // set it.
                if (event.getY() - mDownY == 0) {
                    return false;
                }
                boolean canScroll;
                // A positive dy means the finger moved down, which scrolls the content toward its
                // top, so canScrollUp decides. Example: mDownY 100 and current y 130 give dy 30,
                // and the editor keeps the gesture only if scrollY is above 0.
                if (event.getY() - mDownY > 0) {
                    canScroll = canScrollUp(holder.editor);
                } else {
                    canScroll = canScrollDown(holder.editor);
                }
                // At the edge the gesture is handed back so the list itself scrolls.
                if (!canScroll) {
                    // 允许父视图处理触摸事件
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
            } else {
                // 允许父视图处理触摸事件
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        // Returning false lets the EditText still handle the touch for cursor and scrolling.
        return false;
    }


    /**
     * 确保存在参数编辑器 EditText。
     */
    private EditText ensureEditor(MediationHolder holder) {
        if (holder.editor == null) {
            // A ViewStub can inflate only once; the null check on editor keeps a second bind from
            // inflating it again.
            ViewGroup viewGroup = (ViewGroup)holder.editorStub.inflate();
            holder.editor = viewGroup.findViewById(ResourceUtil.getViewId(holder.getContext(), "noah_etMediation"));
        }
        return holder.editor;
    }

    /**
     * 判断 EditText 是否可以向上移动
     */
    private boolean canScrollUp(EditText editText) {
        int scrollY = editText.getScrollY();
        return scrollY > 0;
    }

    /**
     * 判断 EditText 是否可以向下移动
     */
    private boolean canScrollDown(EditText editText) {
        int scrollY = editText.getScrollY();
        // Example: layout height 800, view height 300, top and bottom padding 10 each give a range
        // of 480; the editor can scroll down while scrollY is below 480.
        int scrollRange = editText.getLayout().getHeight() - editText.getHeight() - editText.getPaddingBottom() - editText.getPaddingTop();
        // A zero range means the text fits exactly, so there is nothing to scroll.
        if (scrollRange == 0) {
            return false;
        }
        if (scrollRange > scrollY) {
            return true;
        }
        return false;
    }

    protected static class MediationHolder extends SupperListHolder {

        protected ViewStub editorStub = null;
        protected TextView titleView = null;
        protected TextView modifyView = null;
        protected EditText editor = null;
        /**
         * Bean currently shown by this row; the editor's text watcher writes into it through
         * setBody.
         */
        protected RequestBodyBean request = null;

        public MediationHolder(View view) {
            super(view);
        }
    }
}
