/*
 * The base row holder: keeps the row view and gives its Context.
 */
package com.elravo.sdk.dg.adapter.base;

import android.content.Context;
import android.view.View;

/**
 * 列表项的 view holder
 */
public class SupperListHolder {

    private final View itemView;

    public SupperListHolder(View view) {
        this.itemView = view;
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
