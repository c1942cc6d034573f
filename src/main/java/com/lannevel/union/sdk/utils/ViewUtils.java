/*
 * Overlays ad tip views onto the current activity's content FrameLayout and hides them again. The
 * add methods post their work to the decor view, so inflation runs on the UI thread, and the
 * posted code fetches the current activity again when it runs. Tagged views are looked up by the
 * matching remove methods, which only set them GONE and leave them attached. A shown click tip
 * also reports an event and asks the app-control service whether to launch the advertised package,
 * while the countdown tip updates its text from CountdownHelper callbacks.
 */
package com.lannevel.union.sdk.utils;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.AppControlListener;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.ad.UnifiedAdInfo;
import com.lannevel.union.sdk.report.AdEventReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ViewUtils {

    /**
     * Shows a download hint a configured delay after the call. Each of these must hold: the ad's
     * source is in the show-tip list, a tip text exists, the ad is an app, and its non-empty
     * package name is in the own-package list. Any failed check or exception returns silently.
     */
    public static void addClickViewTips(UnifiedAdInfo adInfo) {
        try {
            List<String> ownPkgList = AdTool.getAdTool().getAdxManager().getOwnPkgList();
            List<String> showTipSource = AdTool.getAdTool().getAdxManager().getShowTipSource();
            if (showTipSource == null || showTipSource.size() == 0 || !showTipSource.contains(adInfo.source)) {
                return;
            }
            final String tips = AdTool.getAdTool().getAdxManager().getTipsContent();
            if (ownPkgList == null || ownPkgList.size() == 0 || TextUtils.isEmpty(tips) || TextUtils.isEmpty(adInfo.packageName) || !ownPkgList.contains(adInfo.packageName) || !adInfo.isApp) {
                return;
            }
            if (UnionActivityUtils.getInstance().getCurrentActivity() == null) {
                return;
            }
            // Delay in milliseconds for postDelayed. The activity is fetched again when the
            // runnable fires, so the tip lands on whichever activity is current at that moment.
            long time = AdTool.getAdTool().getAdxManager().getShowTipTime();
            UnionActivityUtils.getInstance().getCurrentActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        FrameLayout mLayoutMain = UnionActivityUtils.getInstance().getCurrentActivity().findViewById(android.R.id.content);
                        View timerView = View.inflate(UnionActivityUtils.getInstance().getCurrentActivity(), R.layout.union_ad_reward_click_tips, null);
                        TextView timerTxt = timerView.findViewById(R.id.tv_ad_click_tips);
                        // The tip text is a format string whose first specifier receives the
                        // button text, or the default label when the ad has none. The result is
                        // then parsed as HTML.
                        String text = TextUtils.isEmpty(adInfo.buttonText) ? "立即下载" : adInfo.buttonText;
                        timerTxt.setText(Html.fromHtml(String.format(tips, text)));
                        LottieAnimationView lottieAnimationView = timerView.findViewById(R.id.ad_union_sdk_click_lottie);
                        lottieAnimationView.setImageAssetsFolder("union_sdk_images");
                        lottieAnimationView.setAnimation("union_sdk_data.json");
                        lottieAnimationView.playAnimation();
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                        layoutParams.bottomMargin = PxUtils.dpToPx(UnionActivityUtils.getInstance().getCurrentActivity(), 83);
                        timerView.setLayoutParams(layoutParams);
                        // removeClickViewTips finds the view by this tag. Each call adds another
                        // view, and findViewWithTag returns only the first match.
                        timerView.setTag("union_sdk_tips_view");
                        mLayoutMain.addView(timerView);
                        ReportHandler.onEvent("ad_click_show_tips", AdEventReporter.buildAdParams(adInfo));
                        // Runs only after the tip view was added and the event reported; an
                        // exception earlier in this block skips it.
                        loadOwnAppStatus(adInfo);
                    } catch (Exception ex) {
                    }
                }
            }, time);
        } catch (Exception e) {
        }
    }

    /**
     * Hides the tip rather than detaching it, so it stays in the hierarchy. A null current
     * activity ends in the catch block and is logged.
     */
    public static void removeClickViewTips() {
        try {
            FrameLayout mLayoutMain = UnionActivityUtils.getInstance().getCurrentActivity().findViewById(android.R.id.content);
            View timerView = mLayoutMain.findViewWithTag("union_sdk_tips_view");
            if (timerView != null && timerView.getVisibility() == View.VISIBLE) {
                timerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            BLogger.d("ViewUtils", "removeClickViewTips error:" + e.getMessage());
        }
    }

    /**
     * Adds a reward tip 55dp from the top, only when the test number is non-zero. The view gets no
     * tag, so neither remove method can find it.
     */
    public static void addRewardViewTips() {
        try {
            if (AdTool.getAdTool().getAdxManager().getTestNumber() == 0) {
                return;
            }
            if (UnionActivityUtils.getInstance().getCurrentActivity() == null) {
                return;
            }
            UnionActivityUtils.getInstance().getCurrentActivity().getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        FrameLayout mLayoutMain = UnionActivityUtils.getInstance().getCurrentActivity().findViewById(android.R.id.content);
                        View timerView = View.inflate(UnionActivityUtils.getInstance().getCurrentActivity(), R.layout.union_ad_item_reward_tips, null);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = PxUtils.dpToPx(UnionActivityUtils.getInstance().getCurrentActivity(), 55);
                        timerView.setLayoutParams(layoutParams);
                        mLayoutMain.addView(timerView);
                    } catch (Exception ex) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Adds a countdown tip for looping ads whose slot has the full-screen tip enabled. Both checks
     * run inside the posted runnable, so they read the settings at run time.
     */
    public static void addFullCountdownViewTips(UnifiedAdInfo adInfo) {
        try {
            if (UnionActivityUtils.getInstance().getCurrentActivity() == null) {
                return;
            }
            UnionActivityUtils.getInstance().getCurrentActivity().getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean showTips = AdTool.getAdTool().getAdxManager().isFtipsShow(adInfo.slotId);
                        if (showTips && adInfo.looping) {
                            long newTime = AdTool.getAdTool().getAdxManager().getFullAdRewardTime();
                            // The countdown uses the shorter of the video duration and the
                            // configured reward time, or 5000 ms when the duration is not
                            // positive. With a reward time of 15000, a duration of 30000 gives
                            // 15000, a duration of 8000 gives 8000, and a duration of 0 gives
                            // 5000.
                            long rewardTime = adInfo.videoDuration >= newTime ? newTime : (long) adInfo.videoDuration;
                            rewardTime = adInfo.videoDuration > 0 ? rewardTime : 5000;
                            BLogger.d("UAD_LOG", "rewardTime:" + rewardTime + " duration:" + adInfo.videoDuration);
                            FrameLayout mLayoutMain = UnionActivityUtils.getInstance().getCurrentActivity().findViewById(android.R.id.content);
                            View timerView = View.inflate(UnionActivityUtils.getInstance().getCurrentActivity(), R.layout.union_ad_timer_tips, null);
                            final TextView countdownTimerTxt = timerView.findViewById(R.id.countdown_timer_txt);
                            final LinearLayout countdownSkipView = timerView.findViewById(R.id.countdown_skip);
                            final ImageView countdownReward = timerView.findViewById(R.id.countdown_reward);
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            String countDownTimerHint = AdTool.getAdTool().getContext().getResources().getString(R.string.ad_countdown_txt);
                            // The first text shows the countdown converted to whole seconds; later
                            // ticks replace it with the number they pass in.
                            // removeFullCountdownViewTips finds this view by the tag set below.
                            countdownTimerTxt.setText(Html.fromHtml(formatMillSeconds(countDownTimerHint, rewardTime)));
                            timerView.setLayoutParams(layoutParams);
                            timerView.setTag("countdown_tips_view");
                            mLayoutMain.addView(timerView);
                            CountdownHelper.getInstance().startCountdownTime(rewardTime, new CountdownHelper.CountTimeCallback() {
                                @Override
                                public void onTickCallbackLastTime() {
                                    // INVISIBLE keeps the skip view's space in the layout, so the
                                    // reward icon appears without shifting the other content.
                                    countdownSkipView.setVisibility(View.INVISIBLE);
                                    countdownReward.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onTickCallback(int num) {
                                    BLogger.d("UAD_LOG", "倒计时提示onTickCallback");
                                    // An empty or missing hint resource gives an empty label
                                    // instead of a format call; otherwise num fills the hint's
                                    // first specifier.
                                    String timeHint = !TextUtils.isEmpty(countDownTimerHint) ? String.format(countDownTimerHint, num) : "";
                                    countdownTimerTxt.setText(Html.fromHtml(timeHint));
                                }

                                @Override
                                public void onFinishCallback() {
                                    BLogger.d("UAD_LOG", "倒计时提示:onFinish");
                                    // Repeats the reward and skip swap, so the final state is the
                                    // same whether or not the last-time callback ran.
                                    countdownReward.setVisibility(View.VISIBLE);
                                    if (countdownSkipView != null) {
                                        if (countdownSkipView.getVisibility() == View.VISIBLE) {
                                            countdownSkipView.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        BLogger.e("uad_log", "addFullCountdownViewTips Exception:" + ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            BLogger.e("uad_log", "addFullCountdownViewTips Exception2:" + ex.getMessage());
        }
    }

    /**
     * Only hides the tagged countdown view; the countdown started in addFullCountdownViewTips is
     * not touched here. Errors are logged.
     */
    public static void removeFullCountdownViewTips() {
        try {
            FrameLayout mLayoutMain = UnionActivityUtils.getInstance().getCurrentActivity().findViewById(android.R.id.content);
            View timerView = mLayoutMain.findViewWithTag("countdown_tips_view");
            if (timerView != null && timerView.getVisibility() == View.VISIBLE) {
                timerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            BLogger.e("uad_log", "removeFullCountdownViewTips Exception:" + e.getMessage());
        }
    }

    /**
     * Detaches v when its parent is a ViewGroup; null views and other parent types are left as
     * they are.
     */
    public static void removeFromParent(View v) {
        if (null != v) {
            ViewParent parent = v.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) parent;
                vg.removeView(v);
            }
        }
    }

    /**
     * Converts milliseconds to whole seconds by truncation before formatting, so 15999 ms shows as
     * 15. An empty or null hint gives an empty string.
     */
    public static String formatMillSeconds(String countDownTimerHint, long millisecond) {
        if (TextUtils.isEmpty(countDownTimerHint)) {
            return "";
        }
        return String.format(countDownTimerHint, TimeUnit.MILLISECONDS.toSeconds(millisecond));
    }

    /**
     * Asks the app-control service whether the advertised package may be opened and launches it on
     * a true result; a failure is ignored. Nothing is requested without a package name.
     */
    private static void loadOwnAppStatus(UnifiedAdInfo adInfo) {
        if (adInfo == null || TextUtils.isEmpty(adInfo.packageName)) {
            return;
        }
        AdTool.getAdTool().getAdxManager().loadAppControl(adInfo.packageName, new AppControlListener() {
            @Override
            public void onSuccess(boolean appShow) {
                if (appShow)
                    openOwnApp(adInfo.packageName);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Starts the package's launch intent from the current activity and reports which case
     * occurred. A null intent means the package has no launch entry on this device, so only the
     * not-installed event is sent.
     */
    private static void openOwnApp(String packageName) {
        try {
            Intent ownAppIntent = UnionActivityUtils.getInstance().getCurrentActivity().getPackageManager().getLaunchIntentForPackage(packageName);
            if (ownAppIntent != null) {
                Map<String, String> params = new HashMap<>();
                params.put("own_pkg_name", packageName);
                // The event is reported before startActivity, so it is sent even if the launch
                // then throws.
                ReportHandler.onEvent("ad_open_own_app", params);
                UnionActivityUtils.getInstance().getCurrentActivity().startActivity(ownAppIntent);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("own_pkg_name", packageName);
                ReportHandler.onEvent("ad_own_app_not_install", params);
            }
        } catch (Exception ex) {
        }
    }
}
