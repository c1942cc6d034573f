// Stand-in for the MeiQia customer-service SDK (com.meiqia): init registers the app key. MeiQia's server is not here:
// a key is taken as given and the client gets an id of this install (kept in the preferences "mq_config"); an empty
// key fails as the server would refuse it.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meiqia.core.callback.OnInitCallback;

import java.util.UUID;

public class MQConfig {
    public static void init(Context context, String appKey, OnInitCallback callback) {
        if (TextUtils.isEmpty(appKey)) {
            callback.onFailure(-1, "appKey is empty");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("mq_config", Context.MODE_PRIVATE);
        String clientId = prefs.getString("client_id", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("client_id", clientId).apply();
        }
        callback.onSuccess(clientId);
    }
}
