package com.lannevel.union.sdk.bidding;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.Bso;
import com.lannevel.adx.sdk.entity.AdSetting.Data.As.Wf.So;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdManager;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.adxloader.AdxAdLoader;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.KsAdAdapter;
import com.lannevel.union.sdk.adxloader.NoahAdManager;
import com.lannevel.union.sdk.adxloader.OppoAdManager;
import com.lannevel.union.sdk.adxloader.SigmobAdBridge;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.adxloader.TtAdLoader;
import com.lannevel.union.sdk.banner.BannerPreloader;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ad.AdLoadRequest;
import com.lannevel.union.sdk.waterfall.BannerWaterfall;
import com.lannevel.union.sdk.waterfall.DrawVideoStrategy;
import com.lannevel.union.sdk.waterfall.DrawVideoWaterfall;
import com.lannevel.union.sdk.waterfall.FeedAdStrategy;
import com.lannevel.union.sdk.waterfall.FeedWaterfall;
import com.lannevel.union.sdk.waterfall.InteractionLoader;
import com.lannevel.union.sdk.waterfall.InteractionWaterfall;
import com.lannevel.union.sdk.waterfall.RewardVideoLoader;
import com.lannevel.union.sdk.waterfall.RewardVideoWaterfall;
import com.lannevel.union.sdk.waterfall.SplashAdStrategy;
import com.lannevel.union.sdk.waterfall.SplashWaterfall;
import com.lannevel.union.sdk.waterfall.WaterfallCallback;
import com.lannevel.union.sdk.utils.ComparatorSort;
import com.lannevel.union.sdk.utils.DailyCounter;
import com.lannevel.union.sdk.utils.ExecutorServiceFactory;
import com.lannevel.union.sdk.utils.FullComparatorSort;
import com.lannevel.union.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public final class UnionAdLoader implements UnionAdManager {
	public static boolean isPreloadingFeed = false;
	/**
	 * While true, preloadFeedDialogAd starts no feed dialog preload.
	 */
	public static boolean feedDialogLocked = false;
	public static int cacheLimit = 0;
	/**
	 * Per-slot feed waterfall ads. cacheFeedAd and the refill listener in loadFeedAd append to
	 * these lists, and loadFeedAd hands out and removes the head.
	 */
	public static Map<Long, List<UnionFeedAd>> feedAdCache = new ConcurrentHashMap();
	/**
	 * Per-slot feed bidding ads filled by preloadFeedBidding and resorted with ComparatorSort
	 * after every batch.
	 */
	public static Map<Long, List<UnionFeedAd>> feedBidCache = new ConcurrentHashMap();
	/**
	 * Per-slot interaction waterfall ads kept sorted by ComparatorSort; retryInteractionCache uses
	 * the cpm of index 0 as the floor for the next retry list.
	 */
	public static Map<Long, List<UnionInteractionAd>> interactionAdCache = new ConcurrentHashMap();
	/**
	 * Interaction bidding ads. Before each new bidding round, preloadInteractionAdWf keeps only
	 * the valid entries flagged FLAG_CACHED.
	 */
	public static Map<Long, List<UnionInteractionAd>> interactionBidCache = new ConcurrentHashMap();
	/**
	 * Splash waterfall ads stored by the concurrent splash loader; preloadSplashAdWf creates the
	 * empty list for a slot before its first request.
	 */
	public static Map<Long, List<UnionSplashAd>> splashWfCache = new ConcurrentHashMap();
	/**
	 * Splash bidding ads, stored by both loadSplashBidding and loadSplashConcurrently and sorted
	 * after each add.
	 */
	public static Map<Long, List<UnionSplashAd>> splashBidCache = new ConcurrentHashMap();
	/**
	 * Per-slot draw video ads filled by preloadDrawAdWf and drained by loadDrawVideoAd.
	 */
	public static Map<Long, List<UnionDrawVideoAd>> drawVideoCache = new ConcurrentHashMap();
	/**
	 * Per-slot reward video ads filled by saveRewardVideoAd. retryRewardCache and getCacheLevel
	 * compare their sizes with getCacheSize, and the countdown callback merges them into the
	 * bidding comparison.
	 */
	public static Map<Long, List<UnionRewardVideoAd>> rewardBidCache = new ConcurrentHashMap();
	public static List<UnionRewardVideoAd> rewardAdQueue = new ArrayList<UnionRewardVideoAd>();
	public static List<UnionFullScreenVideoAd> fullScreenAdQueue = new ArrayList<UnionFullScreenVideoAd>();
	/**
	 * Cleared after every cached reward or full screen show and on each preLoadWfVideoAd reset.
	 */
	public static List<UnionRewardVideoAd> rewardAdList = new ArrayList<UnionRewardVideoAd>();
	/**
	 * Reward waterfall ads; loadUnionVideoAd flags index 0 as FLAG_UNCACHED and sends its win
	 * notification when a bidding reward is shown.
	 */
	public static Map<Long, List<UnionRewardVideoAd>> rewardWfCache = new ConcurrentHashMap();
	/**
	 * Reward ads from the other-ad slot, merged with the other reward caches when the bidding
	 * countdown ends.
	 */
	public static Map<Long, List<UnionRewardVideoAd>> rewardOtherCache = new ConcurrentHashMap();
	/**
	 * Per-slot full screen ads stored by the waterfall and other-ad listeners and sorted with
	 * FullComparatorSort; also counted by the retry and cache-level checks.
	 */
	public static Map<Long, List<UnionFullScreenVideoAd>> fullScreenWfCache = new ConcurrentHashMap();
	public static Map<Long, List<UnionFullScreenVideoAd>> fullScreenCache = new ConcurrentHashMap();
	/**
	 * Reward ads of the highest slot; loadUnionVideoAd reads its size into the shown ad's info,
	 * and the countdown callback merges it.
	 */
	public static Map<Long, List<UnionRewardVideoAd>> highestRewardCache = new ConcurrentHashMap();
	public static Map<Long, List<UnionFullScreenVideoAd>> highestFullScreenCache = new ConcurrentHashMap();
	public static Map<Long, List<UnionAdSlot>> slotBuffCache = new ConcurrentHashMap<>();
	public static boolean isWaterfallReady = false;
	/**
	 * Waterfall request position per slot, set back to 0 before each waterfall round in
	 * preLoadWfVideoAd and cacheFeedAd. Only the map reference is volatile.
	 */
	public static volatile Map<Long, Integer> wfReqIndex = new ConcurrentHashMap<>();
	/**
	 * In-flight guard per slot. It is set true before a preload round is sent and set false in
	 * that round's listener callbacks; a true value makes the retry helpers return at once.
	 */
	public static Map<Long, Boolean> isRequesting = new ConcurrentHashMap<>();
	/**
	 * Preload round count per slot, also copied into the slot as Rty_cn. A missing key starts at
	 * -1 and each round adds one; a new round is refused once the stored value reaches the
	 * configured retry count. Example with retry count 2 after preloadFeedWf stores -1:
	 * cacheFeedAd runs at 0, 1 and 2 and then stops.
	 */
	public static Map<Long, Integer> retryCounts = new ConcurrentHashMap<>();
	public static int requestIndex = 0;
	public static Map<Long, Integer> wfCacheCounts = new ConcurrentHashMap<>();
	public static List<Double> cpmHistory = new ArrayList<>();
	/**
	 * Second in-flight guard used only by the feed waterfall rounds in cacheFeedAd.
	 */
	public static Map<Long, Boolean> isFeedRequesting = new ConcurrentHashMap<>();
	public static List<String> sourceList = new ArrayList<>();
	/**
	 * Remembered by preloadInteractionAdWf so that getHCpmFromCacheInsert can restart the
	 * interaction preload for the same slot.
	 */
	private UnionAdSlot lastInteractionSlot;
	/**
	 * Lock for uncached loadUnionVideoAd requests. It is set before dispatch and cleared by
	 * clearLoadingState in the result listeners or by loadTimeoutRunnable.
	 */
	private boolean isLoading = false;
	/**
	 * Main-looper handler for delayed preload rounds, retry tasks and the 5000 ms load timeout.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Main-looper handler for the splash timeout runnable and the SplashLoadTask posted once every
	 * concurrent splash source has answered.
	 */
	Handler splashTimeoutHandler = new Handler(Looper.getMainLooper());
	/**
	 * Reset to false when a concurrent splash load starts. The timeout runnable sets it once it
	 * delivers an ad, so a later timeout finds an ad but does not deliver it again; access$7000
	 * also sets it.
	 */
	boolean isSplashTimeout = false;
	/**
	 * Set by the first non-retry high price request, so later non-retry calls skip until
	 * preLoadWfVideoAd clears it; retry calls ignore it.
	 */
	boolean isHighPriceRetry = false;
	/**
	 * Set when the other-ad reward round starts and cleared by preLoadWfVideoAd; while set, the -1
	 * and retry-limit guards in preloadOtherAdReward are active.
	 */
	private boolean isOtherRewardPreloading = false;
	// When the bidding countdown ends, compare the cached reward ads, report the result and schedule the next round
	BiddingAdLoader.FinishCallback biddingTimeCallback = new BiddingAdLoader.FinishCallback() {
		@Override
		public final void onComplete() {
			// brt and sid come from the bidding request control read before the loss reporting;
			// brt is multiplied by 1000 below to give the delay in milliseconds for the next
			// round.
			try {
				BLogger.e("BIDDING_NEW_LOG", "倒计时 结束");
				AdSetting.Data.As.Brc requestControl = AdTool.getAdTool().getAdxManager().getBiddingRequestControl();
				int brt = requestControl.getBrt();
				long sid = requestControl.getSid();
				BiddingCacheManager.logNewBiddingCache(sid);
				BiddingAdLoader timer = BiddingAdLoader.getInstance();
				try {
					// The control is read again for the loss step. When it is null, loss reporting
					// is skipped but the next round is still scheduled below.
					AdSetting.Data.As.Brc currentControl = AdTool.getAdTool().getAdxManager().getBiddingRequestControl();
					if (currentControl != null) {
						long currentSid = currentControl.getSid();
						BLogger.d("UAD_BIDDING_NEW_LOG", "开始竞败上报 sid=" + currentSid);
						// The four reward caches for the same sid are merged into the shared
						// rewardAds list; their order does not matter because the list is sorted
						// right after.
						if (UnionAdLoader.rewardOtherCache != null && UnionAdLoader.rewardOtherCache.containsKey(currentSid) && UnionAdLoader.rewardOtherCache.get(currentSid) != null && UnionAdLoader.rewardOtherCache.get(currentSid).size() > 0) {
							timer.rewardAds.addAll(UnionAdLoader.rewardOtherCache.get(currentSid));
						}
						if (UnionAdLoader.rewardBidCache != null && UnionAdLoader.rewardBidCache.containsKey(currentSid) && UnionAdLoader.rewardBidCache.get(currentSid) != null && UnionAdLoader.rewardBidCache.get(currentSid).size() > 0) {
							timer.rewardAds.addAll(UnionAdLoader.rewardBidCache.get(currentSid));
						}
						if (UnionAdLoader.highestRewardCache != null && UnionAdLoader.highestRewardCache.containsKey(currentSid) && UnionAdLoader.highestRewardCache.get(currentSid) != null && UnionAdLoader.highestRewardCache.get(currentSid).size() > 0) {
							timer.rewardAds.addAll(UnionAdLoader.highestRewardCache.get(currentSid));
						}
						if (UnionAdLoader.rewardWfCache != null && UnionAdLoader.rewardWfCache.containsKey(currentSid) && UnionAdLoader.rewardWfCache.get(currentSid) != null && UnionAdLoader.rewardWfCache.get(currentSid).size() > 0) {
							timer.rewardAds.addAll(UnionAdLoader.rewardWfCache.get(currentSid));
						}
						Collections.sort(timer.rewardAds, new ComparatorSort());
						for (int i = 0; i < timer.rewardAds.size(); i++) {
							BLogger.d("UAD_BIDDING_NEW_LOG", "遍历新bidding队列比价 source=" + timer.rewardAds.get(i).getAdInfo().source + " cpm=" + timer.rewardAds.get(i).getAdInfo().cpm + " unitId=" + timer.rewardAds.get(i).getAdInfo().unitId);
						}
						// The ad at index 0 after sorting is passed to sendLossNotifications. If
						// the merged list is empty, get(0) throws and the inner catch skips the
						// pruning and the clear.
						BiddingLossNotifier.sendLossNotifications(currentSid, timer.rewardAds.get(0));
						RewardCacheUtil.removeUnmarkedNewBidding(currentSid);
						// Emptying the shared list keeps ads from this round out of the next
						// comparison.
						timer.rewardAds.clear();
					}
				} catch (Exception e) {
				}
				// Only the current sid is rescheduled. Example: brt 30 posts a
				// NewBiddingRequestTask for sid after 30000 ms.
				List<Long> slotIds = new ArrayList<>();
				slotIds.add(sid);
				UnionAdLoader.this.preloadRewardSlots(brt * 1000, slotIds);
			} catch (Exception e) {
				BLogger.d("UAD_LOG", "timeCallback error:" + e.getMessage());
			}
		}
	};
	// Releases the loading lock if no video ad result arrived in time
	private Runnable loadTimeoutRunnable = new Runnable() {
		// Posted 5000 ms after an uncached loadUnionVideoAd request; clearLoadingState removes it
		// when a result arrives first.
		@Override
		public final void run() {
			isLoading = false;
		}
	};

	/**
	 * Copies the first entry of the list into a new AdTypeInfo and returns null for a null or
	 * empty list. Callers use the result for the current request and then remove index 0 so the
	 * waterfall helper gets the rest.
	 */
	static AdTypeInfo buildAdTypeInfo(List<So> list) {
		if (list != null && list.size() != 0) {
			AdTypeInfo info = new AdTypeInfo();
			info.setUnitId(list.get(0).getSi());
			info.setPlacementId(list.get(0).getPi());
			info.setSource(list.get(0).getId());
			info.setVideoAdType(list.get(0).getVat());
			info.setCpm(list.get(0).getCpm());
			info.setRpm(list.get(0).getRpm());
			info.setWf_sort(list.get(0).getPos());
			info.setValid_time(list.get(0).getVt());
			info.setSt(list.get(0).getSt());
			return info;
		} else {
			return null;
		}
	}

	/**
	 * Starts the feed dialog preload after a video is handed out. It needs a slot id of 0 or more,
	 * no feedDialogLocked flag and DailyCounter permission; the view width is the screen width in
	 * dp minus 50.
	 */
	private void preloadFeedDialogAd() {
		long feedDialogSlotId = AdTool.getAdTool().getAdxManager().getFeedDialogSlotId();
		if (feedDialogSlotId >= 0L && !feedDialogLocked && DailyCounter.getInstance().getCanShowAd()) {
			List<So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(feedDialogSlotId);
			float width = UIUtils.getScreenWidthDp(AdTool.getAdTool().getContext()) - 50.0F;
			if (wfSoList != null && wfSoList.size() != 0) {
				UnionAdSlot slot = (new UnionAdSlot.Builder()).setSlotId(feedDialogSlotId).setExpressViewSize(width, 0.0F).setAdCount(1).build();
				// Storing -1 lets the first cacheFeedAd call advance the count to 0 instead of
				// stopping at the retry limit, and false lets both in-flight guards pass.
				isRequesting.put(slot.getSlotId(), false);
				retryCounts.put(slot.getSlotId(), -1);
				isFeedRequesting.put(slot.getSlotId(), false);
				BLogger.d("UAD_FEED_LOG", "开始预加载信息流瀑布流");
				// The slot is reported with an empty source before either the waterfall or the
				// bidding preload picks one.
				AdEventReporter.reportAdSlot(slot, "");
				cacheFeedAd(slot);
				preloadFeedBidding(slot);
			}
		}
	}

	/**
	 * Marks the slot as bidding with wf switch "2" and requests the splash ad without a waterfall
	 * callback and without the preload flag. Unlike loadWfSplash, no cpm is copied from the
	 * bidding entry.
	 */
	private static void loadBiddingSplash(UnionAdSlot slot, Bso bso, UnionSplashAd.UnionSplashAdListener listener, long timeout) {
		String unitId = bso.getSi();
		slot.setWf_switch("2");
		slot.setValid_time(bso.getVt());
		slot.setUnitId(unitId);
		AdTypeInfo info = new AdTypeInfo();
		info.setSt(slot.getSlotType());
		info.setUnitId(unitId);
		info.setValid_time(bso.getVt());
		info.setSource(bso.getId());
		dispatchSplashAd(slot, info, listener, null, false, timeout);
	}

	/**
	 * Starts an immediate other-ad reward round flagged as a retry.
	 */
	static void access$6800(UnionAdLoader loader) {
		loader.preloadOtherAdReward(0L, true);
	}

	/**
	 * Decides whether to refill the interaction cache after a preload result; wfSort is "-1" after
	 * a failure. A retry is skipped only when the slot already holds at least 2 ads, the result
	 * was a load, and the server retry count is 1 or less. The retry list keeps only waterfall
	 * entries priced at or above the current cache head.
	 */
	static void retryInteractionCache(UnionAdLoader loader, long slotId, String wfSort) {
		int retryCount = AdTool.getAdTool().getAdxManager().getRetryCount(slotId);
		BLogger.d("UAD_CP_LOG", "插屏重试 重试次数服务器下发：" + retryCount + " 缓存次数:" + AdTool.getAdTool().getAdxManager().getCacheSize(slotId));
		boolean needRetry;
		// needRetry becomes false only when all four checks pass, so an empty cache, fewer than 2
		// ads or a "-1" sort all force a retry.
		if (interactionAdCache.size() > 0 && interactionAdCache.containsKey(slotId) && interactionAdCache.get(slotId) != null && interactionAdCache.get(slotId).size() >= 2 && !"-1".equals(wfSort)) {
			needRetry = false;
		} else {
			needRetry = true;
		}

		BLogger.d("UAD_CP_LOG", "插屏重试 进行重试:" + (needRetry || retryCount > 1));
		if (needRetry || retryCount > 1) {
			UnionAdSlot slot = (new UnionAdSlot.Builder()).setSlotId(slotId).setExpressViewSize(300.0F, 234.0F).setAdCount(1).build();
			BLogger.d("UAD_LOG", "插屏从顶部到第" + wfSort + "层重试");
			InteractionCacheListener listener = new InteractionCacheListener(loader, slot, slotId);
			List<So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
			List<So> wfList = new ArrayList<>();
			// Without a usable waterfall config the guards are skipped and wfList stays empty, so
			// buildAdTypeInfo returns null and nothing is requested.
			if (wfSoList != null && wfSoList.size() != 0 && !TextUtils.isEmpty(wfSoList.get(0).getSi())) {
				if (isRequesting.containsKey(slotId) && isRequesting.get(slotId) != null && isRequesting.get(slotId)) {
					BLogger.d("UAD_CP_LOG", "插屏重试 重试请求正在执行，return");
					return;
				}

				// The check runs before the increment. With a retry count of 3, rounds run at
				// counts 1, 2 and 3, and the next call returns.
				if (retryCounts.containsKey(slotId) && retryCounts.get(slotId) != null && retryCounts.get(slotId) >= retryCount) {
					BLogger.d("UAD_CP_LOG", "插屏重试 重试请求次数超过" + retryCount + "，return");
					return;
				}

				// The slot is marked in flight before the list is built. InteractionCacheListener
				// receives the outcome of this retry.
				isRequesting.put(slotId, true);
				if (!retryCounts.containsKey(slotId)) {
					retryCounts.put(slotId, 1);
				} else {
					retryCounts.put(slotId, retryCounts.get(slotId) + 1);
				}

				slot.setRty_cn(retryCounts.get(slotId));
				// cpm strings are parsed as doubles. Example: cache head 12.5 and waterfall cpms
				// 20, 15, 10 give a list of 20 and 15. If the cache list is empty or a cpm cannot
				// be parsed, the exception ends the loop early.
				try {
					for (int i = 0; i < wfSoList.size(); i++) {
						if (Double.parseDouble(wfSoList.get(i).getCpm()) >= Double.parseDouble(interactionAdCache.get(slotId).get(0).getCpm())) {
							BLogger.d("UAD_CP_LOG", "插屏重试wfso cpm：" + Double.parseDouble(wfSoList.get(i).getCpm()) + " 缓存队列 cpm:" + Double.parseDouble(interactionAdCache.get(slotId).get(0).getCpm()));
							wfList.add(wfSoList.get(i));
						}
					}
				} catch (Exception e) {
				}

				// Level 1 keeps every qualifying entry. Level 2, meaning a cache is already above
				// its configured size, drops the last entry of the list.
				if (getCacheLevel(slot) == 1) {
					BLogger.d("UAD_CP_LOG", "插屏重试 继续缓存index 从顶部到自身");
				} else {
					BLogger.d("UAD_CP_LOG", "插屏重试 继续缓存index-1 从顶部到自身上一层");
					if (wfList.size() > 0) {
						wfList.remove(wfList.size() - 1);
					}
				}
			}

			// wfList is not trimmed here, so its first entry is both the current request and the
			// head of the list given to InteractionLoader.
			InteractionLoader interactionLoader = new InteractionLoader(slot, wfList, listener);
			AdTypeInfo info = buildAdTypeInfo(wfList);
			// With no qualifying entry, the slot stays marked in flight and no request is sent.
			if (info != null) {
				slot.setWf_switch("1");
				String source = info.getSource();
				String unitId = info.getUnitId();
				slot.setCpm(info.getCpm());
				slot.setWf_sort(info.getWf_sort() + "");
				slot.setValid_time(info.getValid_time());
				slot.setUnitId(unitId);
				slot.setSlotType(info.getSt());
				AdEventReporter.reportAdSlot(slot, source);
				try {
					if (retryCounts.get(slotId) <= retryCount) {
						for (int i = 0; i < wfList.size(); i++) {
							BLogger.d("UAD_CP_LOG", "插屏重试次数：" + String.valueOf(retryCounts.get(slotId)) + "插屏重试wfList size:" + wfList.size());
							BLogger.d("UAD_CP_LOG", "插屏重试wfList：" + wfList.get(i).getId() + " cpm:" + wfList.get(i).getCpm() + " unitId:" + wfList.get(i).getSi());
						}
					}
				} catch (Exception e) {
				}

				// isPreload is true, so the ad is fetched for the cache rather than shown.
				dispatchInteractionAd(slot, source, listener, interactionLoader, true);
			}
		}
	}

	/**
	 * Marks the concurrent splash result as delivered and always returns true.
	 */
	static boolean access$7000(UnionAdLoader loader) {
		loader.isSplashTimeout = true;
		return true;
	}

	private static AdTypeInfo chooseAdTypeInfo(long slotId) {
		return AdTool.getAdTool().getAdxManager().chooseAdTypeInfo(slotId);
	}

	/**
	 * The instance is created when InstanceHolder is first initialized; JVM class initialization
	 * runs that once even under concurrent first calls.
	 */
	public static UnionAdLoader getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Appends a reward ad to the slot's rewardBidCache list and resorts it; a slot's first ad gets
	 * a new one-element list. Any exception, such as a null ad info, is only logged.
	 */
	public static void saveRewardVideoAd(long slotId, UnionRewardVideoAd ad) {
		try {
			if (rewardBidCache.containsKey(slotId)) {
				rewardBidCache.get(slotId).add(ad);
				Collections.sort(rewardBidCache.get(slotId), new ComparatorSort());
			} else {
				List<UnionRewardVideoAd> list = new ArrayList<>();
				list.add(ad);
				rewardBidCache.put(slotId, list);
			}
			BLogger.d("UAD_WF_LOG", slotId
					+ "场景瀑布流激励视频缓存成功 unitId= " + ad.getAdInfo().unitId + " cpm=" + ad.getAdInfo().cpm);
		} catch (Exception e) {
			BLogger.e("UAD_WF_LOG", "saveAdObj error:" + e.getMessage());
		}
	}

	/**
	 * An empty or null id list falls back to the configured slot buffer; if that is also empty,
	 * nothing is posted. Otherwise one NewBiddingRequestTask for all ids runs on the main handler
	 * after the delay.
	 */
	private void preloadRewardSlots(long delay, List<Long> slotIds) {
		if (slotIds == null || slotIds.size() == 0) {
			slotIds = AdTool.getAdTool().getAdxManager().getSlotIdBuff();
		}

		if (slotIds != null && slotIds.size() != 0) {
			this.mainHandler.postDelayed(new NewBiddingRequestTask(this, slotIds), delay);
		}
	}

	/**
	 * Runs one preload round for the other-ad slot and chains the next round from its reward
	 * listener, so rounds repeat until a guard stops them. A negative slot id disables the whole
	 * path. The full screen listener only clears the in-flight flag and starts no new round.
	 */
	private void preloadOtherAdReward(long delay, boolean isRetry) {
		BLogger.d("UAD_THIRD", "preloadRewardByOtherAd isRetry=" + isRetry + " isPreloadRewardByOtherAd=" + this.isOtherRewardPreloading + " 线程:" + Thread.currentThread().getName());
		final long otherSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
		if (otherSlotId < 0L) {
			return;
		}
		MultiTargetLoader.fetchMultiTargetAds();
		List<So> wfSoList = WfListProvider.getFinalWfSoList(otherSlotId);
		BLogger.d("UAD_THIRD", otherSlotId + "不存在06配置:" + (wfSoList == null || wfSoList.size() == 0));
		if (wfSoList != null && wfSoList.size() != 0) {
			final UnionAdSlot slot = (new UnionAdSlot.Builder()).setSlotId(otherSlotId).setAdCount(1).build();
			// The slot-specific retry count is used only when it is above 1; otherwise the general
			// retry count for the slot applies.
			int retryCount = AdTool.getAdTool().getAdxManager().get06RetryCount(otherSlotId);
			if (retryCount <= 1) {
				retryCount = AdTool.getAdTool().getAdxManager().getRetryCount(otherSlotId);
			}

			// The first guard blocks while a round is in flight. The second blocks a new round
			// while the count is still -1, meaning only the first round is running. The third
			// stops at the retry limit.
			if (isRequesting.containsKey(otherSlotId) && isRequesting.get(otherSlotId) != null && isRequesting.get(otherSlotId)) {
				BLogger.d("UAD_WF_RETRY_LOG", otherSlotId + " 重试请求正在执行，return");
			} else if (isOtherRewardPreloading && retryCounts.containsKey(otherSlotId) && retryCounts.get(otherSlotId) == -1) {
				BLogger.d("UAD_THIRD", otherSlotId + "06每次只执行一次04场景，正在执行中，return");
			} else if (isOtherRewardPreloading && retryCounts.containsKey(otherSlotId) && retryCounts.get(otherSlotId) >= retryCount) {
				BLogger.d("UAD_THIRD", otherSlotId + " 场景重试请求次数超过" + retryCount + "次，return");
			} else {
				isRequesting.put(otherSlotId, true);
				isOtherRewardPreloading = true;
				// The count starts at -1 only when the key is missing. preLoadWfVideoAd stores -1,
				// so its first round here runs at 0. Example: with a retry count of 3, rounds run
				// at 0, 1, 2 and 3, and the call that sees 3 returns.
				if (!retryCounts.containsKey(otherSlotId)) {
					retryCounts.put(otherSlotId, -1);
				} else {
					retryCounts.put(otherSlotId, retryCounts.get(otherSlotId) + 1);
				}

				// The request list is built from the final waterfall list through
				// handlerOtherADMap; its size and the round count are logged before the request.
				final CopyOnWriteArrayList<So> wfList = WfListProvider.handlerOtherADMap(slot.getSlotId(), wfSoList);
				BLogger.d("UAD_THIRD", "slotId=" + slot.getSlotId() + " 瀑布流缓存size= " + wfList.size() + " retryRqCn=" + String.valueOf(retryCounts.get(otherSlotId)));
				slot.setRty_cn(retryCounts.get(otherSlotId));
				slot.setOtherAD(true);
				BLogger.d("UAD_THIRD", "发起06场景广告请求:slot_id=" + otherSlotId);
				// The main handler only schedules the round; requestWfRewardConcurrently submits
				// the actual fetches to the slot's thread pool.
				this.mainHandler.postDelayed(new Runnable() {
					@Override
					public final void run() {
						UnionAdLoader.requestWfRewardConcurrently(UnionAdLoader.this, wfList, slot, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
							@Override
							public final void onError(int code, String message) {
								// Clearing the flag before recursing is what lets the next round
								// pass the in-flight guard.
								UnionAdLoader.isRequesting.put(otherSlotId, false);
								BLogger.e("UAD_THIRD", slot.getSlotId() + " 第" + slot.getRty_cn() + "次06场景缓存激励视频失败: " + message);
								AdEventReporter.reportRealSlotUnion(slot);
								UnionAdLoader.this.preloadOtherAdReward(0L, true);
							}

							@Override
							public final void onLoad(UnionRewardVideoAd ad) {
								try {
									UnionAdLoader.isRequesting.put(otherSlotId, false);
									BLogger.e("UAD_THIRD", Thread.currentThread().getName() + " slotId=" + slot.getSlotId() + " 缓存06场景广告成功 cpm=" + ad.getCpm() + " unitId=" + ad.getAdInfo().unitId);
									// If the slot has no rewardBidCache entry, size() throws here,
									// and the catch skips both the report and the next round.
									BLogger.d("UAD_THIRD", "第" + slot.getRty_cn() + "次缓存06场景广告位 " + slot.getSlotId() + " 缓存大小 " + UnionAdLoader.rewardBidCache.get(slot.getSlotId()).size());
									AdEventReporter.reportRealSlotUnion(slot);
									UnionAdLoader.this.preloadOtherAdReward(0L, true);
								} catch (Exception e) {
									BLogger.e("UAD_THIRD", "缓存06场景广告位异常: " + e.getMessage());
								}
							}
						}, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
							@Override
							public final void onError(int code, String message) {
								UnionAdLoader.isRequesting.put(otherSlotId, false);
								BLogger.e("UAD_FULL_LOG", "缓存06场景全屏视频失败: " + message);
							}

							@Override
							public final void onLoad(UnionFullScreenVideoAd ad) {
								try {
									UnionAdLoader.isRequesting.put(otherSlotId, false);
									BLogger.e("UAD_FULL_LOG", "缓存06场景全屏视频成功 cpm=" + ad.getCpm());
									// The first full screen ad for the slot gets a new list; later
									// ads are appended and the list is resorted with
									// FullComparatorSort.
									if (UnionAdLoader.fullScreenWfCache.containsKey(slot.getSlotId())) {
										UnionAdLoader.fullScreenWfCache.get(slot.getSlotId()).add(ad);
										Collections.sort(UnionAdLoader.fullScreenWfCache.get(slot.getSlotId()), new FullComparatorSort());
									} else {
										List<UnionFullScreenVideoAd> list = new ArrayList<>();
										list.add(ad);
										UnionAdLoader.fullScreenWfCache.put(slot.getSlotId(), list);
									}

									BLogger.d("UAD_FULL_LOG", "06场景全屏视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + UnionAdLoader.fullScreenWfCache.get(slot.getSlotId()).size());
								} catch (Exception e) {
									BLogger.e("UAD_FULL_LOG", "06场景全屏视频缓存异常: " + e.getMessage());
								}
							}
						});
					}
				}, delay);
			}
		}
	}

	/**
	 * Requests every bidding splash entry for the slot at once and sorts each loaded ad into
	 * splashBidCache. Every iteration reuses the same slot object, so each call overwrites its
	 * unit id, and listeners log whatever unit id the slot holds at callback time. Errors and
	 * timeouts are only logged.
	 */
	private void loadSplashBidding(final UnionAdSlot slot, long timeout) {
		List<Bso> bsoList = AdTool.getAdTool().getAdxManager().getBsoList(slot.getSlotId());
		if (bsoList != null && bsoList.size() != 0) {
			for (int i = 0; i < bsoList.size(); ++i) {
				try {
					loadBiddingSplash(slot, bsoList.get(i), new UnionSplashAd.UnionSplashAdListener() {
						@Override
						public final boolean isSupportZoomOut() {
							return false;
						}

						@Override
						public final void onError(int code, String message) {
							BLogger.d("UAD_SPLASH_LOG", "开屏bidding广告onError unitId:" + slot.getUnitId() + " code=" + code + " message=" + message);
						}

						@Override
						public final void onLoad(UnionSplashAd ad) {
							if (!UnionAdLoader.splashBidCache.containsKey(slot.getSlotId())) {
								List<UnionSplashAd> list = new ArrayList<>();
								list.add(ad);
								UnionAdLoader.splashBidCache.put(slot.getSlotId(), list);
							} else {
								UnionAdLoader.splashBidCache.get(slot.getSlotId()).add(ad);
							}

							Collections.sort(UnionAdLoader.splashBidCache.get(slot.getSlotId()), new ComparatorSort());
							BLogger.d("UAD_SPLASH_LOG", "缓存开屏bidding广告成功 size = " + UnionAdLoader.splashBidCache.get(slot.getSlotId()).size());
						}

						@Override
						public final void onTimeout() {
							BLogger.d("UAD_SPLASH_LOG", "开屏bidding广告超时 unitId:" + slot.getUnitId());
						}

						@Override
						public final void onZoomOut() {
						}
					}, timeout);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Marks the slot as waterfall with wf switch "1" and, unlike loadBiddingSplash, carries the
	 * entry's cpm into the request info.
	 */
	static void loadWfSplash(UnionAdSlot slot, So so, UnionSplashAd.UnionSplashAdListener listener, long timeout) {
		String unitId = so.getSi();
		slot.setWf_switch("1");
		slot.setValid_time(so.getVt());
		slot.setUnitId(unitId);
		AdTypeInfo info = new AdTypeInfo();
		info.setSt(slot.getSlotType());
		info.setUnitId(unitId);
		info.setValid_time(so.getVt());
		info.setSource(so.getId());
		info.setCpm(so.getCpm());
		dispatchSplashAd(slot, info, listener, null, false, timeout);
	}

	/**
	 * Copies price, sort and valid time from info into the slot, stamps the fetch start time, and
	 * routes by source with case-insensitive matching. Any other or null source goes to
	 * TtAdLoader. The ks loader takes no timeout, and only gdt also gets an app id.
	 */
	private static void dispatchSplashAd(UnionAdSlot slot, AdTypeInfo info, UnionSplashAd.UnionSplashAdListener listener, WaterfallCallback callback, boolean isPreload, long timeout) {
		String source = info.getSource();
		String unitId = info.getUnitId();
		slot.setCpm(info.getCpm());
		slot.setWf_sort(info.getWf_sort() + "");
		slot.setValid_time(info.getValid_time());
		slot.setStartFetchTime(System.currentTimeMillis());
		if ("gdt".equalsIgnoreCase(source)) {
			slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
			slot.setUnitId(unitId);
			GdtAdHelper.loadSplashAd(slot, listener, callback, "", timeout, isPreload);
		} else if ("ks".equalsIgnoreCase(source)) {
			slot.setUnitId(unitId);
			KsAdAdapter.loadSplashAd(slot, listener, callback, "", isPreload);
		} else if ("ssp".equalsIgnoreCase(source)) {
			slot.setUnitId(unitId);
			SspAdManager.loadSplashAd(slot, listener, callback, "", timeout, isPreload);
		} else if ("noah".equalsIgnoreCase(source)) {
			slot.setUnitId(unitId);
			NoahAdManager.loadSplashAd(slot, listener, callback, "", timeout, isPreload);
		} else if ("smb".equalsIgnoreCase(source)) {
			slot.setUnitId(unitId);
			SigmobAdBridge.loadSplashAd(slot, listener, callback, "", timeout, isPreload);
		} else {
			slot.setUnitId(unitId);
			TtAdLoader.requestSplashWithTimeout(slot, listener, callback, "", timeout, isPreload);
		}
	}

	// Requests all bidding and waterfall splash sources in parallel; the first complete or timed-out result is delivered
	private void loadSplashConcurrently(final UnionAdSlot slot, final UnionSplashAd.UnionSplashAdListener listener, final long timeout) {
		final List<Bso> bsoList = AdTool.getAdTool().getAdxManager().getBsoList(slot.getSlotId());
		final List<So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
		// Counts every onLoad, onError and onTimeout from both lists. Each callback passes the new
		// count to notifySplashCallback, which posts a SplashLoadTask once the count reaches
		// total. Example: 2 bidding and 3 waterfall entries give a total of 5, so the fifth
		// callback posts it.
		final AtomicInteger callbackCount = new AtomicInteger();
		int size = bsoList.size();
		final int total;
		if (wfSoList != null) {
			total = size + wfSoList.size();
		} else {
			total = size;
		}

		// Reset before any task is submitted so the timeout runnable below can deliver once for
		// this load.
		this.isSplashTimeout = false;
		if (bsoList != null) {
			for (int i = 0; i < bsoList.size(); ++i) {
				ExecutorService threadPool = ExecutorServiceFactory.getThreadPool(4);
				final int index = i;
				threadPool.execute(new Runnable() {
					@Override
					public final void run() {
						try {
							// Each task works on its own clone because loadBiddingSplash
							// overwrites unit id, wf switch and valid time on the slot it
							// receives.
							final UnionAdSlot bidSlot = slot.clone();
							UnionAdLoader.loadBiddingSplash(bidSlot, bsoList.get(index), new UnionSplashAd.UnionSplashAdListener() {
								@Override
								public final boolean isSupportZoomOut() {
									return false;
								}

								@Override
								public final void onError(int code, String message) {
									callbackCount.incrementAndGet();
									UnionAdLoader.notifySplashCallback(UnionAdLoader.this, bidSlot.getSlotId(), listener, total, callbackCount.get());
								}

								@Override
								public final void onLoad(UnionSplashAd ad) {
									callbackCount.incrementAndGet();
									if (!UnionAdLoader.splashBidCache.containsKey(bidSlot.getSlotId())) {
										List<UnionSplashAd> list = new ArrayList<>();
										list.add(ad);
										UnionAdLoader.splashBidCache.put(bidSlot.getSlotId(), list);
									} else {
										UnionAdLoader.splashBidCache.get(bidSlot.getSlotId()).add(ad);
									}

									// The list is sorted and the ad stored before notifying, so
									// SplashLoadTask can see this ad when the count is complete.
									Collections.sort(UnionAdLoader.splashBidCache.get(bidSlot.getSlotId()), new ComparatorSort());
									BLogger.d("UAD_LOG", "缓存开屏bidding广告成功 size = " + UnionAdLoader.splashBidCache.get(bidSlot.getSlotId()).size() + " 当前缓存ad=" + ad.getAdInfo().toString());
									UnionAdLoader.notifySplashCallback(UnionAdLoader.this, bidSlot.getSlotId(), listener, total, callbackCount.get());
								}

								@Override
								public final void onTimeout() {
									BLogger.d("UAD_LOG", "开屏bidding广告超时 unitId:" + bidSlot.getUnitId());
									callbackCount.incrementAndGet();
									UnionAdLoader.notifySplashCallback(UnionAdLoader.this, bidSlot.getSlotId(), listener, total, callbackCount.get());
								}

								@Override
								public final void onZoomOut() {
								}
							}, timeout);
						} catch (Exception e) {
						}
					}
				});
			}
		}

		if (wfSoList != null) {
			for (int i = 0; i < wfSoList.size(); ++i) {
				ExecutorService threadPool = ExecutorServiceFactory.getThreadPool(4);
				final int index = i;
				threadPool.execute(new Runnable() {
					@Override
					public final void run() {
						try {
							// Same cloning as the bidding tasks, because loadWfSplash overwrites
							// the unit id, cpm and wf switch.
							final UnionAdSlot wfSlot = slot.clone();
							UnionAdLoader.loadWfSplash(wfSlot, wfSoList.get(index), new UnionSplashAd.UnionSplashAdListener() {
								@Override
								public final boolean isSupportZoomOut() {
									return false;
								}

								@Override
								public final void onError(int code, String message) {
									callbackCount.incrementAndGet();
									UnionAdLoader.notifySplashCallback(UnionAdLoader.this, wfSlot.getSlotId(), listener, total, callbackCount.get());
								}

								@Override
								public final void onLoad(UnionSplashAd ad) {
									if (!UnionAdLoader.splashWfCache.containsKey(wfSlot.getSlotId())) {
										List<UnionSplashAd> list = new ArrayList<>();
										list.add(ad);
										UnionAdLoader.splashWfCache.put(wfSlot.getSlotId(), list);
									} else {
										UnionAdLoader.splashWfCache.get(wfSlot.getSlotId()).add(ad);
									}

									Collections.sort(UnionAdLoader.splashWfCache.get(wfSlot.getSlotId()), new ComparatorSort());
									BLogger.d("UAD_LOG", "缓存开屏瀑布流广告成功 size = " + UnionAdLoader.splashWfCache.get(wfSlot.getSlotId()).size());
									callbackCount.incrementAndGet();
									UnionAdLoader.notifySplashCallback(UnionAdLoader.this, wfSlot.getSlotId(), listener, total, callbackCount.get());
								}

								@Override
								public final void onTimeout() {
									callbackCount.incrementAndGet();
									UnionAdLoader.notifySplashCallback(UnionAdLoader.this, wfSlot.getSlotId(), listener, total, callbackCount.get());
								}

								@Override
								public final void onZoomOut() {
								}
							}, timeout);
						} catch (Exception e) {
						}
					}
				});
			}
		}

		// Fires after timeout ms whatever the callbacks did. If a cached ad exists and nothing was
		// delivered yet, it marks delivery and calls onLoad. If no ad exists, it calls onTimeout
		// even when delivery already happened. If an ad exists but delivery already happened,
		// nothing is called.
		this.splashTimeoutHandler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				try {
					UnionSplashAd ad = AdCacheSelector.pickSplashAd(slot.getSlotId(), UnionAdLoader.this.isSplashTimeout);
					if (listener != null && !UnionAdLoader.this.isSplashTimeout && ad != null) {
						UnionAdLoader.this.isSplashTimeout = true;
						BLogger.d("UAD_LOG", "开屏加载超时1");
						listener.onLoad(ad);
					}

					if (listener != null && ad == null) {
						BLogger.d("UAD_LOG", "开屏加载超时2");
						listener.onTimeout();
					}

					BLogger.d("UAD_LOG", "开屏加载超时3");
				} catch (Exception e) {
				}
			}
		}, timeout);
	}

	/**
	 * Reports the slot and requests a banner from tt or gdt only; any other source sends no
	 * request, and the listener is never called.
	 */
	private static void dispatchBannerAd(UnionAdSlot slot, String source, UnionBannerAd.UnionBannerAdListener listener, WaterfallCallback callback, boolean isPreload) {
		AdEventReporter.reportAdSlot(slot, source);
		if ("tt".equalsIgnoreCase(source)) {
			BLogger.d("UAD_LOG", "请求banner广告 unitId = " + slot.getUnitId());
			TtAdLoader.requestBanner(slot, listener, callback, "", isPreload);
		} else if ("gdt".equalsIgnoreCase(source)) {
			BLogger.d("UAD_LOG", "请求banner广告 unitId = " + slot.getUnitId());
			GdtAdHelper.loadBannerAd(slot, listener, callback, "", isPreload);
		}
	}

	/**
	 * A null slot is reported to the listener as error -1. Liquid-only slots go to AdxAdLoader
	 * with the callback but without the source or preload flag; otherwise the request is reported
	 * and routed to ks, gdt or TtAdLoader for any other source.
	 */
	private static void dispatchDrawVideoAd(UnionAdSlot slot, String source, UnionDrawVideoAd.UnionDrawVideoAdListener listener, WaterfallCallback callback, boolean isPreload) {
		if (slot == null) {
			BLogger.e("UAD_LOG", "视频流广告请求配置为空");
			if (listener != null) {
				listener.onError(-1, "视频流广告请求配置为空");
			}
		} else {
			if (slot.isUseLiquidOnly()) {
				AdxAdLoader.loadDrawVideoAds(slot, listener, callback);
			} else {
				slot.setStartFetchTime(System.currentTimeMillis());
				AdEventReporter.reportAdSlot(slot, source);
				if ("ks".equalsIgnoreCase(source)) {
					KsAdAdapter.loadDrawVideoAd(slot, callback, listener, "", isPreload);
				} else if ("gdt".equalsIgnoreCase(source)) {
					GdtAdHelper.loadDrawVideoAd(slot, callback, listener, "", isPreload);
				} else {
					TtAdLoader.requestDrawVideo(slot, callback, listener, "", isPreload);
				}
			}
		}
	}

	/**
	 * Feed requests for caching use isPreload true, which skips reportAdSlot in dispatchFeedAd.
	 */
	static void dispatchFeedAdFromCache(UnionAdSlot slot, String source, UnionFeedAd.UnionFeedAdListener listener) {
		dispatchFeedAd(slot, source, listener, null, true);
	}

	/**
	 * Routes a feed request by source. Liquid-only slots go to AdxAdLoader without a waterfall
	 * callback, and slot type 1 picks the alternative gdt and ssp loaders. A null slot is reported
	 * to the listener as error -1.
	 */
	private static void dispatchFeedAd(UnionAdSlot slot, String source, UnionFeedAd.UnionFeedAdListener listener, WaterfallCallback callback, boolean isPreload) {
		if (slot == null) {
			BLogger.e("UAD_FEED_LOG", "信息流广告请求配置为空 ");
			if (listener != null) {
				listener.onError(-1, "信息流广告请求配置为空");
			}
		} else {
			if (slot.isUseLiquidOnly()) {
				AdxAdLoader.loadFeedAds(slot, listener, null);
			} else {
				BLogger.d("UAD_FEED_LOG", "choose source=" + source);
				if (!isPreload) {
					AdEventReporter.reportAdSlot(slot, source);
				}

				if ("adx".equalsIgnoreCase(source)) {
					// An ad count of 0 is replaced with the configured fetch count for adx
					// requests only.
					if (slot.getAdCount() == 0) {
						slot.setAdCount(AdTool.getAdTool().getAdxManager().getFetchCount(slot.getSlotId()));
					}

					AdxAdLoader.loadFeedAds(slot, listener, callback);
				} else if ("gdt".equalsIgnoreCase(source)) {
					slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
					if (slot.getSlotType() == 1) {
						GdtAdHelper.loadInfoFlowAd(slot, listener, callback, "");
					} else {
						GdtAdHelper.loadExpressFeedAd(slot, listener, callback, "", isPreload);
					}
				} else if ("ssp".equalsIgnoreCase(source)) {
					if (slot.getSlotType() == 1) {
						SspAdManager.loadFeedAd2(slot, listener, callback, "", isPreload);
					} else {
						SspAdManager.loadExpressFeedAd(slot, listener, callback, "", isPreload);
					}
				} else if ("noah".equalsIgnoreCase(source)) {
					NoahAdManager.loadFeedAd(slot, listener, callback, "", isPreload);
				} else if ("ks".equalsIgnoreCase(source)) {
					KsAdAdapter.loadFeedAd(slot, listener, callback, "", isPreload);
				} else {
					TtAdLoader.requestFeed(slot, listener, callback, "", isPreload);
				}
			}
		}
	}

	/**
	 * Interaction request for caching; the same dispatch as a direct load but with the preload
	 * flag set.
	 */
	static void dispatchInteractionAdFromCache(UnionAdSlot slot, String source, UnionInteractionAd.UnionInteractionAdListener listener, WaterfallCallback callback) {
		dispatchInteractionAd(slot, source, listener, callback, true);
	}

	/**
	 * Stamps the start time and routes by source. tt and any other source both go to TtAdLoader.
	 * Exceptions from the loaders are swallowed, so the listener may then receive nothing.
	 */
	private static void dispatchInteractionAd(UnionAdSlot slot, String source, UnionInteractionAd.UnionInteractionAdListener listener, WaterfallCallback callback, boolean isPreload) {
		if (slot == null) {
			BLogger.e("UAD_LOG", "插屏广告请求配置为空 ");
			if (listener != null) {
				listener.onError(-1, "插屏广告请求配置为空");
			}
		} else {
			try {
				BLogger.d("UAD_LOG", "choose source=" + source + " unitId=" + slot.getUnitId());
				slot.setStartFetchTime(System.currentTimeMillis());
				if ("gdt".equalsIgnoreCase(source)) {
					slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
					GdtAdHelper.loadInteractionAd(slot, listener, callback, "", isPreload);
				} else if ("ks".equalsIgnoreCase(source)) {
					KsAdAdapter.loadInteractionAd(slot, listener, callback, "", isPreload);
				} else if ("ssp".equalsIgnoreCase(source)) {
					SspAdManager.loadInteractionAd(slot, listener, callback, "", isPreload);
				} else if ("tt".equalsIgnoreCase(source)) {
					TtAdLoader.requestInteraction(slot, listener, callback, "", isPreload);
				} else {
					TtAdLoader.requestInteraction(slot, listener, callback, "", isPreload);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Posts a FourthBidRequestTask to run next on the main handler; the waterfall reward and full
	 * screen listeners call this after every result.
	 */
	static void resetLoadingAfterTimeout(UnionAdLoader loader) {
		loader.mainHandler.postDelayed(new FourthBidRequestTask(loader), 0L);
	}

	/**
	 * Called after every concurrent splash callback with the running count. Every call at or
	 * beyond maxSize posts a SplashLoadTask on the splash handler.
	 */
	static void notifySplashCallback(UnionAdLoader loader, long slotId, UnionSplashAd.UnionSplashAdListener listener, int maxSize, int callbackSize) {
		BLogger.d("UAD_LOG", "开屏加载回调 maxSize=" + maxSize + " callbackSize=" + callbackSize);
		if (callbackSize >= maxSize && loader.splashTimeoutHandler != null) {
			loader.splashTimeoutHandler.post(new SplashLoadTask(loader, slotId, listener));
		}
	}

	/**
	 * Decides whether the reward waterfall for a slot needs another round after a result; wfSort
	 * is "-1" after a failure. Nothing happens while the configured retry delay is 0 or less, and
	 * the retry task itself is posted without delay.
	 */
	static void retryRewardCache(UnionAdLoader loader, long slotId, String wfSort) {
		long retryDelayTime = AdTool.getAdTool().getAdxManager().getRetryDelayTime(slotId);
		int retryCount = AdTool.getAdTool().getAdxManager().getRetryCount(slotId);
		BLogger.d("UAD_WF_RETRY_LOG", "retryCount=" + retryCount);
		if (retryDelayTime > 0L) {
			int cacheSize = AdTool.getAdTool().getAdxManager().getCacheSize(slotId);
			boolean needRetry;
			// needRetry starts true when the reward or full screen list for the slot holds exactly
			// getCacheSize ads after a load. Example: cache size 3 and 3 reward ads after a load
			// with sort "2" start a retry; 2 ads with a retry count of 1 do not.
			if (rewardBidCache.size() > 0 && rewardBidCache.containsKey(slotId) && rewardBidCache.get(slotId) != null && rewardBidCache.get(slotId).size() == cacheSize && !"-1".equals(wfSort)
					|| fullScreenWfCache.size() > 0 && fullScreenWfCache.containsKey(slotId) && fullScreenWfCache.get(slotId) != null && fullScreenWfCache.get(slotId).size() == cacheSize && !"-1".equals(wfSort)) {
				needRetry = true;
			} else {
				needRetry = false;
			}

			// After a failure ("-1"), an existing but empty reward or full screen list also starts
			// a retry.
			if (rewardBidCache.size() > 0 && rewardBidCache.containsKey(slotId) && rewardBidCache.get(slotId) != null && rewardBidCache.get(slotId).size() == 0 && "-1".equals(wfSort)
					|| fullScreenWfCache.size() > 0 && fullScreenWfCache.containsKey(slotId) && fullScreenWfCache.get(slotId) != null && fullScreenWfCache.get(slotId).size() == 0 && "-1".equals(wfSort)) {
				needRetry = true;
			}

			BLogger.d("UAD_WF_RETRY_LOG", "slotId=" + slotId + " 进行重试 -->" + (needRetry || retryCount > 1) + " sort=" + wfSort);
			if (needRetry || retryCount > 1) {
				// The retry slot is built new with the configured waterfall slot type and an ad
				// count of 1; RetryRewardVideoTask receives the retry count as well.
				UnionAdSlot slot = (new UnionAdSlot.Builder()).setSlotId(slotId).setSlotType(AdTool.getAdTool().getAdxManager().getWfSlotType(slotId)).setAdCount(1).build();
				loader.mainHandler.postDelayed(new RetryRewardVideoTask(loader, slot, slotId, retryCount), 0L);
			}
		}
	}

	/**
	 * Requests the highest slot once a loaded ad's cpm passes shouldRequestHighValue. The first
	 * non-retry request sets isHighPriceRetry, so later non-retry calls are skipped until
	 * preLoadWfVideoAd clears it, while retry calls always go through.
	 */
	static void scheduleHighPriceRetry(UnionAdLoader loader, long slotId, boolean isRetry, String cpm) {
		if (BiddingCacheManager.shouldRequestHighValue(cpm)) {
			StringBuilder builder;
			if (isRetry) {
				builder = new StringBuilder().append(slotId).append(" 是否进行高价重试请求 -->");
			} else {
				builder = new StringBuilder().append(slotId).append(" 是否进行高价请求 -->");
			}
			BLogger.e("UAD_FIVE", builder.append(!loader.isHighPriceRetry || isRetry).toString());
			if (!loader.isHighPriceRetry || isRetry) {
				loader.isHighPriceRetry = true;
				long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
				// The highest slot is built from config and marked with both high flags before
				// HighPriceBidRequestTask is posted at zero delay.
				UnionAdSlot slot = (new UnionAdSlot.Builder()).setSlotId(highestSlotId).setSlotType(AdTool.getAdTool().getAdxManager().getWfSlotType(highestSlotId)).setAdCount(1).build();
				slot.setHighSlot(true);
				slot.setHigh(true);
				loader.mainHandler.postDelayed(new HighPriceBidRequestTask(loader, slot, highestSlotId, isRetry), 0L);
			}
		}
	}

	/**
	 * Splits a reward waterfall into concurrent fetch tasks on the slot's thread pool. The request
	 * count comes from config and, when wfIsBf is false, is reduced to 1 if the reward or full
	 * screen cache is partly filled, if the count is 0 or less, or if a reward buff or valid full
	 * screen ads exist. An empty list sends nothing and calls no listener.
	 */
	static void requestWfRewardConcurrently(UnionAdLoader loader, List<So> wfList, UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener rewardListener, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullListener) {
		int requestCount = AdTool.getAdTool().getAdxManager().getWfReqCount(slot.getSlotId());
		if (!AdTool.getAdTool().getAdxManager().wfIsBf(slot.getSlotId())) {
			if (rewardBidCache.get(slot.getSlotId()) != null && rewardBidCache.get(slot.getSlotId()).size() < requestCount && rewardBidCache.get(slot.getSlotId()).size() > 0
					|| fullScreenWfCache.get(slot.getSlotId()) != null && fullScreenWfCache.get(slot.getSlotId()).size() < requestCount && fullScreenWfCache.get(slot.getSlotId()).size() > 0) {
				requestCount = 1;
			}

			if (requestCount <= 0) {
				requestCount = 1;
			}

			if (BiddingCacheManager.hasRewardBuff(slot.getSlotId()) || BiddingCacheManager.hasValidFullScreenAds(slot.getSlotId())) {
				requestCount = 1;
			}
		}

		AdTypeInfo info = buildAdTypeInfo(wfList);
		// Entries per task, rounded up. Example: 7 entries and 3 requests give ceil(2.33) = 3.
		int perRequestSize = (int) Math.ceil((double) wfList.size() / requestCount);
		if (info == null) {
			BLogger.d("UAD_LOG", "adTypeInfo1 == null");
		} else {
			slot.setWf_switch("1");
			String source = info.getSource();
			String unitId = info.getUnitId();
			slot.setWf_sort(info.getWf_sort() + "");
			slot.setValid_time(info.getValid_time());
			slot.setCpm(info.getCpm());
			// rpm is copied only for adx and ctest sources; Is_fs follows whether the first
			// entry's video ad type is "fs".
			if ("adx".equalsIgnoreCase(source) || "ctest".equalsIgnoreCase(source)) {
				slot.setRpm(info.getRpm());
			}

			slot.setUnitId(unitId);
			slot.setReq_count(requestCount);
			if ("fs".equalsIgnoreCase(info.getVideoAdType())) {
				slot.setIs_fs("1");
			} else {
				slot.setIs_fs("0");
			}

			// Only the first entry is reported before the tasks start.
			AdEventReporter.reportAdSlot(slot, source);
			BLogger.d("UAD_THIRD", slot.getSlotId() + "是否并发 requestCount=" + requestCount);
			ExecutorService threadPool = ExecutorServiceFactory.getThreadPool(slot.getSlotId());
			// CyclicBarrier runs CompletionCounterTask once requestCount parties have called await
			// on it; the tasks share the barrier, the two counters, the slot and the list.
			CyclicBarrier barrier = new CyclicBarrier(requestCount, new CompletionCounterTask(loader, slot, perRequestSize));
			barrier.reset();
			AtomicInteger startCount = new AtomicInteger(0);
			AtomicInteger finishCount = new AtomicInteger(0);

			for (int i = 0; i < requestCount; ++i) {
				threadPool.submit(new RewardFetchTask(loader, slot, wfList, startCount, finishCount, fullListener, rewardListener, barrier, threadPool), "");
			}
		}
	}

	/**
	 * Hands one picked banner to the listener and returns true, or returns false when
	 * AdCacheSelector has none. Both branches pick and report the same way; the caller passes a
	 * non-null listener.
	 */
	private static boolean showCachedBanner(UnionAdSlot slot, UnionBannerAd.UnionBannerAdListener listener) {
		UnionBannerAd ad;
		List<UnionBannerAd> list;
		if (BiddingCacheManager.hasValidBannerBidding(slot.getSlotId()) && listener != null) {
			ad = AdCacheSelector.pickBannerAd(slot.getSlotId());
			if (ad == null) {
				return false;
			}
			BLogger.e("UAD_BANNER_LOG", "最终展示banner广告 cpm= " + ad.getCpm() + " source=" + ad.getSource() + " wfSort=" + ad.getWfSort() + " wfSwitch=" + ad.getAdInfo().floorPrice + " unitId=" + ad.getAdInfo().unitId + " cacheTime=" + ad.getCacheTime());
			AdEventReporter.reportShow(ad.getAdInfo());
			list = new ArrayList<>();
		} else {
			ad = AdCacheSelector.pickBannerAd(slot.getSlotId());
			if (ad == null) {
				return false;
			}
			BLogger.e("UAD_BANNER_LOG", "最终展示banner广告 cpm= " + ad.getCpm() + " source=" + ad.getSource() + " wfSort=" + ad.getWfSort() + " wfSwitch=" + ad.getAdInfo().floorPrice + " unitId=" + ad.getAdInfo().unitId + " cacheTime=" + ad.getCacheTime());
			AdEventReporter.reportShow(ad.getAdInfo());
			list = new ArrayList<>();
		}
		list.add(ad);
		listener.onLoad(list);
		return true;
	}

	/**
	 * Starts one bidding feed request per bidding entry on a two-thread pool for the slot, after
	 * dropping unmarked bidding ads through removeUnmarkedFeedBidding. Each loaded batch goes into
	 * feedBidCache and is resorted; failures are only logged.
	 */
	private void preloadFeedBidding(final UnionAdSlot slot) {
		if (slot == null) {
			return;
		}
		final List<Bso> bsoList = AdTool.getAdTool().getAdxManager().getBsoList(slot.getSlotId());
		if (bsoList != null && bsoList.size() > 0 && bsoList != null && bsoList.size() > 0) {
			RewardCacheUtil.removeUnmarkedFeedBidding(slot.getSlotId());
			for (int i = 0; i < bsoList.size(); ++i) {
				final int index = i;
				ExecutorServiceFactory.getThreadPool(slot.getSlotId(), 2).submit(new Runnable() {
					@Override
					public final void run() {
						try {
							// Each task clones the slot because it overwrites wf switch, unit id
							// and valid time.
							final UnionAdSlot bidSlot = slot.clone();
							UnionFeedAd.UnionFeedAdListener listener = new UnionFeedAd.UnionFeedAdListener() {
								@Override
								public final void onError(int code, String message) {
									BLogger.d("UAD_FEED_LOG", "预加载缓存feed bid失败：" + code + " :" + message);
								}

								@Override
								public final void onLoad(List<UnionFeedAd> ads) {
									try {
										if (UnionAdLoader.feedBidCache.get(bidSlot.getSlotId()) != null) {
											UnionAdLoader.feedBidCache.get(bidSlot.getSlotId()).addAll(ads);
										} else {
											// The first batch's list object itself becomes the
											// cache list, and later batches are added to it.
											UnionAdLoader.feedBidCache.put(bidSlot.getSlotId(), ads);
										}

										Collections.sort(UnionAdLoader.feedBidCache.get(bidSlot.getSlotId()), new ComparatorSort());
										BLogger.d("UAD_FEED_LOG", "预加载feed bidding缓存成功，队列大小：" + UnionAdLoader.feedBidCache.get(bidSlot.getSlotId()).size());
									} catch (Exception e) {
									}
								}
							};
							bidSlot.setWf_switch("2");
							String source = bsoList.get(index).getId();
							bidSlot.setValid_time(bsoList.get(index).getVt());
							bidSlot.setUnitId(bsoList.get(index).getSi());
							bidSlot.setStartFetchTime(System.currentTimeMillis());
							UnionAdLoader.dispatchFeedAdFromCache(bidSlot, source, listener);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}

	/**
	 * Clears the video loading lock and always returns false.
	 */
	static boolean access$8400(UnionAdLoader loader) {
		loader.isLoading = false;
		return false;
	}

	/**
	 * Returns 2 when the slot's reward or full screen cache holds more than getCacheSize ads, or,
	 * when neither does, when its interaction cache does; otherwise 1. Example: cache size 2 and 3
	 * reward ads give 2.
	 */
	static int getCacheLevel(UnionAdSlot slot) {
		int level = 1;
		int cacheSize = AdTool.getAdTool().getAdxManager().getCacheSize(slot.getSlotId());
		if ((rewardBidCache.size() <= 0 || !rewardBidCache.containsKey(slot.getSlotId()) || rewardBidCache.get(slot.getSlotId()) == null || rewardBidCache.get(slot.getSlotId()).size() <= cacheSize) && (fullScreenWfCache.size() <= 0 || !fullScreenWfCache.containsKey(slot.getSlotId()) || fullScreenWfCache.get(slot.getSlotId()) == null || fullScreenWfCache.get(slot.getSlotId()).size() <= cacheSize)) {
			if (interactionAdCache.size() > 0 && interactionAdCache.containsKey(slot.getSlotId()) && interactionAdCache.get(slot.getSlotId()) != null && interactionAdCache.get(slot.getSlotId()).size() > cacheSize) {
				level = 2;
			}

			return level;
		}

		return 2;
	}

	/**
	 * Removing the pending timeout stops a stale 5000 ms runnable from clearing the lock while a
	 * later load is running.
	 */
	static void clearLoadingState(UnionAdLoader loader) {
		loader.isLoading = false;
		if (loader.mainHandler != null) {
			loader.mainHandler.removeCallbacks(loader.loadTimeoutRunnable);
		}
	}

	/**
	 * Delivers a banner from cache when possible, otherwise requests one with a BannerWaterfall.
	 * Waterfall slots try showCachedBanner. Other slots take the head of
	 * BannerPreloader.bannerCache when hasValidBannerBidding allows it. A null listener skips both
	 * cache paths.
	 */
	@Override
	public final void fetchBannerAd(UnionAdSlot slot, UnionBannerAd.UnionBannerAdListener listener) {
		if (slot == null) {
			BLogger.e("UAD_LOG", "Banner广告请求配置为空 ");
			if (listener != null) {
				listener.onError(-1, "Banner广告请求配置为空");
			}
		} else {
			List<So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
			boolean isWf;
			if (wfSoList != null && wfSoList.size() != 0 && !TextUtils.isEmpty(wfSoList.get(0).getSi())) {
				isWf = true;
			} else {
				isWf = false;
			}

			BLogger.e("UAD_LOG", "命中banner瀑布流isWf：" + String.valueOf(isWf));
			if (isWf) {
				boolean canShow = listener != null && showCachedBanner(slot, listener);
				BLogger.e("UAD_LOG", "使用瀑布流缓存加载信息流canShow： " + canShow);
				if (canShow) {
					return;
				}
			} else {
				if (BiddingCacheManager.hasValidBannerBidding(slot.getSlotId()) && listener != null) {
					BLogger.e("UAD_LOG", "使用非瀑布流banner缓存");
					UnionBannerAd cachedAd = BannerPreloader.bannerCache.get(slot.getSlotId()).remove(0);
					AdEventReporter.reportShow(cachedAd.getAdInfo());
					List<UnionBannerAd> cachedList = new ArrayList<>();
					cachedList.add(cachedAd);
					listener.onLoad(cachedList);
					return;
				}
			}

			// wf switch is "1" for waterfall slots and "0" otherwise; the source and unit id come
			// from config for the network request.
			String wfSwitch = "1";
			if (!isWf) {
				wfSwitch = "0";
			}

			slot.setWf_switch(wfSwitch);
			String source = AdTool.getAdTool().getAdxManager().chooseAdSource(slot.getSlotId());
			BLogger.d("UAD_LOG", "choose source=" + source);
			slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), source));
			BannerWaterfall waterfall = new BannerWaterfall(slot, listener);
			dispatchBannerAd(slot, source, listener, waterfall, false);
		}
	}

	/**
	 * Returns the maximum cached interaction cpm. A value below -1.0 also restarts the interaction
	 * preload for the last preloaded slot, if any; -1.0 itself does not.
	 */
	@Override
	public final double getHCpmFromCacheInsert(long slotId) {
		double cpm = BiddingCacheManager.getMaxCpmInteraction(slotId);
		if (cpm < -1.0D && this.lastInteractionSlot != null) {
			this.preloadInteractionAdWf(this.lastInteractionSlot);
		}

		return cpm;
	}

	/**
	 * Returns the best cached reward cpm. A value below -1.0 also starts an auto preload for this
	 * slot, which is skipped when preloading is manual.
	 */
	@Override
	public final double getHCpmFromCacheReward(long slotId) {
		double cpm = BiddingCacheManager.getBestCpm(slotId);
		if (cpm < -1.0D) {
			List<Long> slotIds = new ArrayList<>();
			slotIds.add(slotId);
			this.preLoadWfVideoAd(0L, slotIds, true);
		}

		return cpm;
	}

	/**
	 * A feed ad counts as ready when its best cached cpm, times the configured multiple, reaches
	 * the best reward cpm, with the average non-reward cpm used when no reward cpm is above 0.
	 * Example: feed 10, multiple 1.2 and reward 11 give 12 ≥ 11, so the result is true. Every call
	 * reports a feed_ready event, and a false result also sends feed loss notifications and drops
	 * unmarked feed bidding ads.
	 */
	@Override
	public final boolean isReady(long slotId) {
		double avgCpm = AdTool.getAdTool().getAdxManager().getNoRwdCacheCpm(slotId);
		double feedRewardMultiple = AdTool.getAdTool().getAdxManager().getFeedRewardMultiple(slotId);
		double rwdMaxCpm = BiddingCacheManager.getMaxCpmAllSlots();
		double highestFeedCpm = BiddingCacheManager.getMaxCpm(slotId);
		BLogger.d("UAD_FEED_LOG_DWF", slotId + " isReady avg:" + avgCpm + " feedRewardMultiple:" + feedRewardMultiple + " rwdMaxCpm:" + rwdMaxCpm + " highestFeedCpm:" + highestFeedCpm);
		if (rwdMaxCpm <= 0) {
			rwdMaxCpm = avgCpm;
		}

		boolean ready;
		if (highestFeedCpm > 0 && feedRewardMultiple * highestFeedCpm >= rwdMaxCpm) {
			ready = true;
		} else {
			ready = false;
		}
		Map<String, String> map = new HashMap<>();
		map.put("slot_id", String.valueOf(slotId));
		map.put("highestFeedCpm", String.valueOf(highestFeedCpm));
		map.put("rwdMaxCpm", String.valueOf(rwdMaxCpm));
		map.put("avg", String.valueOf(avgCpm));
		map.put("isReady", String.valueOf(ready));
		ReportHandler.onEvent("feed_ready", map);
		if (ready) {
			return true;
		}
		BLogger.d("UAD_FEED_LOG_DWF", slotId + " isReady 竞败上报");
		AdCacheSelector.sendFeedLossNotifications(slotId);
		RewardCacheUtil.removeUnmarkedFeedBidding(slotId);
		return false;
	}

	/**
	 * Returns the head of the banner cache at once, or null when it is empty. When fewer than 2
	 * remain after the removal, it also starts a refill. Example: 2 cached ads leave 1 after the
	 * removal, so a refill is sent.
	 */
	@Override
	public final UnionBannerAd loadBannerAd(UnionAdSlot slot) {
		UnionBannerAd ad = null;

		if (slot == null) {
			BLogger.e("UAD_LOG", "banner广告请求配置为空 ");
			return null;
		}

		if (!BannerPreloader.bannerCache.containsKey(slot.getSlotId())) {
			BannerPreloader.bannerCache.put(slot.getSlotId(), new ArrayList<>());
		}

		if (BannerPreloader.bannerCache.containsKey(slot.getSlotId())) {
			// The listener appends to this same list object held in bannerCache, so the refill
			// lands in the cache.
			final List<UnionBannerAd> cached = BannerPreloader.bannerCache.get(slot.getSlotId());
			if (cached != null && cached.size() > 0) {
				ad = cached.remove(0);
				BLogger.d("UAD_LOG", "广告位 " + slot.getSlotId() + " 缓存剩余 " + cached.size());
			}

			if (cached.size() < 2) {
				UnionBannerAd.UnionBannerAdListener listener = new UnionBannerAd.UnionBannerAdListener() {
					@Override
					public final void onError(int code, String message) {
						BLogger.e("UAD_LOG", "缓存banner广告失败 " + code + " : " + message);
					}

					@Override
					public final void onLoad(List<UnionBannerAd> ads) {
						if (cached != null) {
							cached.addAll(ads);
							BLogger.e("UAD_LOG", "缓存banner广告成功 size = " + cached.size());
						}
					}
				};
				if (slot == null) {
					BLogger.e("UAD_LOG", "Banner广告请求配置为空 ");
					listener.onError(-1, "Banner广告请求配置为空");
				} else {
					slot.setWf_switch("0");
					String source = AdTool.getAdTool().getAdxManager().chooseAdSource(slot.getSlotId());
					BLogger.d("UAD_LOG", "choose source=" + source);
					slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), source));
					// The refill uses wf switch "0" and isPreload true.
					dispatchBannerAd(slot, source, listener, new BannerWaterfall(slot, listener), true);
				}
			}
		}

		return ad;
	}

	/**
	 * Serves a draw video list from drawVideoCache for waterfall slots with a slot buff, otherwise
	 * requests one through DrawVideoStrategy. The cached path forces the ad count to 1, so one ad
	 * is handed out when the cache holds more and all of them otherwise. Example: 3 cached ads
	 * give 1 and leave 2.
	 */
	@Override
	public final void loadDrawVideoAd(UnionAdSlot slot, UnionDrawVideoAd.UnionDrawVideoAdListener listener) {
		if (slot == null) {
			BLogger.e("UAD_LOG", "draw广告请求配置为空 ");
			if (listener != null) {
				listener.onError(-1, "draw广告请求配置为空");
			}
		} else {
			List<So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
			boolean isWf;
			if (wfSoList != null && wfSoList.size() != 0 && !TextUtils.isEmpty(wfSoList.get(0).getSi())) {
				isWf = true;
			} else {
				isWf = false;
			}

			BLogger.e("UAD_LOG", "命中draw瀑布流isWf：" + String.valueOf(isWf));
			if (isWf) {
				boolean canShow;
				if (BiddingCacheManager.hasSlotBuff(slot) && listener != null) {
					// The slot takes cache time, sort and cpm from the cache head before any ad is
					// removed, and that head is the one reported as shown.
					BLogger.e("UAD_LOG", "读取瀑布流缓存插屏内容 cpm= " + drawVideoCache.get(slot.getSlotId()).get(0).getCpm() + "cacheTime=" + drawVideoCache.get(slot.getSlotId()).get(0).getCacheTime() + "wfSort=" + drawVideoCache.get(slot.getSlotId()).get(0).getWfSort() + "unitId=" + drawVideoCache.get(slot.getSlotId()).get(0).getAdInfo().unitId + "unitId=" + drawVideoCache.get(slot.getSlotId()).get(0).getAdInfo().source);
					slot.setCache_time(drawVideoCache.get(slot.getSlotId()).get(0).getCacheTime());
					slot.setWf_switch("1");
					slot.setWf_sort(drawVideoCache.get(slot.getSlotId()).get(0).getWfSort());
					slot.setCpm(drawVideoCache.get(slot.getSlotId()).get(0).getCpm());
					slot.setAdCount(1);
					BLogger.d("UAD_LOG", "ad_show_source=" + drawVideoCache.get(slot.getSlotId()).get(0).source());
					AdEventReporter.reportShow(drawVideoCache.get(slot.getSlotId()).get(0).getAdInfo());
					List<UnionDrawVideoAd> list = new ArrayList<>();
					if (slot.getAdCount() < drawVideoCache.get(slot.getSlotId()).size()) {
						for (int i = 0; i < slot.getAdCount(); ++i) {
							list.add(drawVideoCache.get(slot.getSlotId()).get(i));
						}
						for (int i = 0; i < slot.getAdCount(); ++i) {
							drawVideoCache.get(slot.getSlotId()).remove(0);
						}
					} else {
						list.addAll(drawVideoCache.get(slot.getSlotId()));
						drawVideoCache.get(slot.getSlotId()).clear();
					}

					// With the count forced to 1, this fails only when the cache was empty.
					if (list.size() >= slot.getAdCount()) {
						BLogger.d("UAD_LOG", "draw onLoad count=" + list.size());
						listener.onLoad(list);
						canShow = true;
					} else {
						BLogger.d("UAD_LOG", "draw 缓存个数=" + list.size() + "小于" + slot.getAdCount());
						canShow = false;
					}
				} else {
					canShow = false;
				}

				BLogger.e("UAD_LOG", "使用瀑布流缓存加载draw canShow： " + canShow);
				if (canShow) {
					return;
				}
			}

			String wfSwitch;
			if (isWf) {
				wfSwitch = "1";
			} else {
				wfSwitch = "0";
			}

			slot.setWf_switch(wfSwitch);
			DrawVideoStrategy strategy = new DrawVideoStrategy(slot, listener);
			String source = AdTool.getAdTool().getAdxManager().chooseAdSource(slot.getSlotId());
			slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), source));
			dispatchDrawVideoAd(slot, source, listener, strategy, false);
		}
	}

	/**
	 * Returns the head of feedAdCache at once, or null when the cache is empty or the slot is
	 * null. When fewer than 2 ads remain, it also requests more through FeedAdStrategy into the
	 * same list object.
	 */
	@Override
	public final UnionFeedAd loadFeedAd(UnionAdSlot slot) {
		UnionFeedAd ad = null;

		if (slot == null) {
			BLogger.e("UAD_FEED_LOG", "信息流广告请求配置为空 ");
		} else {
			if (!feedAdCache.containsKey(slot.getSlotId())) {
				feedAdCache.put(slot.getSlotId(), new ArrayList());
			}

			if (feedAdCache.containsKey(slot.getSlotId())) {
				final List<UnionFeedAd> cached = feedAdCache.get(slot.getSlotId());
				if (cached != null && cached.size() > 0) {
					ad = cached.remove(0);
					BLogger.d("UAD_FEED_LOG", "广告位 " + slot.getSlotId() + " 缓存剩余 " + cached.size());
				}

				if (cached.size() < 2) {
					UnionFeedAd.UnionFeedAdListener listener = new UnionFeedAd.UnionFeedAdListener() {
						@Override
						public final void onError(int code, String message) {
							BLogger.e("UAD_FEED_LOG", "缓存信息流广告失败 " + code + " : " + message);
						}

						@Override
						public final void onLoad(List<UnionFeedAd> ads) {
							if (cached != null) {
								cached.addAll(ads);
								BLogger.e("UAD_FEED_LOG", "缓存信息流广告成功 size = " + cached.size());
							}
						}
					};
					FeedAdStrategy strategy = new FeedAdStrategy(slot, listener);
					String source = AdTool.getAdTool().getAdxManager().chooseAdSource(slot.getSlotId());
					slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), source));
					BLogger.d("UAD_FEED_LOG", "loadFeedAd fetchFeedAd...");
					// isPreload is false, so this refill request is reported with reportAdSlot.
					dispatchFeedAd(slot, source, listener, strategy, false);
				}
			}
		}

		return ad;
	}

	/**
	 * For waterfall slots, hands out one ad picked by AdCacheSelector and drops unmarked feed
	 * bidding ads. Both branches pick the same way and differ only in logging and the listener
	 * check. Otherwise, or when nothing is picked, it requests a feed ad through FeedAdStrategy.
	 */
	@Override
	public final void loadFeedAdAsync(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener) {
		if (slot == null) {
			BLogger.e("UAD_FEED_LOG", "信息流广告请求配置为空");
			if (listener != null) {
				listener.onError(-1, "信息流广告请求配置为空");
			}
		} else {
			AdEventReporter.reportTouch(slot, false);

			List<So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
			boolean isWf;
			if (wfSoList != null && wfSoList.size() != 0 && !TextUtils.isEmpty(wfSoList.get(0).getSi())) {
				isWf = true;
			} else {
				isWf = false;
			}

			BLogger.e("UAD_FEED_LOG", "命中feed瀑布流isWf：" + String.valueOf(isWf));
			if (isWf) {
				boolean canShow = false;
				if (BiddingCacheManager.hasValidRewardAds(slot.getSlotId()) && listener != null) {
					UnionFeedAd ad = AdCacheSelector.pickFeedAd(slot.getSlotId());
					if (ad != null) {
						BLogger.d("UAD_FEED_LOG", "feedCache2最终展示feedWf cpm:" + ad.getAdInfo().cpm + " source:" + ad.getAdInfo().source + " wfSort:" + ad.getWfSort() + " unitId:" + ad.getAdInfo().unitId + " wfSwitch:" + ad.getAdInfo().floorPrice);
						List<UnionFeedAd> list = new ArrayList<>();
						list.add(ad);
						AdEventReporter.reportShow(ad.getAdInfo());
						listener.onLoad(list);
						RewardCacheUtil.removeUnmarkedFeedBidding(slot.getSlotId());
						canShow = true;
					}
				} else {
					UnionFeedAd ad = AdCacheSelector.pickFeedAd(slot.getSlotId());
					if (ad != null) {
						BLogger.e("UAD_FEED_LOG", "feedCache2 最终展示feedBid cpm= " + ad.getCpm() + " source=" + ad.getSource() + " wfSort=" + ad.getWfSort() + " wfSwitch=" + ad.getAdInfo().floorPrice + " unitId=" + ad.getAdInfo().unitId);
						AdEventReporter.reportShow(ad.getAdInfo());
						List<UnionFeedAd> list = new ArrayList<>();
						list.add(ad);
						listener.onLoad(list);
						RewardCacheUtil.removeUnmarkedFeedBidding(slot.getSlotId());
						canShow = true;
					}
				}

				BLogger.d("UAD_FEED_LOG", "feed使用瀑布流缓存加载信息流canShow： " + canShow);
				if (canShow) {
					return;
				}
			}

			String wfSwitch;
			if (isWf) {
				wfSwitch = "1";
			} else {
				wfSwitch = "0";
			}

			slot.setWf_switch(wfSwitch);
			FeedAdStrategy strategy = new FeedAdStrategy(slot, listener);
			String source = AdTool.getAdTool().getAdxManager().chooseAdSource(slot.getSlotId());
			slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), source));
			BLogger.d("UAD_FEED_LOG", "信息流loadFeedAdAsync fetchFeedAd chooseAdSource:" + source);
			dispatchFeedAd(slot, source, listener, strategy, false);
		}
	}

	/**
	 * Shows the best cached full screen ad after purging invalid ones, with the
	 * DuplicateCreativeChecker candidate passed to the picker. Otherwise it requests a full screen
	 * ad through RewardVideoWaterfall and AdFetchDispatcher.fetchSplashBySource with Is_fs "1".
	 */
	@Override
	public final void loadFullScreenVideoAd(UnionAdSlot slot, final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener) {
		if (slot == null) {
			BLogger.e("UAD_LOG", "全屏视频广告请求配置为空 ");
			if (listener != null) {
				listener.onError(-1, "全屏视频广告请求配置为空");
			}
		} else {
			AdEventReporter.reportTouch(slot, this.isLoading);
			BiddingCacheManager.purgeInvalidSlotAds(slot);
			boolean shown = false;
			Map<String, UnionFullScreenVideoAd> adMap = AdCacheSelector.pickFullScreenVideoAd(slot.getSlotId(), DuplicateCreativeChecker.pickFullScreenAd(slot.getSlotId()));
			if (adMap.get(AdCacheSelector.winKey) != null) {
				DuplicateCreativeChecker.fillFullScreenSlot(slot, adMap, listener);
				shown = true;
			}

			if (shown) {
				rewardAdList.clear();
				BLogger.e("UAD_LOG", "使用瀑布流缓存加载成功 ");
			} else {
				AdTypeInfo info = chooseAdTypeInfo(slot.getSlotId());
				slot.setWf_switch("0");
				String source = info.getSource();
				String unitId = info.getUnitId();
				slot.setCpm(info.getCpm());
				slot.setWf_sort(info.getWf_sort() + "");
				slot.setValid_time(info.getValid_time());
				slot.setSlotType(info.getSt());
				slot.setScreenType(info.getScreenType());
				slot.setUnitId(unitId);
				slot.setIs_fs("1");
				AdEventReporter.reportAdSlot(slot, source);
				// rewardOnly false and the full screen listener mark this request as a full screen
				// load for AdFetchDispatcher.
				AdLoadRequest.RewardVideoRequestBuilder builder = new AdLoadRequest.RewardVideoRequestBuilder();
				builder.fullScreenListener = listener;
				builder.rewardOnly = false;
				final AdLoadRequest request = builder.build();
				request.waterfallCallback = new RewardVideoWaterfall(slot, request, info.getSource());
				AdFetchDispatcher.fetchSplashBySource(slot, request, info);
			}
		}
	}

	/**
	 * Serves an interaction ad picked from cache for waterfall slots, otherwise requests one
	 * through InteractionWaterfall using the source and slot type from chooseAdTypeInfo.
	 */
	@Override
	public final void loadInteractionExpressAdAsync(UnionAdSlot slot, final UnionInteractionAd.UnionInteractionAdListener listener) {
		if (slot == null) {
			BLogger.e("UAD_LOG", "插屏广告请求配置为空 ");
			if (listener != null) {
				listener.onError(-1, "插屏广告请求配置为空");
			}
		} else {
			List<So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
			boolean isWf;
			if (wfSoList != null && wfSoList.size() != 0 && !TextUtils.isEmpty(wfSoList.get(0).getSi())) {
				isWf = true;
			} else {
				isWf = false;
			}
			BLogger.e("UAD_LOG", "命中信插屏瀑布流isWf：" + String.valueOf(isWf));
			if (isWf) {
				boolean canShow = false;
				if (BiddingCacheManager.hasValidInteractionAdCache(slot.getSlotId()) && listener != null) {
					// The slot's cache time, sort and cpm are copied from the interactionAdCache
					// head before pickInteractionAd chooses the ad that is actually handed out.
					BLogger.e("UAD_LOG", "读取瀑布流缓存插屏内容 cpm= " + interactionAdCache.get(slot.getSlotId()).get(0).getCpm() + "cacheTime=" + interactionAdCache.get(slot.getSlotId()).get(0).getCacheTime() + "wfSort=" + interactionAdCache.get(slot.getSlotId()).get(0).getWfSort());
					slot.setCache_time(interactionAdCache.get(slot.getSlotId()).get(0).getCacheTime());
					slot.setWf_switch("1");
					slot.setWf_sort(interactionAdCache.get(slot.getSlotId()).get(0).getWfSort());
					slot.setCpm(interactionAdCache.get(slot.getSlotId()).get(0).getCpm());
					BLogger.d("UAD_LOG", "ad_show_source=" + interactionAdCache.get(slot.getSlotId()).get(0).source());
					UnionInteractionAd ad = AdCacheSelector.pickInteractionAd(slot.getSlotId());
					if (ad != null) {
						AdEventReporter.reportShow(ad.getAdInfo());
						List<UnionInteractionAd> list = new ArrayList<>();
						list.add(ad);
						listener.onLoad(list);
						canShow = true;
					}
				} else {
					UnionInteractionAd ad = AdCacheSelector.pickInteractionAd(slot.getSlotId());
					if (ad != null) {
						AdEventReporter.reportShow(ad.getAdInfo());
						List<UnionInteractionAd> list = new ArrayList<>();
						list.add(ad);
						listener.onLoad(list);
						canShow = true;
					}
				}

				BLogger.e("UAD_LOG", "使用瀑布流缓存加载插屏canShow： " + canShow);
				if (canShow) {
					return;
				}
			}

			String wfSwitch;
			if (isWf) {
				wfSwitch = "1";
			} else {
				wfSwitch = "0";
			}

			slot.setWf_switch(wfSwitch);
			InteractionWaterfall waterfall = new InteractionWaterfall(slot, listener);
			AdTypeInfo info = chooseAdTypeInfo(slot.getSlotId());
			slot.setUnitId(info.getUnitId());
			slot.setSlotType(info.getSt());
			AdEventReporter.reportAdSlot(slot, info.getSource());
			dispatchInteractionAd(slot, info.getSource(), listener, waterfall, false);
		}
	}

	/**
	 * Loads a reward video directly with no cache lookup. Liquid-only slots go straight to
	 * AdxAdLoader. Other slots copy the chosen config into the slot and fetch by source, with the
	 * RewardVideoLoader acting as the waterfall callback.
	 */
	@Override
	public final void loadRewardVideoAd(UnionAdSlot slot, UnionRewardVideoAd.UnionRewardVideoAdListener listener) {
		if (slot == null) {
			BLogger.e("UAD_LOG", "激励视频广告请求配置为空 ");
			if (listener != null) {
				listener.onError(-1, "激励视频广告请求配置为空");
			}
		} else {
			if (slot.isUseLiquidOnly()) {
				AdxAdLoader.loadRewardVideoAd(slot, "adx", listener, null, false);
			} else {
				AdTypeInfo info = chooseAdTypeInfo(slot.getSlotId());
				slot.setWf_switch("0");
				String source = info.getSource();
				String unitId = info.getUnitId();
				String placementId = info.getPlacementId();
				slot.setCpm(info.getCpm());
				slot.setWf_sort(info.getWf_sort() + "");
				slot.setValid_time(info.getValid_time());
				slot.setSlotType(info.getSt());
				slot.setScreenType(info.getScreenType());
				slot.setUnitId(unitId);
				slot.setPlacementId(placementId);
				AdEventReporter.reportAdSlot(slot, source);
				AdLoadRequest.RewardVideoRequestBuilder builder = new AdLoadRequest.RewardVideoRequestBuilder();
				builder.rewardListener = listener;
				AdLoadRequest baseRequest = builder.build();
				// The loader is built on baseRequest, which carries only the listener, and the
				// request it serves is created afterwards with the same loader.
				RewardVideoLoader videoLoader = new RewardVideoLoader(slot, baseRequest, info.getSource());
				AdLoadRequest request = AdLoadRequest.create(false, listener, null, videoLoader, null);
				request.waterfallCallback = videoLoader;
				AdFetchDispatcher.fetchBySource(slot, request, info);
			}
		}
	}

	/**
	 * Hands out a cached splash ad for waterfall slots when waterfall is enabled. Otherwise slots
	 * with bidding entries and an id divisible by 10 load all sources concurrently, and the rest
	 * take the sequential path through SplashWaterfall. Example: slot 1230 loads concurrently,
	 * slot 1231 sequentially.
	 */
	@Override
	public final void loadSplashAd(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, long timeout) {
		if (slot == null) {
			BLogger.e("UAD_LOG", "开屏广告请求配置为空");
			if (listener != null) {
				listener.onError(-1, "开屏广告请求配置为空");
			}
		} else {
			boolean waterfullEnable = AdTool.getAdTool().getAdxManager().isWaterfullEnable();
			BLogger.d("UAD_LOG", "isWaterfullEnable 瀑布流开关：" + String.valueOf(waterfullEnable));
			boolean isWf = false;
			if (waterfullEnable) {
				List<So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
				if (wfSoList != null && wfSoList.size() != 0 && !TextUtils.isEmpty(wfSoList.get(0).getSi())) {
					isWf = true;
				} else {
					isWf = false;
				}

				boolean shown = false;
				if (isWf) {
					UnionSplashAd ad = AdCacheSelector.pickSplashAd(slot.getSlotId(), false);
					if (ad != null) {
						BLogger.d("UAD_LOG", "ad_show_source=" + ad.source());
						listener.onLoad(ad);
						shown = true;
					}

					if (shown) {
						BLogger.e("UAD_LOG", "使用开屏瀑布流缓存加载成功 ");
						return;
					}
				}
			}

			// wf switch is "1" only when waterfall is enabled and the slot has a usable waterfall
			// config.
			String wfSwitch;
			if (isWf) {
				wfSwitch = "1";
			} else {
				wfSwitch = "0";
			}

			List<Bso> bsoList = AdTool.getAdTool().getAdxManager().getBsoList(slot.getSlotId());
			if (bsoList != null && bsoList.size() > 0 && slot.getSlotId() % 10L == 0L) {
				try {
					this.loadSplashConcurrently(slot, listener, timeout);
				} catch (Exception e) {
				}
			} else {
				AdTypeInfo info = chooseAdTypeInfo(slot.getSlotId());
				slot.setWf_switch(wfSwitch);
				String source = info.getSource();
				String unitId = info.getUnitId();
				slot.setCpm(info.getCpm());
				slot.setWf_sort(info.getWf_sort() + "");
				slot.setValid_time(info.getValid_time());
				slot.setSlotType(info.getSt());
				slot.setScreenType(info.getScreenType());
				slot.setUnitId(unitId);
				AdEventReporter.reportAdSlot(slot, source);
				SplashWaterfall waterfall = new SplashWaterfall(slot, listener, timeout);
				dispatchSplashAd(slot, info, listener, waterfall, false, timeout);
			}
		}
	}

	@Override
	public final void loadUnionVideoAd(UnionAdSlot slot, final UnionRewardVideoAd.UnionRewardVideoAdListener listener, final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullListener) {
		AdEventReporter.reportTouch(slot, this.isLoading);
		if (slot == null) {
			BLogger.e("UAD_LOG", "视频广告请求配置为空", true);
			if (listener != null) {
				listener.onError(-1, "视频广告请求配置为空");
			}

			if (fullListener != null) {
				fullListener.onError(-1, "视频广告请求配置为空");
			}
			return;
		}

		// The shared bidding loader's finish count restarts at 0 for each video request.
		BiddingAdLoader.getInstance().finishCount = 0;
		boolean waterfullEnable = AdTool.getAdTool().getAdxManager().isWaterfullEnable();
		BLogger.d("UAD_LOG", "isWaterfullEnable 瀑布流开关：" + String.valueOf(waterfullEnable));
		boolean isWf = false;
		if (waterfullEnable) {
			slot.setAd_online_staus(BiddingCacheManager.getBiddingStatus(slot.getSlotId()));
			BiddingCacheManager.purgeInvalidSlotAds(slot);
			boolean shown;
			// The cached path picks a reward winner and loser, with the DuplicateCreativeChecker
			// candidate passed to the picker. If the winner is present, the try block below
			// decides between it and a higher-priced full screen ad.
			Map<String, UnionRewardVideoAd> rewardMap = AdCacheSelector.pickRewardVideoAd(slot.getSlotId(), DuplicateCreativeChecker.pickRewardVideoAd(slot.getSlotId()));
			if (rewardMap.get(AdCacheSelector.winKey) != null) {
				try {
					UnionRewardVideoAd rewardAd = rewardMap.get(AdCacheSelector.winKey);
					UnionRewardVideoAd lossAd = rewardMap.get(AdCacheSelector.lossKey);
					long fullBiddingSlotId = AdTool.getAdTool().getAdxManager().getFullBiddingSlotId();
					boolean fullShown = false;
					if (fullBiddingSlotId > 0L) {
						// Pick the best cached full screen ad among the full, feed and splash bidding slots
						Map<String, UnionFullScreenVideoAd> fullMap = AdCacheSelector.pickFullScreenVideoAd(fullBiddingSlotId, DuplicateCreativeChecker.pickFullScreenAd(fullBiddingSlotId));
						UnionFullScreenVideoAd fullAd = fullMap.get(AdCacheSelector.winKey);
						long feedBiddingSlotId = AdTool.getAdTool().getAdxManager().getFeedBiddingSlotId();
						boolean useFeed = false;
						if (feedBiddingSlotId > 0L) {
							Map<String, UnionFullScreenVideoAd> feedMap = AdCacheSelector.pickFullScreenVideoAd(feedBiddingSlotId, DuplicateCreativeChecker.pickFullScreenAd(feedBiddingSlotId));
							UnionFullScreenVideoAd feedAd = feedMap.get(AdCacheSelector.winKey);
							// A feed bidding ad replaces the full bidding ad when its cpm is
							// higher, or when there is no full bidding ad; the splash check below
							// does the same against whichever ad is kept.
							if (feedAd != null && feedAd.getAdInfo() != null && fullAd != null && fullAd.getAdInfo() != null && Double.parseDouble(feedAd.getAdInfo().cpm) > Double.parseDouble(fullAd.getAdInfo().cpm)) {
								fullAd = feedAd;
								fullMap = feedMap;
								useFeed = true;
							}

							if (fullAd == null && feedAd != null) {
								fullAd = feedAd;
								fullMap = feedMap;
								useFeed = true;
							}
						}

						long splashBiddingSlotId = AdTool.getAdTool().getAdxManager().getSplashBiddingSlotId();
						boolean useSplash = false;
						if (splashBiddingSlotId > 0L) {
							Map<String, UnionFullScreenVideoAd> splashMap = AdCacheSelector.pickFullScreenVideoAd(splashBiddingSlotId, DuplicateCreativeChecker.pickFullScreenAd(splashBiddingSlotId));
							UnionFullScreenVideoAd splashAd = splashMap.get(AdCacheSelector.winKey);
							if (splashAd != null && splashAd.getAdInfo() != null && fullAd != null && fullAd.getAdInfo() != null && Double.parseDouble(splashAd.getAdInfo().cpm) > Double.parseDouble(fullAd.getAdInfo().cpm)) {
								fullAd = splashAd;
								fullMap = splashMap;
								useFeed = false;
								useSplash = true;
							}

							if (fullAd == null && splashAd != null) {
								fullAd = splashAd;
								fullMap = splashMap;
								useFeed = false;
								useSplash = true;
							}
						}

						// Show the full screen ad instead of the reward ad when it pays more
						if (fullAd != null && rewardAd != null && fullAd.getAdInfo() != null && rewardAd.getAdInfo() != null && Double.parseDouble(fullAd.getAdInfo().cpm) > Double.parseDouble(rewardAd.getAdInfo().cpm)) {
							// progress stores how much more the full screen ad pays. Example: full
							// 15 and reward 12 give 3.0. expireTime keeps the requested slot id
							// before the slot is moved to the winning full screen slot.
							fullAd.getAdInfo().progress = Double.parseDouble(fullAd.getAdInfo().cpm) - Double.parseDouble(rewardAd.getAdInfo().cpm);
							fullAd.getAdInfo().looping = true;
							BLogger.d("UAD_FULL_LOG", "mix show full loss cpm=" + fullAd.getAdInfo().progress);
							BLogger.d("UAD_FULL_LOG", "mix full cpm=" + fullAd.getAdInfo().cpm + "mix reward cpm=" + rewardAd.getAdInfo().cpm);
							fullAd.getAdInfo().expireTime = slot.getSlotId();
							if (useFeed) {
								slot.setSlotId(feedBiddingSlotId);
							} else if (useSplash) {
								slot.setSlotId(splashBiddingSlotId);
							} else {
								slot.setSlotId(fullBiddingSlotId);
							}

							DuplicateCreativeChecker.fillFullScreenSlot(slot, fullMap, fullListener);
							fullShown = true;
						}
					}

					if (!fullShown) {
						// && binds tighter than ||, so a win notice goes out for wf switch "2", or
						// for "1" only when the source is noah. It is sent for the head of
						// rewardWfCache through the adapter matching that head's source.
						if ("2".equals(rewardAd.getAdInfo().floorPrice) || "1".equals(rewardAd.getAdInfo().floorPrice) && "noah".equalsIgnoreCase(rewardAd.getAdInfo().source)) {
							long slotId = slot.getSlotId();
							try {
								rewardWfCache.get(slotId).get(0).getAdInfo().rank = BiddingCacheManager.FLAG_UNCACHED;
								if ("gdt".equals(rewardWfCache.get(slotId).get(0).getAdInfo().source)) {
									GdtAdHelper.sendWinNotification(slotId, rewardWfCache.get(slotId).get(0), lossAd);
								} else if ("tt".equals(rewardWfCache.get(slotId).get(0).getAdInfo().source)) {
									TtAdLoader.sendWinNotification(slotId, rewardWfCache.get(slotId).get(0), lossAd);
								} else if ("ks".equals(rewardWfCache.get(slotId).get(0).getAdInfo().source)) {
									KsAdAdapter.sendWinNotification(slotId, rewardWfCache.get(slotId).get(0), lossAd);
								} else if ("ssp".equals(rewardWfCache.get(slotId).get(0).getAdInfo().source)) {
									SspAdManager.sendWinNotification(slotId, rewardWfCache.get(slotId).get(0), lossAd);
								} else if ("op".equals(rewardWfCache.get(slotId).get(0).getAdInfo().source)) {
									OppoAdManager.sendWinNotification(slotId, rewardWfCache.get(slotId).get(0), lossAd);
								} else if ("noah".equals(rewardWfCache.get(slotId).get(0).getAdInfo().source)) {
									NoahAdManager.sendBiddingWin(slotId, rewardWfCache.get(slotId).get(0), lossAd);
								} else if ("smb".equals(rewardWfCache.get(slotId).get(0).getAdInfo().source)) {
									SigmobAdBridge.sendWinNotification(slotId, rewardWfCache.get(slotId).get(0), lossAd);
								}
							} catch (Exception e) {
							}
						}

						slot.setCache_time(rewardAd.getCacheTime());
						slot.setWf_switch(rewardAd.getAdInfo().floorPrice);
						slot.setWf_sort(rewardAd.getWfSort());
						slot.setCpm(rewardAd.getCpm());
						slot.setAdCount(1);
						BLogger.d("UAD_LOG", "ad_show_source=" + rewardAd.source());
						// Cache sizes and the force and watch-again flags are attached, and the
						// show is reported, only for sources other than adx and ctest.
						// bidCacheSize takes the other-ad slot's size when that list has entries,
						// since it is written last.
						if (!"adx".equals(rewardAd.source()) && !"ctest".equals(rewardAd.source())) {
							if (rewardAd.getAdInfo() != null) {
								rewardAd.getAdInfo().hasVideo = slot.isIs_force();
								rewardAd.getAdInfo().status = slot.getAdWatchAgain();
								long slotId = slot.getSlotId();
								long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
								long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
								long otherAdSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
								if (highestRewardCache.containsKey(highestSlotId) && highestRewardCache.get(highestSlotId) != null && highestRewardCache.get(highestSlotId).size() > 0) {
									rewardAd.getAdInfo().highestCacheSize = highestRewardCache.get(highestSlotId).size();
								}
								if (rewardBidCache.containsKey(biddingSlotId) && rewardBidCache.get(biddingSlotId) != null && rewardBidCache.get(biddingSlotId).size() > 0) {
									rewardAd.getAdInfo().bidCacheSize = rewardBidCache.get(biddingSlotId).size();
								}
								if (rewardBidCache.containsKey(otherAdSlotId) && rewardBidCache.get(otherAdSlotId) != null && rewardBidCache.get(otherAdSlotId).size() > 0) {
									rewardAd.getAdInfo().bidCacheSize = rewardBidCache.get(otherAdSlotId).size();
								}
								if (rewardBidCache.containsKey(slotId) && rewardBidCache.get(slotId) != null && rewardBidCache.get(slotId).size() > 0) {
									rewardAd.getAdInfo().wfCacheSize = rewardBidCache.get(slotId).size();
								}
							}
							AdEventReporter.reportShow(rewardAd.getAdInfo());
						}
						listener.onLoad(rewardAd);
						RewardCacheUtil.consumeCachedAd(rewardAd);
					}
				} catch (Exception e) {
					// shown becomes true even when this block throws, so a failure here ends the
					// call without a network request.
					AdEventReporter.reportWfError("onBackRewardWindAd" + e.getMessage());
				}
				shown = true;
			} else {
				// With no reward winner, a cached full screen ad for the same slot is tried with
				// the same picker.
				Map<String, UnionFullScreenVideoAd> fullMap = AdCacheSelector.pickFullScreenVideoAd(slot.getSlotId(), DuplicateCreativeChecker.pickFullScreenAd(slot.getSlotId()));
				if (fullMap.get(AdCacheSelector.winKey) != null) {
					DuplicateCreativeChecker.fillFullScreenSlot(slot, fullMap, fullListener);
					shown = true;
				} else {
					shown = false;
				}
			}

			if (shown) {
				rewardAdList.clear();
				BLogger.e("UAD_LOG", "使用瀑布流缓存加载成功 ");
				this.preloadFeedDialogAd();
				return;
			}
			// Reaching here means waterfall is on but both caches came up empty, so the request
			// goes out as waterfall.
			isWf = true;
		}

		// A second uncached request while one is loading returns without calling either listener.
		if (this.isLoading) {
			return;
		}
		this.isLoading = true;
		AdTypeInfo info = chooseAdTypeInfo(slot.getSlotId());
		String wfSwitch = "1";
		if (!isWf) {
			wfSwitch = "0";
		}

		slot.setWf_switch(wfSwitch);
		String source = info.getSource();
		String unitId = info.getUnitId();
		String placementId = info.getPlacementId();
		slot.setCpm(info.getCpm());
		slot.setWf_sort(info.getWf_sort() + "");
		slot.setValid_time(info.getValid_time());
		slot.setSlotType(info.getSt());
		slot.setScreenType(info.getScreenType());
		slot.setUnitId(unitId);
		slot.setPlacementId(placementId);
		// The configured video ad type chooses the path. "fs" requests a full screen ad through
		// fetchSplashBySource with RewardVideoWaterfall. Anything else requests a reward video
		// through fetchBySource with RewardVideoLoader. Both wrappers clear the lock before
		// forwarding the result.
		if ("fs".equalsIgnoreCase(info.getVideoAdType())) {
			slot.setIs_fs("1");
			AdEventReporter.reportAdSlot(slot, source);
			BLogger.e("UAD_FULL_LOG", "请求全屏视频 ");
			final AdLoadRequest request = AdLoadRequest.create(false, null, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
				@Override
				public final void onError(int code, String message) {
					UnionAdLoader.clearLoadingState(UnionAdLoader.this);
					if (fullListener != null) {
						fullListener.onError(code, message);
					}
				}

				@Override
				public final void onLoad(UnionFullScreenVideoAd ad) {
					UnionAdLoader.clearLoadingState(UnionAdLoader.this);
					if (fullListener != null) {
						fullListener.onLoad(ad);
					}
				}
			}, null, "");
			request.waterfallCallback = new RewardVideoWaterfall(slot, request, info.getSource());
			AdFetchDispatcher.fetchSplashBySource(slot, request, info);
		} else {
			slot.setIs_fs("0");
			AdEventReporter.reportAdSlot(slot, source);
			BLogger.e("UAD_LOG", "请求激励视频 ");
			final AdLoadRequest request = AdLoadRequest.create(false, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
				@Override
				public final void onError(int code, String message) {
					UnionAdLoader.clearLoadingState(UnionAdLoader.this);
					if (listener != null) {
						listener.onError(code, message);
					}
				}

				@Override
				public final void onLoad(UnionRewardVideoAd ad) {
					UnionAdLoader.clearLoadingState(UnionAdLoader.this);
					if (listener != null) {
						listener.onLoad(ad);
					}
				}
			}, null, null, null);
			request.waterfallCallback = new RewardVideoLoader(slot, request, info.getSource());
			AdFetchDispatcher.fetchBySource(slot, request, info);
		}

		// If neither listener is called within 5000 ms, the lock is released so later requests can
		// load.
		this.mainHandler.postDelayed(this.loadTimeoutRunnable, 5000L);
		this.preloadFeedDialogAd();
	}

	/**
	 * Resets all reward preload state, then posts the bidding, other-ad and waterfall rounds on
	 * the main handler after the delay. Auto calls are ignored when the SDK preloads manually, and
	 * a negative delay is treated as 0.
	 */
	@Override
	public final void preLoadWfVideoAd(long delay, final List<Long> slotIds, boolean isAuto) {
		if (delay < 0L) {
			delay = 0L;
		}

		if (AdUnionTool.getAdTool().isPreloadByManual() && isAuto) {
			return;
		}

		try {
			List<Long> resetIds;
			if (slotIds != null && slotIds.size() != 0) {
				resetIds = slotIds;
			} else {
				resetIds = AdTool.getAdTool().getAdxManager().getSlotIdBuff();
			}

			// The buffered slots restart at count 0. The bidding and other-ad slots restart at -1
			// so their first round runs at count 0 after the increment.
			this.isHighPriceRetry = false;
			this.isOtherRewardPreloading = false;
			rewardAdList.clear();
			if (resetIds != null && resetIds.size() > 0) {
				for (int i = 0; i < resetIds.size(); ++i) {
					retryCounts.put(resetIds.get(i), 0);
					isRequesting.put(resetIds.get(i), false);
				}
			}

			long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
			retryCounts.put(biddingSlotId, -1);
			isRequesting.put(biddingSlotId, false);
			long otherAdSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
			retryCounts.put(otherAdSlotId, -1);
			isRequesting.put(otherAdSlotId, false);
			MultiTargetLoader.fetching = false;
			// Thread pools for the slots are created before any round is submitted to them.
			ExecutorServiceFactory.createThreadPool(resetIds);
		} catch (Exception e) {
			BLogger.e("UAD_LOG", "resetStatus error ：" + e.getMessage());
		}

		List<Long> requestIds;
		if (slotIds == null || slotIds.size() == 0) {
			requestIds = AdTool.getAdTool().getAdxManager().getSlotIdBuff();
		} else {
			requestIds = slotIds;
		}

		if (requestIds != null && requestIds.size() != 0) {
			this.mainHandler.postDelayed(new BiddingRequestTask(this, requestIds), delay);
		}

		// The original slotIds are passed on, so a null or empty list makes preloadRewardSlots
		// fall back to the slot buffer as well.
		this.preloadRewardSlots(delay, slotIds);
		this.preloadOtherAdReward(delay, false);
		this.mainHandler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				boolean waterfullEnable = AdTool.getAdTool().getAdxManager().isWaterfullEnable();
				BLogger.d("UAD_WF_LOG", "isWaterfullEnable 瀑布流开关：" + String.valueOf(waterfullEnable));
				if (!waterfullEnable) {
					return;
				}
				List<Long> cacheIds;
				if (slotIds != null && slotIds.size() != 0) {
					cacheIds = slotIds;
				} else {
					cacheIds = AdTool.getAdTool().getAdxManager().getSlotIdBuff();
				}

				if (cacheIds != null && cacheIds.size() != 0) {
					BLogger.d("UAD_WF_LOG", "sidBuff 需要缓存的大小：" + cacheIds.size() + " sidBuff：" + cacheIds.toString());

					// Each slot gets a fresh UnionAdSlot with the configured waterfall slot type
					// and an ad count of 1. The cache level only chooses the log text here.
					for (int i = 0; i < cacheIds.size(); ++i) {
						final UnionAdSlot slot = (new UnionAdSlot.Builder()).setSlotId(cacheIds.get(i)).setSlotType(AdTool.getAdTool().getAdxManager().getWfSlotType(cacheIds.get(i))).setAdCount(1).build();
						String levelLog;
						if (getCacheLevel(slot) == 1) {
							levelLog = "继续缓存index";
						} else {
							levelLog = "继续缓存index-1";
						}

						BLogger.d("UAD_WF_LOG", levelLog);
						final List<So> wfSoList = WfListProvider.getFinalWfSoList(slot.getSlotId());
						if (wfSoList != null && wfSoList.size() != 0 && !TextUtils.isEmpty(wfSoList.get(0).getSi())) {
							CopyOnWriteArrayList<So> wfList = WfListProvider.handleWfMap(slot.getSlotId(), wfSoList);
							// The waterfall position restarts at 0 before the concurrent request
							// for the slot.
							UnionAdLoader.wfReqIndex.put(slot.getSlotId(), 0);
							UnionAdLoader.requestWfRewardConcurrently(UnionAdLoader.this, wfList, slot, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
								@Override
								public final void onError(int code, String message) {
									AdEventReporter.reportRealSlotUnion(slot);
									BLogger.e("UAD_WF_LOG", slot.getSlotId() + ":缓存激励视频失败: " + message);
									// On failure the retry check gets "-1", and a
									// FourthBidRequestTask is posted.
									UnionAdLoader.retryRewardCache(UnionAdLoader.this, slot.getSlotId(), "-1");
									UnionAdLoader.resetLoadingAfterTimeout(UnionAdLoader.this);
								}

								@Override
								public final void onLoad(UnionRewardVideoAd ad) {
									try {
										AdEventReporter.reportRealSlotUnion(slot);
										BLogger.e("UAD_WF_LOG", Thread.currentThread().getName() + " slotId=" + slot.getSlotId() + " 缓存激励视频成功 cpm=" + ad.getCpm() + " wfSort=" + ad.getWfSort() + " unitId=" + ad.getAdInfo().unitId);
										BLogger.d("UAD_WF_LOG", "瀑布流激励视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + UnionAdLoader.rewardBidCache.get(slot.getSlotId()).size());
										// On success the retry check gets the ad's sort, and the
										// ad's cpm may start the high price request.
										UnionAdLoader.retryRewardCache(UnionAdLoader.this, slot.getSlotId(), ad.getWfSort());
										UnionAdLoader.resetLoadingAfterTimeout(UnionAdLoader.this);
										UnionAdLoader.scheduleHighPriceRetry(UnionAdLoader.this, slot.getSlotId(), false, ad.getCpm());
									} catch (Exception e) {
										BLogger.e("UAD_WF_LOG", "激励视频缓存异常: " + e.getMessage());
									}
								}
							}, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
								@Override
								public final void onError(int code, String message) {
									BLogger.e("UAD_FULL_LOG", "缓存全屏视频失败: " + message);
									AdEventReporter.reportRealSlotUnion(slot);
									UnionAdLoader.retryRewardCache(UnionAdLoader.this, slot.getSlotId(), "-1");
									// The full bidding slot's own results do not post a
									// FourthBidRequestTask.
									if (AdTool.getAdTool().getAdxManager().getFullBiddingSlotId() != slot.getSlotId()) {
										UnionAdLoader.resetLoadingAfterTimeout(UnionAdLoader.this);
									}
								}

								@Override
								public final void onLoad(UnionFullScreenVideoAd ad) {
									try {
										BLogger.e("UAD_FULL_LOG", "缓存全屏视频成功 cpm=" + ad.getCpm());
										AdEventReporter.reportRealSlotUnion(slot);
										if (UnionAdLoader.fullScreenWfCache.containsKey(slot.getSlotId())) {
											UnionAdLoader.fullScreenWfCache.get(slot.getSlotId()).add(ad);
											Collections.sort(UnionAdLoader.fullScreenWfCache.get(slot.getSlotId()), new FullComparatorSort());
										} else {
											List<UnionFullScreenVideoAd> list = new ArrayList<>();
											list.add(ad);
											UnionAdLoader.fullScreenWfCache.put(slot.getSlotId(), list);
										}

										BLogger.d("UAD_FULL_LOG", "瀑布流全屏视频缓存广告位 " + slot.getSlotId() + " 缓存大小 " + UnionAdLoader.fullScreenWfCache.get(slot.getSlotId()).size());
										BLogger.d("UAD_FULL_LOG", "wfSoList.size= " + wfSoList.size());
										UnionAdLoader.retryRewardCache(UnionAdLoader.this, slot.getSlotId(), ad.getWfSort());
										if (AdTool.getAdTool().getAdxManager().getFullBiddingSlotId() != slot.getSlotId()) {
											UnionAdLoader.resetLoadingAfterTimeout(UnionAdLoader.this);
										}
									} catch (Exception e) {
										BLogger.e("UAD_FULL_LOG", "全屏视频缓存异常: " + e.getMessage());
									}
								}
							});
						}
					}
				}
			}
		}, delay);
	}

	/**
	 * Resets the slot's in-flight flag and round count to -1, then starts the bidding preload
	 * before the waterfall preload.
	 */
	@Override
	public final void preloadBannerWf(UnionAdSlot slot) {
		if (slot == null) {
			BLogger.e("UAD_BANNER_LOG", "banner瀑布流缓存slot为空");
		} else {
			isRequesting.put(slot.getSlotId(), false);
			retryCounts.put(slot.getSlotId(), -1);
			BLogger.d("UAD_BANNER_LOG", "开始预加载banner瀑布流");
			BannerPreloader.preloadBidding(slot);
			BannerPreloader.preloadBanner(slot);
		}
	}

	/**
	 * Preloads draw video ads for waterfall slots unless the cache already covers the requested
	 * count: at least adCount ads when the count is positive, or any ad when it is 0. The first
	 * entry is requested directly, and DrawVideoWaterfall gets the list after that entry is
	 * removed.
	 */
	@Override
	public final void preloadDrawAdWf(final UnionAdSlot slot) {
		if (slot == null) {
			BLogger.e("UAD_LOG", "draw瀑布流缓存slot为空");
		} else {
			List<So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
			boolean isWf;
			if (wfSoList != null && wfSoList.size() != 0 && !TextUtils.isEmpty(wfSoList.get(0).getSi())) {
				isWf = true;
			} else {
				isWf = false;
			}

			if (isWf) {
				if (drawVideoCache.containsKey(slot.getSlotId())) {
					List<UnionDrawVideoAd> cached = drawVideoCache.get(slot.getSlotId());
					if (cached != null && slot.getAdCount() > 0 && cached.size() >= slot.getAdCount()) {
						BLogger.d("UAD_LOG", "已存在draw瀑布流缓存1");
						return;
					}

					if (cached != null && cached.size() > 0 && slot.getAdCount() == 0) {
						BLogger.d("UAD_LOG", "已存在draw瀑布流缓存2");
						return;
					}
				}

				BLogger.d("UAD_LOG", "开始预加载draw瀑布流");
				List<So> wfList = new ArrayList<>();

				for (int i = 0; i < wfSoList.size(); ++i) {
					wfList.add(wfSoList.get(i));
				}

				BLogger.d("UAD_LOG", "draw wfList.size=" + wfList.size());
				if (!drawVideoCache.containsKey(slot.getSlotId())) {
					drawVideoCache.put(slot.getSlotId(), new ArrayList());
				}

				if (drawVideoCache.containsKey(slot.getSlotId())) {
					List<UnionDrawVideoAd> cached = drawVideoCache.get(slot.getSlotId());
					if (cached != null && (slot.getAdCount() > 0 && cached.size() >= slot.getAdCount() || slot.getAdCount() == 0 && cached.size() > 0)) {
						BLogger.d("UAD_LOG", "已存在draw瀑布流缓存3");
						return;
					}

					// Loaded ads are appended and resorted only while the slot's list exists;
					// failures are only logged.
					UnionDrawVideoAd.UnionDrawVideoAdListener listener = new UnionDrawVideoAd.UnionDrawVideoAdListener() {
						@Override
						public final void onError(int code, String message) {
							BLogger.e("UAD_LOG", "缓存插屏广告失败 " + code + " : " + message);
						}

						@Override
						public final void onLoad(List<UnionDrawVideoAd> ads) {
							if (UnionAdLoader.drawVideoCache.get(slot.getSlotId()) != null) {
								UnionAdLoader.drawVideoCache.get(slot.getSlotId()).addAll(ads);
								Collections.sort(UnionAdLoader.drawVideoCache.get(slot.getSlotId()), new ComparatorSort());
								BLogger.d("UAD_LOG", "缓存瀑布流draw广告成功 size = " + UnionAdLoader.drawVideoCache.get(slot.getSlotId()).size());
							}
						}
					};
					DrawVideoWaterfall waterfall = new DrawVideoWaterfall(slot, wfList, listener);
					AdTypeInfo info = buildAdTypeInfo(wfList);
					if (info == null) {
						return;
					}
					wfList.remove(0);
					slot.setWf_switch("1");
					String source = info.getSource();
					String unitId = info.getUnitId();
					slot.setCpm(info.getCpm());
					slot.setWf_sort(info.getWf_sort() + "");
					slot.setValid_time(info.getValid_time());
					slot.setUnitId(unitId);
					dispatchDrawVideoAd(slot, source, listener, waterfall, true);
				}
			}
		}
	}

	/**
	 * Starts the feed waterfall and bidding preload with reset guards. The feed dialog and feed
	 * bidding slots are skipped; the dialog slot is preloaded by preloadFeedDialogAd.
	 */
	@Override
	public final void preloadFeedWf(UnionAdSlot slot) {
		if (slot == null) {
			BLogger.e("UAD_FEED_LOG", "信息流瀑布流缓存slot为空");
		} else {
			long feedDialogSlotId = AdTool.getAdTool().getAdxManager().getFeedDialogSlotId();
			long feedBiddingSlotId = AdTool.getAdTool().getAdxManager().getFeedBiddingSlotId();
			if (feedDialogSlotId != slot.getSlotId() && feedBiddingSlotId != slot.getSlotId()) {
				isRequesting.put(slot.getSlotId(), false);
				retryCounts.put(slot.getSlotId(), -1);
				isFeedRequesting.put(slot.getSlotId(), false);
				BLogger.d("UAD_FEED_LOG", "开始预加载信息流瀑布流");
				AdEventReporter.reportAdSlot(slot, "");
				cacheFeedAd(slot);
				preloadFeedBidding(slot);
			}
		}
	}

	/**
	 * Remembers the slot, resets its round count to 0, then for waterfall slots starts one bidding
	 * task per bidding entry after pruning the bidding cache. The waterfall preload runs from a
	 * main-thread post.
	 */
	@Override
	public final void preloadInteractionAdWf(final UnionAdSlot slot) {
		if (slot == null) {
			BLogger.e("UAD_LOG", "插屏瀑布流缓存slot为空");
			return;
		}
		lastInteractionSlot = slot;
		long slotId = slot.getSlotId();
		BLogger.d("UAD_CP_LOG", "关闭插屏广告后重置标记位状态...");
		retryCounts.put(slotId, 0);
		isRequesting.put(slotId, false);

		final List<So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
		boolean isWf;
		if (wfSoList != null && wfSoList.size() != 0 && !TextUtils.isEmpty(wfSoList.get(0).getSi())) {
			isWf = true;
		} else {
			isWf = false;
		}

		if (isWf) {
			if (slot != null) {
				List<Bso> bsoList = AdTool.getAdTool().getAdxManager().getBsoList(slot.getSlotId());
				if (bsoList != null && bsoList.size() > 0 && bsoList != null && bsoList.size() > 0) {
					long bidSlotId = slot.getSlotId();
					try {
						if (interactionBidCache.containsKey(bidSlotId) && interactionBidCache.get(bidSlotId) != null && interactionBidCache.get(bidSlotId).size() > 0) {
							BLogger.d("UAD_CP_LOG", "InteractionAdCacheThree bid size：" + interactionBidCache.get(bidSlotId).size());

							// Keep only valid ads marked as top-N, drop the rest
							for (int i = interactionBidCache.get(bidSlotId).size() - 1; i >= 0; --i) {
								if (BiddingCacheManager.FLAG_CACHED == interactionBidCache.get(bidSlotId).get(i).getAdInfo().rank && interactionBidCache.get(bidSlotId).get(i).isValid()) {
									BLogger.d("UAD_CP_LOG", "InteractionAdCacheThree 保留前N标记source：" + interactionBidCache.get(bidSlotId).get(i).getAdInfo().source + " cpm:" + interactionBidCache.get(bidSlotId).get(i).getAdInfo().cpm + " flag:" + interactionBidCache.get(bidSlotId).get(i).getAdInfo().rank + " unitID:" + interactionBidCache.get(bidSlotId).get(i).getAdInfo().unitId + " isValid:" + interactionBidCache.get(bidSlotId).get(i).isValid());
								} else {
									BLogger.d("UAD_CP_LOG", "InteractionAdCacheThree 删除非标记source：" + interactionBidCache.get(bidSlotId).get(i).getAdInfo().source + " cpm:" + interactionBidCache.get(bidSlotId).get(i).getAdInfo().cpm + " unitID:" + interactionBidCache.get(bidSlotId).get(i).getAdInfo().unitId + " isValid:" + interactionBidCache.get(bidSlotId).get(i).isValid());
									interactionBidCache.get(bidSlotId).remove(i);
								}
							}

							BLogger.d("UAD_CP_LOG", "InteractionAdCacheThree 删掉未标记bidding广告位后,bid size=" + interactionBidCache.get(bidSlotId).size());
						}
					} catch (Exception e) {
						BLogger.e("UAD_CP_LOG", "InteractionAdCacheThree removeNCacheBiddingRewardAd Exception:" + e.getMessage());
					}

					for (int i = 0; i < bsoList.size(); ++i) {
						// Each bidding entry gets its own BiddingInteractionTask on the slot's
						// four-thread pool.
						ExecutorServiceFactory.getThreadPool(slot.getSlotId(), 4).submit(new BiddingInteractionTask(this, slot, bsoList, i));
					}
				}
			}

			BLogger.d("UAD_LOG", "开始预加载插屏瀑布流");
			this.mainHandler.post(new Runnable() {
				@Override
				public final void run() {
					// A non-negative end sort limits the list to the first end sort + 1 entries,
					// and a negative one keeps every entry. Example: end sort 2 takes entries 0, 1
					// and 2.
					int wfOffset = WfListProvider.getWfEndSort(slot.getSlotId());
					BLogger.d("UAD_LOG", "插屏wfOffset= " + wfOffset);
					final List<So> wfList = new ArrayList<>();
					int i = 0;
					if (wfOffset >= 0) {
						wfOffset++;
						for (; i < wfOffset; ++i) {
							if (wfOffset <= wfSoList.size() || i < wfSoList.size()) {
								wfList.add(wfSoList.get(i));
							}
						}
					} else {
						for (; i < wfSoList.size(); ++i) {
							wfList.add(wfSoList.get(i));
						}
					}

					BLogger.d("UAD_LOG", "插屏wfList.size=" + wfList.size());
					if (!UnionAdLoader.interactionAdCache.containsKey(slot.getSlotId())) {
						UnionAdLoader.interactionAdCache.put(slot.getSlotId(), new ArrayList());
					}

					// Both outcomes feed retryInteractionCache: "-1" after a failure, or the first
					// loaded ad's sort after a load.
					final UnionInteractionAd.UnionInteractionAdListener listener = new UnionInteractionAd.UnionInteractionAdListener() {
						@Override
						public final void onError(int code, String message) {
							BLogger.e("UAD_LOG", "缓存插屏广告失败 " + code + " : " + message);
							BLogger.d("UAD_CP_LOG", "插屏重试 预加载onError...");
							UnionAdLoader.retryInteractionCache(UnionAdLoader.this, slot.getSlotId(), "-1");
						}

						@Override
						public final void onLoad(List<UnionInteractionAd> ads) {
							if (ads != null && ads.get(0) != null && UnionAdLoader.interactionAdCache.get(slot.getSlotId()) != null) {
								for (int j = 0; j < ads.size(); ++j) {
									UnionAdLoader.interactionAdCache.get(slot.getSlotId()).add(ads.get(j));
								}

								Collections.sort(UnionAdLoader.interactionAdCache.get(slot.getSlotId()), new ComparatorSort());
								BLogger.d("UAD_LOG", "缓存瀑布流插屏广告成功 size = " + UnionAdLoader.interactionAdCache.get(slot.getSlotId()).size());
								BLogger.d("UAD_LOG", "缓存瀑布流插屏广告成功 当前cpm = " + UnionAdLoader.interactionAdCache.get(slot.getSlotId()).get(0).getCpm());
								BLogger.d("UAD_CP_LOG", "插屏重试 预加载onLoad...");
								UnionAdLoader.retryInteractionCache(UnionAdLoader.this, slot.getSlotId(), ads.get(0).getWfSort());
							}
						}
					};
					// The request runs on a pool thread with a cloned slot. The first entry is
					// requested directly, and InteractionLoader gets the rest of the list.
					ExecutorServiceFactory.getThreadPool(6).submit(new Runnable() {
						@Override
						public final void run() {
							try {
								UnionAdSlot wfSlot = slot.clone();
								AdTypeInfo info = buildAdTypeInfo(wfList);
								if (info == null) {
									return;
								}
								wfList.remove(0);
								wfSlot.setWf_switch("1");
								String source = info.getSource();
								String unitId = info.getUnitId();
								wfSlot.setCpm(info.getCpm());
								wfSlot.setWf_sort(info.getWf_sort() + "");
								wfSlot.setValid_time(info.getValid_time());
								wfSlot.setUnitId(unitId);
								wfSlot.setSlotType(info.getSt());
								AdEventReporter.reportAdSlot(wfSlot, source);
								InteractionLoader interactionLoader = new InteractionLoader(wfSlot, wfList, listener);
								UnionAdLoader.dispatchInteractionAdFromCache(wfSlot, source, listener, interactionLoader);
							} catch (Exception e) {
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Reports the slot, runs the splash waterfall preload unless the slot is the splash bidding
	 * slot, and always runs the bidding preload afterwards. The waterfall list is a copy, so
	 * removing its first entry leaves the config list intact.
	 */
	@Override
	public final void preloadSplashAdWf(UnionAdSlot slot, long timeout) {
		if (slot == null) {
			BLogger.e("UAD_LOG", "开屏瀑布流缓存slot为空");
			return;
		}
		AdEventReporter.reportAdSlot(slot, "");
		if (AdTool.getAdTool().getAdxManager().getSplashBiddingSlotId() != slot.getSlotId()) {
			List<So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slot.getSlotId());
			boolean isWf;
			if (wfSoList != null && wfSoList.size() != 0 && !TextUtils.isEmpty(wfSoList.get(0).getSi())) {
				isWf = true;
			} else {
				isWf = false;
			}

			if (isWf) {
				BLogger.d("UAD_SPLASH_LOG", "开始预加载开屏瀑布流");
				List<So> wfList = new ArrayList<>(wfSoList);
				BLogger.d("UAD_SPLASH_LOG", "开屏wfList.size=" + wfList.size());
				if (!splashWfCache.containsKey(slot.getSlotId())) {
					splashWfCache.put(slot.getSlotId(), new ArrayList());
				}

				SplashCacheListener listener = new SplashCacheListener(this, slot);
				SplashAdStrategy strategy = new SplashAdStrategy(slot, wfList, listener, timeout);
				AdTypeInfo info = buildAdTypeInfo(wfList);
				if (info != null) {
					wfList.remove(0);
					slot.setWf_switch("1");
					String unitId = info.getUnitId();
					slot.setCpm(info.getCpm());
					slot.setWf_sort(info.getWf_sort() + "");
					slot.setValid_time(info.getValid_time());
					slot.setUnitId(unitId);
					// isPreload is true; SplashCacheListener receives the result and
					// SplashAdStrategy handles the remaining entries.
					dispatchSplashAd(slot, info, listener, strategy, true, timeout);
				}
			}
		}
		this.loadSplashBidding(slot, timeout);
	}

	/**
	 * Forwards the event and its parameters unchanged to ReportHandler.
	 */
	@Override
	public final void reportEventBySDK(String event, HashMap<String, String> params) {
		ReportHandler.onEvent(event, params);
	}

	/**
	 * Runs one feed waterfall round on a clone of the slot. The round's listener calls this method
	 * again with that clone, so rounds continue until the retry count or an in-flight guard stops
	 * them. Example: starting from -1 with a retry count of 2, rounds run at 0, 1 and 2.
	 */
	public final void cacheFeedAd(UnionAdSlot slot) {
		try {
			final UnionAdSlot wfSlot = slot.clone();
			final long slotId = wfSlot.getSlotId();
			List<So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slotId);
			boolean isWfReq;
			if (wfSoList != null && wfSoList.size() != 0 && !TextUtils.isEmpty(wfSoList.get(0).getSi())) {
				isWfReq = true;
			} else {
				isWfReq = false;
			}
			int retried;
			if (retryCounts.containsKey(slotId)) {
				retried = retryCounts.get(slotId);
			} else {
				retried = 0;
			}
			BLogger.d("UAD_FEED_LOG", retried >= 0
					? "预加载信息流瀑布流重试第" + (retried + 1) + "次，isWfReq:" + isWfReq
					: " 预加载信息流瀑布流isWfReq:" + isWfReq);
			if (!isWfReq) {
				return;
			}
			// getJdFeedWfList builds the request list from the waterfall config; the first entry
			// is requested directly and removed before FeedWaterfall gets the rest.
			List<So> wfList = WfListProvider.getJdFeedWfList(wfSoList, slotId);
			wfReqIndex.put(slotId, 0);
			if (!feedAdCache.containsKey(slotId)) {
				feedAdCache.put(slotId, new ArrayList());
			}
			int retryCount = AdTool.getAdTool().getAdxManager().getRetryCount(slotId);
			// Three guards in order: the shared in-flight flag, the retry limit checked before the
			// increment, and the feed-only in-flight flag.
			if (isRequesting.containsKey(slotId) && isRequesting.get(slotId) != null && isRequesting.get(slotId)) {
				BLogger.d("UAD_FEED_LOG", "feedAd 请求正在执行，return");
				return;
			}
			if (retryCounts.containsKey(slotId) && retryCounts.get(slotId) != null && retryCounts.get(slotId) >= retryCount) {
				BLogger.d("UAD_FEED_LOG", slotId + "场景重试请求次数超过下发重试次数，return 下发重试次数：" + retryCount + " 重试请求次数:" + String.valueOf(retryCounts.get(slotId)));
				return;
			}
			if (isFeedRequesting.containsKey(slotId) && isFeedRequesting.get(slotId) != null && isFeedRequesting.get(slotId)) {
				BLogger.d("UAD_FEED_LOG_DWF", slotId + " 信息流瀑布流请求正在执行，return");
				return;
			}
			isRequesting.put(slotId, true);
			isFeedRequesting.put(slotId, true);
			if (!retryCounts.containsKey(slotId)) {
				retryCounts.put(slotId, -1);
			} else {
				retryCounts.put(slotId, retryCounts.get(slotId) + 1);
			}
			wfSlot.setRty_cn(retryCounts.get(slotId));
			AdTypeInfo info = buildAdTypeInfo(wfList);
			if (info == null) {
				return;
			}
			wfList.remove(0);
			UnionFeedAd.UnionFeedAdListener listener = new UnionFeedAd.UnionFeedAdListener() {
				@Override
				public final void onError(int code, String message) {
					// A failure clears both flags and starts the next round right away.
					UnionAdLoader.isRequesting.put(slotId, false);
					UnionAdLoader.isFeedRequesting.put(slotId, false);
					BLogger.e("UAD_FEED_LOG", "缓存信息流广告失败 " + code + " : " + message);
					UnionAdLoader.this.cacheFeedAd(wfSlot);
				}

				@Override
				public final void onLoad(List<UnionFeedAd> ads) {
					try {
						UnionAdLoader.isRequesting.put(slotId, false);
						UnionAdLoader.isFeedRequesting.put(slotId, false);
						// Only a batch whose first ad is non-null is cached and starts another
						// round; otherwise the flags are cleared and the chain stops.
						if (ads != null && ads.get(0) != null) {
							UnionAdLoader.feedAdCache.get(slotId).addAll(ads);
							Collections.sort(UnionAdLoader.feedAdCache.get(slotId), new ComparatorSort());
							BLogger.d("UAD_FEED_LOG", "缓存瀑布流cacheFeedAd信息流广告成功 size = " + UnionAdLoader.feedAdCache.get(slotId).size());
							UnionAdLoader.this.cacheFeedAd(wfSlot);
						}
					} catch (Exception e) {
						BLogger.e("UAD_FEED_LOG", "缓存瀑布流信息流onLoad error:" + e.getMessage());
					}
				}
			};
			FeedWaterfall waterfall = new FeedWaterfall(wfSlot, wfList, listener);
			wfSlot.setWf_switch("1");
			String source = info.getSource();
			String unitId = info.getUnitId();
			wfSlot.setCpm(info.getCpm());
			wfSlot.setWf_sort(info.getWf_sort() + "");
			wfSlot.setValid_time(info.getValid_time());
			wfSlot.setUnitId(unitId);
			BLogger.d("UAD_FEED_LOG", "信息流preloadFeedWf fetchFeedAd...");
			// isPreload is true, so dispatchFeedAd does not report the slot again.
			dispatchFeedAd(wfSlot, source, listener, waterfall, true);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}

	/**
	 * Holds the single instance, created when this class is first initialized through getInstance.
	 */
	static final class InstanceHolder {
		private static UnionAdLoader instance = new UnionAdLoader();
	}
}
