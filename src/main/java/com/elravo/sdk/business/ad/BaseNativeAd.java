/*
 * Wraps a native ad adapter so an app can bind its views, drive video playback and report
 * impressions and clicks by hand. registerViewForInteraction first drops any earlier binding,
 * hands the decorator's containers to the adapter, then starts a visibility monitor on the root
 * container. That monitor reports one show through the adapter once the view stays visible across
 * two checks. unregister and destroy stop the monitor and release the adapter's view binding. Each
 * video call is forwarded only when the adapter is a NativeAdnAdapter.
 */
package com.elravo.sdk.business.ad;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.api.BaseAd;
import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.dev.AdCollectHelper;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.adn.adapter.NativeAdnAdapter;

import java.util.List;

import org.json.JSONObject;

public class BaseNativeAd extends BaseAd {

    private static final String TAG = "BaseNativeAd";
    /**
     * Held for subclasses; nothing in this class reads it.
     */
    protected Context mContext;

    public BaseNativeAd(Context context, BaseAdnAdapter adapter) {
        super(adapter);
        mContext = context;
    }

    public NativeAssetsWrapper getAdAssets() {
        return mSdkAssets;
    }

    /**
     * Casts without a type check, so the ad must have been built with a NativeAdnAdapter or this
     * throws ClassCastException.
     */
    public void setVideoLifeCallBack(IVideoLifeCallback videoLifeCallBack) {
        NativeAdnAdapter nativeAdapter = (NativeAdnAdapter) mAdapter;
        nativeAdapter.setVideoLifeCallback(videoLifeCallBack);
    }

    /**
     * 注册可交互的View
     *
     * @param decorator                广告装饰器
     * @param clickableViewIdentifiers 可点击View
     * @param creativeViews            交互View
     * @param impressionViews          需要监听曝光的View
     */
    public void registerViewForInteraction(AdDecorator decorator, List<View> clickableViewIdentifiers, List<View> creativeViews, List<View> impressionViews) {
        // The old binding is released before any check, so a null decorator or a null clickable
        // view leaves the ad with nothing registered.
        unregister();
        if(decorator == null) {
            return;
        }
        // A single null entry aborts the whole registration, and clickableViewIdentifiers itself
        // must not be null or the loop throws.
        for(View view: clickableViewIdentifiers) {
            if(view == null) {
                return;
            }
        }

        decorator.bindAdapter((NativeAdnAdapter) mAdapter);
        ((NativeAdnAdapter) mAdapter).registerInteractionViews(decorator.getCustomContainer(), clickableViewIdentifiers, creativeViews, impressionViews);
        startVisibilityMonitor(decorator.getRootContainer());

        if (AdCollectHelper.isEnabled()) {
            decorator.setBaseViewListener(new BaseDecorator.TouchTimeoutListener() {
                @Override
                public void onTouchTimeout() {
                    showNoahDevView();
                }
            });
        }
    }

    public void customImpression() {
        Log.i(TAG, "customImpression ");
        if (mAdapter instanceof NativeAdnAdapter) {
            ((NativeAdnAdapter) mAdapter).customImpression();

        }
    }

    public void customClick() {
        Log.i(TAG, "customClick ");
        if (mAdapter instanceof NativeAdnAdapter) {
            ((NativeAdnAdapter) mAdapter).customClick();
        }
    }

    public void notifyAd(JSONObject error) {
        Log.i(TAG, "notifyAd ");
        if (mAdapter instanceof NativeAdnAdapter) {
            ((NativeAdnAdapter) mAdapter).notifyNativeAd(error);
        }
    }

    private ViewVisibilityMonitor visibilityMonitor;

    private void startVisibilityMonitor(ViewGroup viewGroup) {
        // 伪上报兜底。
        String slotKey = mAdapter.getAdnInfo().getSlotKey();
        // The check interval comes from the per-slot config key sdk_show_itv and is 100 ms when
        // unset; with 100, the view must read visible at two polls about 100 ms apart before the
        // show is reported.
        long onceTimeout = mAdapter.getEngine().getAdContext().getSdkConfig().getLongConfig(slotKey, "sdk_show_itv", 100L);
        visibilityMonitor = new ViewVisibilityMonitor(viewGroup, onceTimeout, new ViewVisibilityMonitor.ShowCallback() {
            @Override
            public void onViewShown() {
                // impressionSent limits the report to once per ad object; unregister does not
                // clear it, so registering again does not report a second time.
                if (!impressionSent) {
                    mAdapter.reportShowFromNoah();
                    impressionSent = true;
                }
            }
        });
        visibilityMonitor.start();
    }

    private boolean impressionSent;

    /**
     * Also called at the start of every registration; it casts unconditionally, so it throws
     * unless the adapter is a NativeAdnAdapter.
     */
    protected void unregister() {
        if (visibilityMonitor != null) {
            visibilityMonitor.stop();
        }
        visibilityMonitor = null;
        ((NativeAdnAdapter) mAdapter).unregister();
    }

    @Override
    public void destroy() {
        super.destroy();
        unregister();
    }

    public boolean startVideo() {
        if (mAdapter instanceof NativeAdnAdapter) {
            // Returns false when the adapter is not native, otherwise whatever the adapter's play
            // reports.
            return ((NativeAdnAdapter) mAdapter).play(null);
        } else {
            return false;
        }
    }

    public void startVideoAuto() {
        if (mAdapter instanceof NativeAdnAdapter) {
            ((NativeAdnAdapter) mAdapter).autoPlay(null);
        }
    }

    public void pauseVideo() {
        if (mAdapter instanceof NativeAdnAdapter) {
            ((NativeAdnAdapter) mAdapter).pause(null);
        }
    }

    public void pauseVideoIfNeed(boolean byUser) {
        if (mAdapter instanceof NativeAdnAdapter) {
            ((NativeAdnAdapter) mAdapter).pauseIfNeed(null, byUser);
        }
    }

    public void replayVideo() {
        if (mAdapter instanceof NativeAdnAdapter) {
            ((NativeAdnAdapter) mAdapter).replay(null);
        }
    }

    public void setVideoMute(boolean mute) {
        if (mAdapter instanceof NativeAdnAdapter) {
            ((NativeAdnAdapter) mAdapter).setMute(null, mute);
        }
    }
}
