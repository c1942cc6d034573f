/*
 * Runs the round that follows a reward video closing. showAgainDialog either ends the round at
 * once or builds a dialog with an optional feed ad, a watch-again button and a claim-directly
 * button. Watch-again sets UnionAdLoader.feedDialogLocked and loads a second reward video with the
 * same listener. When that second video closes and showAgainDialog runs again, the lock makes it
 * clear itself and close the round. The shown dialog is kept in a static field so
 * dismissFeedDialog can close it from outside.
 */
package com.lannevel.union.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdManager;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.ad.UnifiedAdInfo;
import com.lannevel.union.sdk.bidding.UnionAdLoader;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.DailyCounter;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

/**
 * 激励视频关闭后的"再看一个"弹窗：弹窗里展示信息流广告，用户可以直接领取奖励，或再看一个激励视频领取第二份奖励；
 * 这一轮结束时（没有弹窗、直接领取、或第二个视频关闭）回调激励视频监听的 onAdClose
 */
public class FeedDialogUtils {
    /**
     * The dialog now on screen, or null; cleared by the dialog's dismiss listener.
     */
    private static Dialog feedDialog;

    public static void showAgainDialog(final UnionRewardVideoAd.AdInteractionListener listener,
            final UnifiedAdInfo rewardInfo) {
        // 第二个视频关闭，这一轮结束
        if (UnionAdLoader.feedDialogLocked) {
            // Cleared before notifying, so the next reward video's close can show the dialog
            // again.
            UnionAdLoader.feedDialogLocked = false;
            notifyClose(listener);
            return;
        }
        try {
            LiquidAdManager manager = AdTool.getAdTool().getAdxManager();
            long slotId = manager.getFeedDialogSlotId();
            final Activity activity = UnionActivityUtils.getInstance().getCurrentNotAdActivity();
            // Any of these ends the round without a dialog: the server hides it, no feed slot is
            // set (negative id), there is no reward info or no foreground non-ad activity, or
            // today's cap has been reached.
            if (manager.isHideAgainDialog() || slotId < 0 || rewardInfo == null || activity == null
                    || !DailyCounter.getInstance().getCanShowAd()) {
                notifyClose(listener);
                return;
            }
            UnionFeedAd feedAd = null;
            if (manager.isFeedDialogSwitch()) {
                // The express width is the screen width in dp minus 50; for example, a 360 dp
                // screen asks for a 310 dp feed ad with height 0.
                float width = UIUtils.getScreenWidthDp(activity) - 50.0F;
                feedAd = UnionAdLoader.getInstance().loadFeedAd(new UnionAdSlot.Builder().setSlotId(slotId)
                        .setExpressViewSize(width, 0.0F).setAdCount(1).build());
                // A feed ad whose cpm is below the configured minimum is dropped; cpm 1.5 against
                // a minimum of 2.0 leaves the dialog without an ad. A non-numeric cpm throws and
                // reaches the catch, which reports and closes.
                if (feedAd != null && Double.parseDouble(feedAd.getCpm()) < manager.getFeedDialogMinCpm()) {
                    feedAd = null;
                }
            }
            // Without a feed ad the no-feed case is reported, and the dialog is still shown only
            // if the server allows a dialog with no ad.
            if (feedAd == null) {
                AdEventReporter.reportDisAgainNoFeedDialog(false);
                if (!manager.isShowNoFeedDialog()) {
                    notifyClose(listener);
                    return;
                }
            }

            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            int padding = UIUtils.dp2px(activity, 12);
            layout.setPadding(padding, padding, padding, padding);
            TextView tips = new TextView(activity);
            tips.setText("再看一个视频，可再领一份奖励");
            tips.setGravity(Gravity.CENTER);
            layout.addView(tips);
            // A final copy for the listeners below, since feedAd may be reassigned above.
            final UnionFeedAd dialogFeedAd = feedAd;
            View feedView = feedAd == null ? null : feedAd.getView();
            if (feedView != null) {
                // A view can have only one parent, so it is detached from any earlier one first;
                // otherwise addView would throw.
                if (feedView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) feedView.getParent()).removeView(feedView);
                }
                layout.addView(feedView);
            }
            Button againButton = new Button(activity);
            againButton.setText("再看一个");
            layout.addView(againButton);
            Button directButton = new Button(activity);
            directButton.setText("直接领取");
            // When configured, the claim button stays invisible but keeps its space for
            // getFeedShowTime seconds; for example, a value of 3 gives a 3000 ms delay.
            if (manager.isFeedDialogBtnHide()) {
                directButton.setVisibility(View.INVISIBLE);
                final Button hidden = directButton;
                directButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidden.setVisibility(View.VISIBLE);
                    }
                }, manager.getFeedShowTime() * 1000L);
            }
            layout.addView(directButton);

            // Not cancelable, so the back key and outside touches do not close it; it closes
            // through its buttons or dismissFeedDialog.
            final Dialog dialog = new AlertDialog.Builder(activity).setView(layout).setCancelable(false).create();
            // Releases the feed ad and clears the static reference however the dialog is
            // dismissed, including through dismissFeedDialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    feedDialog = null;
                    if (dialogFeedAd != null) {
                        dialogFeedAd.release();
                    }
                }
            });
            againButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports "1" or "0" depending on whether the dialog held a feed ad.
                    AdEventReporter.reportWatchAgain(dialogFeedAd != null ? "1" : "0");
                    dialog.dismiss();
                    // The round stays open here: onAdClose waits until the second video closes or
                    // fails to load.
                    watchAgain(activity, rewardInfo, listener);
                }
            });
            directButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdEventReporter.reportRewardGetDirect(dialogFeedAd != null ? "1" : "0");
                    dialog.dismiss();
                    // Claiming directly ends the round immediately.
                    notifyClose(listener);
                }
            });
            feedDialog = dialog;
            dialog.show();
            // The feed ad is rendered only after the dialog is shown. Each shown ad adds to the
            // daily count that getCanShowAd checks.
            if (dialogFeedAd != null) {
                dialogFeedAd.render();
                DailyCounter.getInstance().addCount();
                AdEventReporter.reportShowAgainFeedDialog(rewardInfo.cpm, rewardInfo.uuid,
                        dialogFeedAd.getAdInfo() == null ? "" : dialogFeedAd.getAdInfo().uuid, true);
            } else {
                AdEventReporter.reportShowAgainFeedDialog(rewardInfo.cpm, rewardInfo.uuid, "", false);
            }
        } catch (Exception e) {
            // Any failure while building or showing the dialog is reported with its message and
            // still closes the round, so the listener is not left waiting.
            AdEventReporter.reportShowAgainDialogError(String.valueOf(e.getMessage()));
            notifyClose(listener);
        }
    }

    /**
     * Closes the tracked dialog if it is showing; its dismiss listener then releases the feed ad,
     * but onAdClose is not called here.
     */
    public static void dismissFeedDialog() {
        if (feedDialog != null && feedDialog.isShowing()) {
            feedDialog.dismiss();
        }
    }

    // 再请求一个激励视频，用同一个监听播放，奖励按第二份（rewardStep 2）回调
    private static void watchAgain(final Activity activity, UnifiedAdInfo rewardInfo,
            final UnionRewardVideoAd.AdInteractionListener listener) {
        // Set before loading, so the second video's close, which reaches showAgainDialog again,
        // ends the round instead of reopening the dialog.
        UnionAdLoader.feedDialogLocked = true;
        // A positive expireTime on the reward info is used as the slot id for the second video;
        // otherwise the first video's own slotId is reused.
        long slotId = rewardInfo.expireTime > 0 ? rewardInfo.expireTime : rewardInfo.slotId;
        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(slotId).setAdCount(1).build();
        UnionAdLoader.getInstance().loadRewardVideoAd(slot, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override
            public void onLoad(UnionRewardVideoAd ad) {
                // Reusing the caller's listener sends the second video's events, including its
                // close, to the same place.
                ad.setAdInteractionListener(listener);
                ad.showRewardVideoAd(activity);
            }

            @Override
            public void onError(int code, String message) {
                // A failed load clears the lock and ends the round, since no second close will
                // arrive.
                UnionAdLoader.feedDialogLocked = false;
                BLogger.e("UAD_LOG", "再看一个激励视频请求失败 " + code + ":" + message);
                notifyClose(listener);
            }
        });
    }

    private static void notifyClose(UnionRewardVideoAd.AdInteractionListener listener) {
        if (listener != null) {
            listener.onAdClose();
        }
    }
}
