/*
 * Fills text rows from two item types, so one list can hold both: a TextBean shows its text and an
 * AdSceneBean.ContentDTO shows its ad type name. Any other item leaves the recycled row's previous
 * text in place.
 */
package com.elravo.sdk.dg.adapter;

import com.elravo.sdk.dg.adapter.base.SupperListHolder;
import com.elravo.sdk.dg.adapter.base.TextListAdapter;
import com.elravo.sdk.dg.bean.AdSceneBean;
import com.elravo.sdk.dg.bean.TextBean;

public class SceneContentAdapter extends TextListAdapter {

    @Override
    protected void onBindViewHolder(int position, Object data, SupperListHolder holder) {
        bindSceneItem(position, data, (TextListHolder) holder);
    }

    protected void bindSceneItem(int position, Object data, TextListHolder holder) {
        if (data instanceof TextBean) {
            TextBean textBean = (TextBean) data;
            holder.getTextView().setText(textBean.getText());
        } else if (data instanceof AdSceneBean.ContentDTO) {
            AdSceneBean.ContentDTO sceneBean = (AdSceneBean.ContentDTO) data;
            holder.getTextView().setText(sceneBean.getAdTypeName());
        }
    }
}
