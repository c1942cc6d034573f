/*
 * Caches one DownloadApkInfo and delivers it to a caller-supplied callback. fetchDownloadApkInfo
 * and prefetchApkInfo start doFetch on a background thread, but only while no result is held and
 * no fetch is in flight. A subclass must end by calling onFetchResult, which stores the result,
 * clears the in-flight flag and posts the callback. restartFetch instead runs doFetch on the
 * calling thread. A null result is stored as is, so the next request fetches again.
 */
package com.elravo.sdk.business.download;

import com.elravo.api.DownloadApkInfo;
import com.elravo.api.IFetchDownloadApkInfoCallback;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.stats.wa.WaStatsHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * APK 信息获取器模板类。
 * 由外部持有，统一管理 fetching/callbackPending 状态，异步收到结果后自动回调给外部。
 *
 * 子类只需实现 doFetch() 完成实际的 APK 信息获取，获取完成后调用 onFetchResult(apkInfo) 上报结果。
 */
public abstract class ApkInfoFetcher {

    protected final AdRequest adRequest;
    private final BaseAdnAdapter adapter;

    /**
     * Used only in the null-result report and stays 0 unless a subclass sets it.
     */
    protected int slotPosition;

    /** 持有的 APK 信息 */
    private volatile DownloadApkInfo apkInfo;

    /** 外部传入的回调 */
    private volatile IFetchDownloadApkInfoCallback fetchCallback;

    /** 是否还有回调未派发 */
    private final AtomicBoolean callbackPending = new AtomicBoolean(false);

    /** 是否正在异步获取中 */
    private final AtomicBoolean fetching = new AtomicBoolean(false);

    /**
     * @param adRequest 广告请求上下文
     * @param adapter   对应的广告适配器
     */
    public ApkInfoFetcher(AdRequest adRequest, BaseAdnAdapter adapter) {
        this.adRequest = adRequest;
        this.adapter = adapter;
    }

    /**
     * 请求获取 APK 详细信息。如果尚未获取过，会启动异步获取；
     * 获取完成后（或已获取过）会回调给外部。
     *
     * @param callback 回调接口
     */
    public synchronized void fetchDownloadApkInfo(IFetchDownloadApkInfoCallback callback) {
        this.fetchCallback = callback;
        // Marks one delivery as owed. Replacing the callback before delivery means only the newest
        // callback receives the result.
        this.callbackPending.set(true);

        if (apkInfo == null) {
            startFetchAsync();
        } else {
            notifyCallback();
        }
    }

    /**
     * 如果尚未获取，则启动异步获取，不设置新的回调。
     * 用于提前准备好 APK 信息以供后续使用。
     */
    public synchronized void prefetchApkInfo() {
        if (apkInfo == null) {
            startFetchAsync();
        }
    }

    /**
     * 立即重新获取 APK 信息（同步执行，在调用方线程）。
     */
    public synchronized void restartFetch() {
        fetchNow();
    }

    /**
     * 获取关联的 adapter
     */
    protected BaseAdnAdapter getAdapter() {
        return adapter;
    }

    /**
     * 切换到指定线程回调给外部，每次设置的回调只派发一次。
     */
    private synchronized void notifyCallback() {
        ThreadUtil.post(2, new Runnable() {
            @Override
            public void run() {
                // getAndSet lets only the first of several posted tasks deliver, so two posts
                // before the first one runs yield one onFinish. After prefetchApkInfo alone
                // nothing is pending, so nothing is delivered. Both fields are read when the task
                // runs, not when it is posted.
                if (fetchCallback != null && callbackPending.getAndSet(false)) {
                    fetchCallback.onFinish(apkInfo);
                }
            }
        });
    }

    /**
     * 异步获取 APK 信息，完成后设置单独的 apkInfo，并且自动回调外部 callback
     */
    private synchronized void startFetchAsync() {
        // The flag stops repeated calls from starting parallel fetches. Only onFetchResult clears
        // it, so a doFetch that never reports blocks every later async start.
        if (!fetching.getAndSet(true)) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    doFetch();
                }
            });
        }
    }

    /**
     * 在调用者线程立即获取 APK 信息
     */
    private synchronized void fetchNow() {
        // Leaves the fetching flag alone, so it can run while an async fetch is still in flight.
        doFetch();
    }

    /**
     * 子类实现：执行实际的 APK 信息获取逻辑，获取完成后调用 onFetchResult(apkInfo) 上报结果。
     */
    protected abstract void doFetch();

    /**
     * 子类在获取完成后调用此方法上报结果
     */
    protected void onFetchResult(DownloadApkInfo apkInfo) {
        // Clearing the flag first lets a later fetchDownloadApkInfo start another fetch, for
        // example after a null result.
        fetching.set(false);

        if (apkInfo == null) {
            BaseAdnAdapter currentAdapter = adapter;
            if (currentAdapter != null && currentAdapter.isBiddingAd()) {
                WaStatsHelper.reportGetDlApkInfoNull(adRequest, slotPosition);
            }
        }

        // A null stays stored, so the callback receives null now and the next fetchDownloadApkInfo
        // fetches again.
        this.apkInfo = apkInfo;
        notifyCallback();
    }

    /**
     * 获取 APK 详细信息
     */
    public DownloadApkInfo getDownloadApkInfo() {
        return apkInfo;
    }

}
