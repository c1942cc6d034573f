/*
 * Receives the result WeChat returns after this app's login or share request, reports it to the
 * tracker, and closes itself. onCreate passes the launching intent to the SDK, whose handler logs
 * the outcome. A successful auth result's code is rebroadcast locally under action "wx_login", and
 * onDestroy clears the shared Constants.mWXFrom tag that the status event reads.
 */
package com.jalderio.sgbwz.wxapi;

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
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

import org.cocos2dx.javascript.box.boxtracker.MultiProcessBoxTracker;
import org.cocos2dx.javascript.box.boxtracker.config.Constants;
import org.cocos2dx.javascript.box.utils.WxUtils;

public class WXEntryActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log("WXTest", ">>>> WXEntryActivity = " );
        // The window feature must be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wx_entry_activity);

        // Logged on every launch, before the intent is parsed.
        MultiProcessBoxTracker.onEvent("wx_login_page",null);

        WxUtils wxUtils = new WxUtils(this);
        wxUtils.getApi().handleIntent(getIntent(), new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
                MultiProcessBoxTracker.onEvent("wx_login_on_req",null);
            }

            @Override
            public void onResp(BaseResp baseResp) {
                LogUtils.log("WXTest", "baseResp code = " + baseResp.errCode);
                LogUtils.log("WXTest", "baseResp errStr = " + baseResp.errStr);
                LogUtils.log("WXTest", "baseResp type = " + baseResp.getType());
                // Values are stringified by concatenation, so errCode 0 becomes "0"; mWXFrom is
                // read here, before onDestroy resets it.
                HashMap<String,String> hashMap = new HashMap<>();
                hashMap.put("errCode",baseResp.errCode+"");
                hashMap.put("mWXFrom", Constants.mWXFrom);
                hashMap.put("errStr",baseResp.errStr);
                hashMap.put("type",baseResp.getType()+"");
                MultiProcessBoxTracker.onEvent("wx_login_status",hashMap);
                // Any non-OK code just closes the screen, so "wx_login" listeners get no
                // broadcast.
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // Type 2 is treated as a share result; every other OK type as an auth result.
                    if (baseResp.getType() == 2) {
                        finish();
                        Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    } else {
                        String code = ((SendAuth.Resp) baseResp).code;
                        LogUtils.log("WXTest", ">>>> code received");
                        Intent intent = new Intent("wx_login");
                        intent.putExtra("code", code);
                        // Delivered only in this process, to receivers registered for action
                        // "wx_login", with the code in extra "code".
                        LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(intent);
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
        // Clears the tag so it does not carry into the next session's events.
        Constants.mWXFrom = "";
    }
}
