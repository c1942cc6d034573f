/*
 * Starts the report engine with the channel, the tracker version and the log service names from
 * Constants, plus a user profile that supplies the OAID. It records success in isInit, which
 * MultiProcessBoxTracker checks to decide between sending and caching.
 */
package org.cocos2dx.javascript.box.boxtracker;

import android.content.Context;

import com.appbox.baseutils.LogUtils;
import com.appbox.baseutils.UserProfile;
import com.g.is.ChannelUtils;
import com.g.is.ReportEngine;

import org.cocos2dx.javascript.box.boxtracker.config.Constants;
import org.cocos2dx.javascript.box.utils.OAIDUtils;

public class ReportUtils {
    private static final String TAG = "ReportUtils";
    /**
     * False until initialize returns without throwing, and it stays false after a failed start, so
     * events keep going to the preference cache.
     */
    public static boolean isInit;

    public static void init() {
        Context context = UserProfile.getContext();
        try {
            ReportEngine.initialize(context, new ReportEngine.ReportConfigBuilder()
                    .setChannel(ChannelUtils.getChannel(context))
                    .setSdkVersion(Constants.TRACKER_VERSION)
                    .setProject(Constants.SLS_PROJECT)
                    .setLogStoreName(Constants.SLS_LOGSTORE)
                    .setUserInfo(new com.g.is.UserProfile() {
                        // the OAID OAIDUtils keeps: the reports' and the ad stack's (GlobalConfig.getOAID)
                        @Override
                        public String getOaid() {
                            // Returns whatever OAIDUtils holds when asked, which is empty until an
                            // id is loaded or resolved.
                            return OAIDUtils.instance().getOAID();
                        }

                        // no Shuzilm id is read in this app
                        @Override
                        public String getSmId() {
                            return "";
                        }
                    }));
            // Set only after initialize returns, so an exception leaves events cached rather than
            // sent to an engine that did not start.
            isInit = true;
        } catch (Throwable e) {
            // Catching Throwable also covers Errors such as a class that cannot be loaded; the
            // failure is only logged.
            LogUtils.log(TAG, "report engine init failed: " + e);
        }
    }
}
