// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): the request to open a WeChat mini program (its user name,
// page path and program type).
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXLaunchMiniProgram {

    public static class Req extends BaseReq {
        public String userName;
        public String path;
        public int miniprogramType;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wx_mini_program_user_name", userName);
            bundle.putString("wx_mini_program_path", path);
            bundle.putInt("wx_mini_program_type", miniprogramType);
        }
    }
}
