package org.cocos2dx.javascript.box.boxtracker;

import android.content.Context;

import com.appbox.baseutils.LogUtils;
import com.appbox.baseutils.UserProfile;
import com.g.is.ChannelUtils;
import com.g.is.ReportEngine;

import org.cocos2dx.javascript.box.boxtracker.config.Constants;

public class ReportUtils {
    private static final String TAG = "ReportUtils";
    public static boolean isInit;

    public static void init() {
        Context context = UserProfile.getContext();
        try {
            ReportEngine.initialize(context, new ReportEngine.ReportConfigBuilder()
                    .setChannel(ChannelUtils.getChannel(context))
                    .setSdkVersion(Constants.TRACKER_VERSION)
                    .setProject(Constants.SLS_PROJECT)
                    .setLogStoreName(Constants.SLS_LOGSTORE));
            isInit = true;
        } catch (Throwable e) {
            LogUtils.log(TAG, "report engine init failed: " + e);
        }
    }
}
