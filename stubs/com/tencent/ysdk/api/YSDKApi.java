// Stand-in for Tencent YSDK (com.tencent.ysdk.api), the login and anti-addiction SDK: its QQ/WeChat sign-in flows are
// not here, so an activity result handed to it (the answer of a sign-in page YSDK started) finds no flow waiting and
// is only logged.
package com.tencent.ysdk.api;

import android.content.Intent;
import android.util.Log;

public class YSDKApi {
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("YSDKApi", "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }
}
