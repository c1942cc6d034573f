/*
 * Receives the result the WeChat SDK sends back to the app and acts on it. Each step is reported
 * to MultiProcessBoxTracker: the page opening, any incoming request, and every response with its
 * error code, type, error string and the shared Constants.mWXFrom value. A successful share closes
 * the screen and shows a toast. Any other successful response is treated as a SendAuth.Resp, and
 * its code is sent as a local "wx_login" broadcast. Failures only close the screen, and onDestroy
 * clears mWXFrom.
 */
package com.mivetix.fysx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appbox.baseutils.LogUtils;
import com.cshyl.suqkl.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

import org.cocos2dx.javascript.box.boxtracker.MultiProcessBoxTracker;
import org.cocos2dx.javascript.box.boxtracker.config.Constants;
import org.cocos2dx.javascript.box.utils.WxUtils;

public class WXEntryActivity extends Activity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log("WXTest", ">>>> WXEntryActivity = ");
        // This must run before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(1);
        setContentView(R.layout.wx_entry_activity);
        
        MultiProcessBoxTracker.onEvent("wx_login_page", null);

        // handleIntent reads the request or response carried by the launching intent and calls
        // onReq or onResp on this handler.
        new WxUtils(this).getApi().handleIntent(getIntent(), new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
                MultiProcessBoxTracker.onEvent("wx_login_on_req", null);
            }

            @Override
            public void onResp(BaseResp baseResp) {
                LogUtils.log("WXTest", "baseResp code = " + baseResp.errCode);
                LogUtils.log("WXTest", "baseResp errStr = " + baseResp.errStr);
                LogUtils.log("WXTest", "baseResp type = " + baseResp.getType());

                HashMap<String, String> data = new HashMap<>();
                data.put("errCode", "" + baseResp.errCode);
                // mWXFrom is static state set elsewhere and cleared in onDestroy, so the value
                // sent here is whatever was set before this screen opened.
                data.put("mWXFrom", Constants.mWXFrom);
                data.put("errStr", baseResp.errStr);
                data.put("type", "" + baseResp.getType());
                MultiProcessBoxTracker.onEvent("wx_login_status", data);

                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                        finish();
                        Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // The code is passed only through LocalBroadcastManager, so only receivers
                        // in this process registered for "wx_login" get it, under the "code"
                        // extra.
                        String code = ((SendAuth.Resp) baseResp).code;
                        Intent broadcast = new Intent("wx_login");

                        LogUtils.log("WXTest", ">>>> code received");

                        broadcast.putExtra("code", code);
                        LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(broadcast);

                        finish();
                    }
                } else {
                    finish();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constants.mWXFrom = "";
    }
}
