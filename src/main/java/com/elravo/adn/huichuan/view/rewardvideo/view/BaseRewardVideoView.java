/*
 * Base for overlays drawn over a reward video. It starts hidden and holds a listener that
 * subclasses notify of clicks, show, hide and reward. It keeps two runnables that call show and
 * hide, and onReward removes both from ThreadUtil.
 */
package com.elravo.adn.huichuan.view.rewardvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elravo.adn.huichuan.view.rewardvideo.bean.BaseRewardBean;
import com.elravo.baseutil.ThreadUtil;

/**
 * 激励视频上的提示浮层：到 startTimeRunnable 时弹出，展示 durationRunnable 的时长后收起
 */
public abstract class BaseRewardVideoView extends RelativeLayout implements View.OnClickListener {

    public interface OnTipsListener {

        void onTipsClick(View view, BaseRewardBean bean);

        void onTipsShow(BaseRewardBean bean);

        void onTipsHide(BaseRewardBean bean);

        void onSendReward();
    }

    protected OnTipsListener listener;

    protected final Runnable startTimeRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    protected final Runnable durationRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public BaseRewardVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts as GONE, so nothing is visible until show() runs.
        setVisibility(GONE);
    }

    public void setListener(OnTipsListener listener) {
        this.listener = listener;
    }

    public abstract void show();

    public abstract void hide();

    /**
     * 已获得奖励：不再按时弹出或收起
     */
    public void onReward() {
        // Both runnables are final fields, so removing these same instances cancels whatever was
        // scheduled with them.
        ThreadUtil.removeRunnable(startTimeRunnable);
        ThreadUtil.removeRunnable(durationRunnable);
    }
}
