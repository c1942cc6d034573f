/*
 * Outcome of a template load: the built template, or an error code and message.
 */
package com.ixtavio.mob.template.dynamic.sdk.callback;

import com.ixtavio.mob.template.dynamic.sdk.DynamicTemplate;

public interface LoadCallback {
    void onSuccess(DynamicTemplate template);

    void onFail(int code, String msg);
}
