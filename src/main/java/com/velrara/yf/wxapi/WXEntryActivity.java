/*
 * Receives the result that the IWXAPI delivers through this activity's launch intent, reports each
 * stage to MultiProcessBoxTracker, and then closes. onCreate passes the intent to handleIntent,
 * and the handler logs and tracks the response. When errCode is 0, the handler either shows a
 * toast or forwards the auth code as a local "wx_login" broadcast. Any other errCode simply
 * finishes the activity, and onDestroy clears the shared Constants.mWXFrom.
 */
package com.velrara.yf.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appbox.baseutils.LogUtils;
import com.cshyl.suqkl.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

import org.cocos2dx.javascript.box.boxtracker.MultiProcessBoxTracker;
import org.cocos2dx.javascript.box.boxtracker.config.Constants;
import org.cocos2dx.javascript.box.utils.WxUtils;

public class WXEntryActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("WXTest", ">>>> WXEntryActivity = " );

        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been set.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.wx_entry_activity);

        MultiProcessBoxTracker.onEvent("wx_login_page",null);

        WxUtils wxUtils = new WxUtils(this);
        IWXAPI api =  wxUtils.getApi();
        // handleIntent calls onReq or onResp, depending on what the intent carries.
        api.handleIntent(getIntent(), new IWXAPIEventHandler() {

            @Override
            public void onReq(BaseReq baseReq) {
                MultiProcessBoxTracker.onEvent("wx_login_on_req",null);
            }

            @Override
            public void onResp(BaseResp baseResp) {
                LogUtils.d("WXTest", "baseResp code = " + baseResp.errCode);
                LogUtils.d("WXTest", "baseResp errStr = " + baseResp.errStr);
                LogUtils.d("WXTest", "baseResp type = " + baseResp.getType());

                // Numbers are turned into strings with +"", so an errCode of 0 is stored as "0".
                HashMap<String, Object> data = new HashMap<>();
                data.put("errCode",baseResp.errCode+"");
                data.put("mWXFrom", Constants.mWXFrom);
                data.put("errStr",baseResp.errStr);
                data.put("type", baseResp.getType()+"");
                MultiProcessBoxTracker.onEvent("wx_login_status",data);

                if (baseResp.errCode == 0) {
                    // Type 2 shows a toast after finish; every other type with errCode 0 is read
                    // as a SendAuth.Resp.
                    if (baseResp.getType() == 2) {
                        finish();
                        Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    } else {
                        String code = ((SendAuth.Resp)baseResp).code;
                        // The auth code is a credential; only log whether it arrived
                        LogUtils.d("WXTest", ">>>> code = " + (code == null ? "null" : "***"));
                        // Receivers registered with LocalBroadcastManager for "wx_login" get the
                        // code in the "code" extra, and the broadcast stays inside this app's
                        // process.
                        Intent intent = new Intent("wx_login");
                        intent.putExtra("code", code);
                        LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(intent);
                        WXEntryActivity.this.finish();
                    }
                } else {
                    WXEntryActivity.this.finish();
                }

            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Later status events report an empty mWXFrom unless other code sets it again.
        Constants.mWXFrom = "";
    }
}
