// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): the request to open a WeChat business view (its type and
// extra info).
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXOpenBusinessView {

    public static class Req extends BaseReq {
        public String businessType;
        public String extInfo;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wx_business_type", businessType);
            bundle.putString("wx_business_ext_info", extInfo);
        }
    }
}
