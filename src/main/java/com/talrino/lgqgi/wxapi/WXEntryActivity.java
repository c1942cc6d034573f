/*
 * Handles the callback intent that WeChat returns by passing it to the SDK handler and acting on
 * the result. Every response is tracked together with the static Constants.mWXFrom tag. A
 * successful share closes the screen and shows a toast. Any other successful response is taken as
 * a login, and its code is sent as a local "wx_login" broadcast for a receiver elsewhere in the
 * app. All response branches finish the activity, and onDestroy clears the shared tag, so it has
 * to be set before the response comes in.
 */
package com.talrino.lgqgi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appbox.baseutils.LogUtils;
import com.cshyl.suqkl.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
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
        LogUtils.log("WXTest", ">>>> WXEntryActivity = ");
        // A window feature can only be requested before any content is set, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wx_entry_activity);
        MultiProcessBoxTracker.onEvent("wx_login_page", null);

        //接收微信返回结果回调
        WxUtils wxUtils = new WxUtils(this);

        IWXAPI iwxapi = wxUtils.getApi();
        // The SDK reads the WeChat result from the launch intent and reports it through onReq or
        // onResp.
        iwxapi.handleIntent(getIntent(), new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
                // Requests are only counted, and the activity stays open.
                MultiProcessBoxTracker.onEvent("wx_login_on_req", null);
            }

            @Override
            public void onResp(BaseResp baseResp) {
                LogUtils.log("WXTest", "baseResp code = " + baseResp.errCode);
                LogUtils.log("WXTest", "baseResp errStr = " + baseResp.errStr);
                LogUtils.log("WXTest", "baseResp type = " + baseResp.getType());
                // The event map turns the numeric errCode and type into strings with +"", and
                // takes the current mWXFrom before onDestroy empties it.
                HashMap<String, String> mapParam = new HashMap();
                mapParam.put("errCode", baseResp.errCode + "");
                mapParam.put("mWXFrom", Constants.mWXFrom);
                mapParam.put("errStr", baseResp.errStr);
                mapParam.put("type", baseResp.getType() + "");
                MultiProcessBoxTracker.onEvent("wx_login_status", mapParam);
                SendAuth.Resp resp = null;
                // Only ERR_OK continues, and any failure or cancel just finishes without sending a
                // code.
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                        //微信分享成功回调
                        finish();
                        Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // This assumes that any successful response which is not a share is a
                        // SendAuth.Resp.
                        resp = (SendAuth.Resp) baseResp;
                        String code = resp.code;
                        // the auth code is a credential, so it is not written to the log
                        LogUtils.log("WXTest", ">>>> code received");
                        //发送消息
                        String action = "wx_login";
                        Intent intent = new Intent(action);
                        intent.putExtra("code", code);
                        // The code is delivered through LocalBroadcastManager, so only receivers
                        // in this process registered for "wx_login" get it, and they read it from
                        // the "code" extra.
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
        // Resetting the static tag here keeps it from carrying over to the next WeChat callback.
        Constants.mWXFrom = "";
    }
}
