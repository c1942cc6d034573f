/*
 * Adapts Retrofit's Callback into two hooks: onSucceed with the body text, or onFailed with a code
 * and message. Transport errors give -2, while a null body, an empty body on an unsuccessful
 * response, or an exception while reading gives -1.
 */
package com.g.is;

import android.text.TextUtils;
import android.util.Log;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class HttpCallback2 implements Callback<ResponseBody> {


    @Override
    public void onFailure(Call<ResponseBody> call, Throwable e) {
        e.printStackTrace();
        onFailed(-2, e.getMessage());
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        Log.e("HttpCallback", "HttpCallback =====response===>" + response.స());

        try {
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                onFailed(-1, "请求失败，请稍后再试code=-1");
                return;
            }

            // string() consumes the body, so it can be read only this once.
            String resp = responseBody.string();
            // A non-empty body reaches onSucceed even when the HTTP status is unsuccessful, and an
            // empty body still reaches it when the status is successful.
            if (TextUtils.isEmpty(resp) && !response.isSuccessful()) {
                onFailed(-1, "请求失败，请稍后再试code=-2");
                return;
            }
            onSucceed(resp);

        } catch (Exception e) {
            e.printStackTrace();
            onFailed(-1, "请求失败，请稍后再试code=-1");
        }
    }


    public abstract void onSucceed(String result);

    public abstract void onFailed(int code, String msg);
}
