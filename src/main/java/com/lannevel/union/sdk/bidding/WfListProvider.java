/*
 * Builds the per-slot ad source waterfalls that the loaders request, by cutting, filtering and
 * reordering the configured source lists from AdTool's adx manager. Most entry points turn the
 * first cached ad's wfSort, or the cpm of the best cached ad, into an inclusive end index and keep
 * sources from the top of the list down to it. Moving sources are handled in two steps:
 * getFinalScore sets the static finalScore from the cpm history, getFinalWfSoOffset stores a
 * per-slot start index in UnionAdLoader.wfCacheCounts, and getFinalWfSoList reads that index to
 * re-insert moving sources. Feed lists are also windowed by reward and feed cpm, and units
 * recorded by getFeedErrorUnitIdList can be dropped. All shared state lives in UnionAdLoader's
 * static caches and lists.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.banner.BannerPreloader;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stateless helper apart from finalScore; every method is static and reads UnionAdLoader's shared
 * caches directly.
 */
public final class WfListProvider {
    /**
     * Score shared between getFinalScore, which writes it, and getFinalWfSoOffset, which subtracts
     * it from each slot's moving offset. It keeps its last value when getFinalScore skips its
     * calculation.
     */
    public static int finalScore;

    /**
     * Returns the inclusive waterfall index the banner request stops at, or -1 when the slot has
     * no cached banner or a parse or lookup fails.
     */
    private static int getBannerOffset(long slotId) {
        int wfEndSort = -1;
        try {
            // The configured cache size decides whether the cache is full enough to stop one level
            // higher.
            int requestNumBanner = AdTool.getAdTool().getAdxManager().getCacheSize(slotId);
            // Checks for a non-empty cached list for this slot before reading element 0, so an
            // empty cache falls through to -1.
            if (BannerPreloader.bannerCache.size() > 0 && BannerPreloader.bannerCache.containsKey(slotId)
                    && BannerPreloader.bannerCache.get(slotId) != null && BannerPreloader.bannerCache.get(slotId).size() > 0) {
                // Starts from the waterfall position of the first cached banner.
                wfEndSort = Integer.parseInt(BannerPreloader.bannerCache.get(slotId).get(0).getWfSort());
                // Unlike the reward and feed variants this uses >=, so a cache exactly at its size
                // already moves the end up one level; for example wfSort "4" with 2 cached and a
                // size of 2 gives 3.
                if (BannerPreloader.bannerCache.get(slotId).size() >= requestNumBanner)
                    wfEndSort = wfEndSort - 1;
            }
        } catch (Exception e) {

        }

        BLogger.d("UAD_BANNER_LOG", "getBannerOffset EndSort -->" + wfEndSort);
        return wfEndSort;
    }

    /**
     * Returns the slot's waterfall after moving sources have been re-placed, then passes it to
     * adSlotManager.handleWfSoList. Returns null when the slot has no configured sources.
     */
    public static List<AdSetting.Data.As.Wf.So> getFinalWfSoList(long slotId) {
        List<AdSetting.Data.As.Wf.So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slotId);
        if (wfSoList == null || wfSoList.size() == 0) return null;

        // Without a moving configuration the static list goes straight to handleWfSoList.
        List<AdSetting.Data.As.MovingList> movingList = AdTool.getAdTool().getAdxManager().getMovingList();
        if (movingList == null || movingList.size() == 0) {
            return AdUnionTool.getAdTool().adSlotManager.handleWfSoList(slotId, wfSoList);
        } else {

            // Gathers the slot's sources for every moving entry flagged as moving; entries not
            // flagged contribute nothing.
            List<AdSetting.Data.As.Wf.So> movingWfList = new ArrayList<>();
            for (AdSetting.Data.As.MovingList list : movingList) {
                if (list != null && list.isIsmove()) {
                    movingWfList.addAll(
                            getSlotSourceList(slotId, list.getId())
                    );
                }
            }


            // Sorting first means a subList from cpmOffset below drops the leading entries of this
            // ordering.
            Collections.sort(movingWfList, new ComparatorSort());


            // No moving sources for this slot means nothing to re-place.
            if (movingWfList.isEmpty()) {
                return AdUnionTool.getAdTool().adSlotManager.handleWfSoList(slotId, wfSoList);
            }
            // The copy keeps the original config list untouched while entries are removed and
            // added.
            List<AdSetting.Data.As.Wf.So> wfSoTempList = new ArrayList<>(wfSoList);

            int showNum = AdTool.getAdTool().getAdxManager().getShowCount();
            try {
                // Re-placement only happens once requestIndex has reached the configured show
                // count and getFinalWfSoOffset stored a value of 0 or more for this slot; the -1
                // it writes first keeps the static order.
                if (UnionAdLoader.requestIndex >= showNum && null != UnionAdLoader.wfCacheCounts
                        && null != UnionAdLoader.wfCacheCounts.get(slotId) && UnionAdLoader.wfCacheCounts.get(slotId) >= 0) {



                    BLogger.d("UAD_MOVE_LOG", slotId + " getFinalWfSoList finalScoreMap:" + UnionAdLoader.wfCacheCounts.toString() + " showNum:" + UnionAdLoader.requestIndex);


                    // Drop the moving sources from the static waterfall before re-inserting them at their new level
                    for (AdSetting.Data.As.Wf.So wfSo : wfSoList) {
                        for (AdSetting.Data.As.Wf.So movingWfSo : movingWfList) {
                            if (movingWfSo.getId().equalsIgnoreCase(wfSo.getId())) {
                                wfSoTempList.remove(wfSo);
                            }
                        }
                    }



                    BLogger.d("UAD_MOVE_LOG", slotId + " getFinalWfSoList 移出动态广告源后的列表:" + wfSoTempList.toString());


                    // Stored offsets are never negative here because of the >= 0 guard; the
                    // ternary maps 0 to 0.
                    int cpmOffset = (UnionAdLoader.wfCacheCounts.get(slotId) > 0) ? UnionAdLoader.wfCacheCounts.get(slotId) : 0;

                    BLogger.d("UAD_MOVE_LOG", slotId + " getFinalWfSoList maxCpmOffset:" + cpmOffset);

                    // Keeps moving sources from the offset onward; with 4 moving sources and
                    // offset 1, the last 3 are re-inserted and the first is left out.
                    List<AdSetting.Data.As.Wf.So> showCpmList = movingWfList.subList(cpmOffset, movingWfList.size());

                    BLogger.d("UAD_MOVE_LOG", slotId + "getFinalWfSoList 上浮层级后的动态源列表:" + showCpmList.toString());

                    // Every moving source was removed above, so only the kept slice returns to the
                    // list.
                    wfSoTempList.addAll(showCpmList);

                    // Re-sorting puts the re-inserted moving sources among the static ones by the
                    // same ordering.
                    Collections.sort(wfSoTempList, new ComparatorSort());



                    BLogger.d("UAD_MOVE_LOG", slotId + "getFinalWfSoList 上浮层级列表排序后:" + wfSoTempList.toString());
                }
            } catch (Exception e) {
                BLogger.e("UAD_MOVE_LOG", slotId + " getFinalWfSoList error:" + e.getMessage());
            }


            BLogger.d("UAD_MOVE_LOG", slotId + " getFinalWfSoList wfSoList最终列表：" + wfSoTempList.toString());


            // The list passed on holds whatever state it reached, including when the try block
            // stopped early.
            return AdUnionTool.getAdTool().adSlotManager.handleWfSoList(slotId, wfSoTempList);
        }
    }


    /**
     * Returns the feed waterfall window between an upper index from the slot's best feed cpm and a
     * lower index from the best reward cpm across slots, minus units that failed before.
     */
    public static List<AdSetting.Data.As.Wf.So> getJdFeedWfList(List<AdSetting.Data.As.Wf.So> wfSoList, long slotId) {
        // This feed list is only used to decide whether windowing applies; the window itself is
        // cut from wfSoList.
        List<AdSetting.Data.As.Wf.So> fdWfList = AdTool.getAdTool().getAdxManager().getFeedWfJdInfo(slotId);


        double rewardShowMaxCpm = BiddingCacheManager.getMaxCpmAllSlots();

        double feedShowMaxCpm = BiddingCacheManager.getMaxCpm(slotId);


        BLogger.d("UAD_FEED_LOG_DWF", slotId + " jdFeedWf rwdMaxCpm：" + rewardShowMaxCpm + " highestFeedCpm：" + feedShowMaxCpm + " fdWfList:" + fdWfList + " size:" + wfSoList.size());

        // Falls back to the cache-based feed cut when there is no feed config or neither cpm is
        // positive.
        if (fdWfList == null || fdWfList.isEmpty() || (rewardShowMaxCpm <= 0 && feedShowMaxCpm <= 0)) {
            return handleFeedWfMap(wfSoList, slotId);

        }

        // subList below is a view, so the copy keeps the caller's list from being shared with the
        // returned window.
        List<AdSetting.Data.As.Wf.So> wfSoTempList = new ArrayList<>(wfSoList);
        double feedRewardMultiple = AdTool.getAdTool().getAdxManager().getFeedRewardMultiple(slotId);




        try {
            // Lower end: last index of the first cpm level whose cpm times the multiple fits under
            // the reward cpm, or the last index.
            int fdDownOffset = getFeedDownOffset(wfSoList, rewardShowMaxCpm, feedRewardMultiple);





            // Upper end: a start index a few levels above where the best feed cpm falls.
            int fdUpOffset = getFeedUpOffset(wfSoList, feedShowMaxCpm);


            BLogger.d("UAD_FEED_LOG_DWF", slotId + " jdFeedWf final fdUpOffset:" + fdUpOffset + " fdDownOffset:" + fdDownOffset);






            // Crossed ends give no window; for example up 3 and down 2 skip to the empty list at
            // the end.
            if (fdUpOffset <= fdDownOffset) {
                // The end is exclusive, so down index 3 with up index 1 keeps indices 1 to 3.
                List<AdSetting.Data.As.Wf.So> tempList = wfSoTempList.subList(fdUpOffset, fdDownOffset + 1);



                BLogger.d("UAD_FEED_LOG_DWF", slotId + " jdFeedWf tempList:" + tempList);



                // Units on the error list may be filtered out of the window.
                return removeErrorFeedUnits(tempList, slotId);
            }

        } catch (Exception e) {
            BLogger.d("UAD_FEED_LOG_DWF", "jdFeedWf error:" + e.getMessage());
        }
        // Returned when the ends cross or any step throws.
        return new ArrayList<>();
    }

    /**
     * Cuts the slot's waterfall to the levels above its cached ad and, when the retry cache limit
     * applies, keeps only sources at or below the lrqc cpm.
     */
    public static CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> handleWfMap(long slotId, List<AdSetting.Data.As.Wf.So> wfSoList) {
        CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> wfSoListNew = new CopyOnWriteArrayList<>();
        try {
            // An end index of -1 means nothing is cached, so the whole list is used.
            int wfOffset = getWfEndSort(slotId);
            BLogger.d("UAD_WF_LOG", "wfOffset= " + wfOffset);
            // wfOffset is an inclusive index, so 2 means the first 3 sources.
            if (wfOffset >= 0) {
                int size = wfOffset + 1;
                // Caps the count at the list length so get(j) stays in range.
                if (size >= wfSoList.size()) size = wfSoList.size();
                for (int j = 0; j < size; j++) {
                    AdSetting.Data.As.Wf.So soBean;
                    // The cpm filter only applies when lcn count is positive and cacheLimit has
                    // reached it; otherwise every source in range is kept.
                    if (UnionAdLoader.cacheLimit >= AdTool.getAdTool().getAdxManager().getLcnCount()
                            && AdTool.getAdTool().getAdxManager().getLcnCount() > 0) {
                        // A cpm string that fails to parse throws, the catch logs it, and the
                        // sources collected so far are returned.
                        if (Double.parseDouble(wfSoList.get(j).getCpm()) <= AdTool.getAdTool().getAdxManager().getLrqc()) {
                            BLogger.d("UAD_RETRY_CPM_LOG", slotId + " handleWfMap wfSoList.get(j).getCpm() " + wfSoList.get(j).getCpm());
                            soBean = wfSoList.get(j);
                            wfSoListNew.add(soBean);
                        }
                    } else {
                        soBean = wfSoList.get(j);
                        wfSoListNew.add(soBean);
                    }
                }
            } else {
                // Same selection as above over the full list.
                for (int j = 0; j < wfSoList.size(); j++) {
                    AdSetting.Data.As.Wf.So soBean;
                    if (UnionAdLoader.cacheLimit >= AdTool.getAdTool().getAdxManager().getLcnCount()
                            && AdTool.getAdTool().getAdxManager().getLcnCount() > 0) {
                        if (Double.parseDouble(wfSoList.get(j).getCpm()) <= AdTool.getAdTool().getAdxManager().getLrqc()) {
                            BLogger.d("UAD_RETRY_CPM_LOG", slotId + "handleWfMap wfSoList.get(j).getCpm() " + wfSoList.get(j).getCpm());
                            soBean = wfSoList.get(j);
                            wfSoListNew.add(soBean);
                        }
                    } else {
                        soBean = wfSoList.get(j);
                        wfSoListNew.add(soBean);
                    }
                }
            }
            BLogger.d("UAD_WF_LOG", "slotId=" + slotId + " 瀑布流缓存size= " + wfSoListNew.size());
        } catch (Exception e) {
            BLogger.d("UAD_WF_LOG", "handleWfMap error:" + e.getMessage());
        }
        return wfSoListNew;
    }

    /**
     * For each slot, works out how many of the sorted moving sources to skip and stores it in
     * UnionAdLoader.wfCacheCounts for getFinalWfSoList.
     */
    public static void getFinalWfSoOffset(List<Long> slotIdList) {
        try {
            if (slotIdList.size() == 0) return;
            int showNum = AdTool.getAdTool().getAdxManager().getShowCount();
            // Nothing is computed until requestIndex reaches the configured show count.
            if (UnionAdLoader.requestIndex < showNum) return;

            List<AdSetting.Data.As.MovingList> movingList = AdTool.getAdTool().getAdxManager().getMovingList();
            if (movingList == null || movingList.isEmpty()) return;


            List<AdSetting.Data.As.Wf.So> movingWfSoList = new ArrayList<>();

            List<Double> tempShowCpmList = new ArrayList<>();

            // A copy, so the sort below leaves the shared history order unchanged.
            tempShowCpmList.addAll(UnionAdLoader.cpmHistory);


            for (Long slotId : slotIdList) {
                // Writes -1 first so a slot skipped below stays marked as not to move.
                UnionAdLoader.wfCacheCounts.put(slotId, -1);


                // The list is reused across slots and must be emptied for each one.
                movingWfSoList.clear();

                BLogger.d("UAD_MOVE_LOG", slotId + " getFinalWfSoOffset showNum:" + UnionAdLoader.requestIndex);

                for (AdSetting.Data.As.MovingList list : movingList) {
                    if (list != null && list.isIsmove()) {
                        movingWfSoList.addAll(
                                getSlotSourceList(slotId, list.getId())
                        );
                    }
                }


                BLogger.d("UAD_MOVE_LOG", slotId + " getFinalWfSoOffset获取到的动态广告源列表:" + movingWfSoList.toString());


                // Without moving sources or shown cpm history this slot keeps -1.
                if (movingWfSoList.size() <= 0 || tempShowCpmList.size() <= 0) continue;

                Collections.sort(movingWfSoList, new ComparatorSort());

                // Ascending order puts the largest shown cpm last.
                Collections.sort(tempShowCpmList);

                // Only the highest shown cpm is matched against the moving sources.
                double max_val = tempShowCpmList.get(tempShowCpmList.size() - 1);

                BLogger.d("UAD_MOVE_LOG", slotId + " getFinalWfSoOffset movingWfSoList排序后：" + movingWfSoList.toString() + " 排序后showCpmList：" + tempShowCpmList.toString() + " maxCpm:" + max_val);









                // Index of the first moving source whose cpm matches the highest shown cpm, or the one just above it
                int maxOffset = movingWfSoList.size() - 1;

                // Example: moving cpms 10, 9, 7, 5 and max 8 stop at index 2 because 8 > 7, step
                // back to 1 and give 1. Max 12 is above 10 at index 0 and gives 0. If no cpm is
                // equal or lower, the default last index stays.
                for (int i = 0; i < movingWfSoList.size(); i++) {

                    // An exact match uses that index without stepping back.
                    if (max_val == Double.parseDouble(movingWfSoList.get(i).getCpm())) {
                        maxOffset = i;
                        break;
                    }

                    // The first cpm below the max steps back one so the entry just above it is
                    // used.
                    if (max_val > Double.parseDouble(movingWfSoList.get(i).getCpm())) {
                        i = i - 1;

                        if (i < 0) {
                            maxOffset = 0;
                            break;
                        }

                        maxOffset = i;
                        break;
                    }

                }




                BLogger.d("UAD_MOVE_LOG", slotId + " getFinalWfSoOffset maxOffset:" + maxOffset + " final_score:" + finalScore);
                // Subtracts the current finalScore and clamps at 0; maxOffset 1 with finalScore 0
                // stores 1, with finalScore 3 stores 0.
                UnionAdLoader.wfCacheCounts.put(slotId, Math.max((maxOffset - finalScore), 0));

                BLogger.d("UAD_MOVE_LOG", slotId + " getFinalWfSoOffset finalWfOffsetMap:" + UnionAdLoader.wfCacheCounts.toString());
            }
        } catch (Exception e) {
            BLogger.e("UAD_MOVE_LOG", "getFinalWfSoOffset error:" + e.getMessage());
        }
    }

    /**
     * Returns the inclusive end index for feed requests; -2 means no feed cache or a failed
     * lookup, which handleFeedWfMap turns into the full list.
     */
    private static int getFeedOffset(long slotId) {
        // -2 rather than -1, because handleFeedWfMap treats -1 as an empty selection.
        int wfEndSort = -2;
        try {
            int requestNumFeed = AdTool.getAdTool().getAdxManager().getCacheSize(slotId);
            if (UnionAdLoader.feedAdCache.size() > 0 && UnionAdLoader.feedAdCache.containsKey(slotId)
                    && UnionAdLoader.feedAdCache.get(slotId) != null && UnionAdLoader.feedAdCache.get(slotId).size() > 0) {
                wfEndSort = Integer.parseInt(UnionAdLoader.feedAdCache.get(slotId).get(0).getWfSort());
                // Strictly greater than the cache size moves the end up one; wfSort "0" with an
                // overfull cache gives -1, so no sources are requested.
                if (UnionAdLoader.feedAdCache.get(slotId).size() > requestNumFeed)
                    wfEndSort = wfEndSort - 1;
            }
        } catch (Exception e) {

        }

        BLogger.d("UAD_FEED_LOG", "getFeedOffset wfEndSort:" + wfEndSort);
        return wfEndSort;
    }

    /**
     * Returns the inclusive end index for reward, full-screen and interaction waterfalls, or -1
     * when none of those caches holds an ad for the slot or a lookup fails.
     */
    public static int getWfEndSort(long slotId) {
        int wfEndSort = -1;
        try {
            int requestNum = AdTool.getAdTool().getAdxManager().getWfReqCount(slotId);
            // Caches are checked in order reward bid, full screen, interaction; the first
            // non-empty one decides.
            if (UnionAdLoader.rewardBidCache.size() > 0 && UnionAdLoader.rewardBidCache.containsKey(slotId)
                    && UnionAdLoader.rewardBidCache.get(slotId) != null && UnionAdLoader.rewardBidCache.get(slotId).size() > 0) {
                // In bidding JD mode the end comes from the best cached cpm instead of wfSort.
                if (AdTool.getAdTool().getAdxManager().isBiddingJD()) {
                    wfEndSort = getBiddingJdOffset(slotId);
                } else {
                    // wfSort is parsed from a string; a bad value throws and falls through to -1.
                    wfEndSort = Integer.parseInt(UnionAdLoader.rewardBidCache.get(slotId).get(0).getWfSort());
                    // Example: top wfSort "4", 3 cached and a request count of 2 give 3.
                    if (UnionAdLoader.rewardBidCache.get(slotId).size() > requestNum)
                        wfEndSort = wfEndSort - 1;
                }

            } else if (UnionAdLoader.fullScreenWfCache.size() > 0 && UnionAdLoader.fullScreenWfCache.containsKey(slotId)
                    && UnionAdLoader.fullScreenWfCache.get(slotId) != null && UnionAdLoader.fullScreenWfCache.get(slotId).size() > 0) {

                wfEndSort = Integer.parseInt(UnionAdLoader.fullScreenWfCache.get(slotId).get(0).getWfSort());
                if (UnionAdLoader.fullScreenWfCache.get(slotId).size() > requestNum)
                    wfEndSort = wfEndSort - 1;
            } else if (UnionAdLoader.interactionAdCache.size() > 0 && UnionAdLoader.interactionAdCache.containsKey(slotId)
                    && UnionAdLoader.interactionAdCache.get(slotId) != null && UnionAdLoader.interactionAdCache.get(slotId).size() > 0) {

                wfEndSort = Integer.parseInt(UnionAdLoader.interactionAdCache.get(slotId).get(0).getWfSort());

                if (UnionAdLoader.interactionAdCache.get(slotId).size() > requestNum)
                    wfEndSort = wfEndSort - 1;
            }

        } catch (Exception e) {

        }

        BLogger.d("UAD_LOG", "wfEndSort -->" + wfEndSort);
        return wfEndSort;
    }

    /**
     * Finds the start index for the feed window from a feed cpm, reading the list as highest cpm
     * first. Below the last cpm it starts 3 from the end. Above the first cpm it starts at 0.
     * Otherwise it starts 2 levels above an equal cpm or 3 levels above the first lower cpm,
     * clamped at 0.
     */
    private static int getFeedUpOffset(List<AdSetting.Data.As.Wf.So> fdWfList, double upRwdCpm) {
        int fdUpLay = 0;

        // These reads sit outside the try, so an empty list throws to the caller, where
        // getJdFeedWfList catches it.
        double firstCpm = Double.parseDouble(fdWfList.get(0).getCpm());

        double lastCpm = Double.parseDouble(fdWfList.get(fdWfList.size() - 1).getCpm());
        try {
            for (int i = 0; i < fdWfList.size(); i++) {
                double wfCpm = Double.parseDouble(fdWfList.get(i).getCpm());



                // This check and the next do not depend on i and decide on the first pass; with 5
                // entries, a cpm below the last gives index 2.
                if (upRwdCpm < lastCpm) {
                    fdUpLay = Math.max(fdWfList.size() - 3, 0);

                    break;
                }

                // Above the top cpm the window starts at the first source.
                if (upRwdCpm > firstCpm) {
                    fdUpLay = 0;
                    break;
                }

                // Example: cpms 10, 9, 8, 7, 6, 5, 4 and cpm 5 match at index 5 and give 3.
                if (upRwdCpm == wfCpm) {
                    i = i - 2;

                    fdUpLay = Math.max(i, 0);
                    break;
                }

                // Example: same list and cpm 4.5 first exceed 4 at index 6, giving 3.
                if (upRwdCpm > wfCpm) {
                    i = i - 3;


                    fdUpLay = Math.max(i, 0);
                    break;
                }

            }
        } catch (Exception e) {
            BLogger.d("UAD_FEED_LOG_DWF", "getFeedUpOffset error:" + e.getMessage());
        }

        return fdUpLay;
    }

    /**
     * Finds the lower end of the feed window: the last index of the first cpm level whose cpm
     * times rewardMultiple is at most the reward cpm. Falls back to the last index when the reward
     * cpm is not positive or no level fits.
     */
    private static int getFeedDownOffset(List<AdSetting.Data.As.Wf.So> fdWfList, double downRwdCpm, double rewardMultiple) {

        // Default keeps the window running to the bottom of the list.
        int lastIndex = fdWfList.size() - 1;


        // -1 marks that no fitting level has been found yet.
        double lastCpm = -1;
        try {

            for (int i = 0; i < fdWfList.size(); i++) {
                double wfCpm = Double.parseDouble(fdWfList.get(i).getCpm());



                BLogger.d("UAD_FEED_LOG_DWF", "getFeedDownOffset 向下截断fdWfCpm:" + wfCpm + " i:" + i + " rwdMaxCpm:" + downRwdCpm + " flag:" + (wfCpm * rewardMultiple <= downRwdCpm));


                // Keep the last index of the first cpm level that fits under the reward cpm
                if (downRwdCpm > 0 && wfCpm * rewardMultiple <= downRwdCpm) {
                    if (wfCpm == lastCpm || lastCpm == -1) {
                        lastCpm = wfCpm;

                        lastIndex = i;
                    } else {
                        if (wfCpm != lastCpm) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            BLogger.d("UAD_FEED_LOG_DWF", "getFeedDownOffset error:" + e.getMessage());
        }


        BLogger.d("UAD_FEED_LOG_DWF", "getFeedDownOffset lastMatchingIndex:" + lastIndex);

        return lastIndex;
    }


    /**
     * Returns a new list holding the moving sources configured for this source id and slot, empty
     * when either key is missing or slotId is not positive.
     */
    private static List<AdSetting.Data.As.Wf.So> getSlotSourceList(long slotId, String source) {
        Map<String, Map<Long, List<AdSetting.Data.As.Wf.So>>> movingWfSoList = AdTool.getAdTool().getAdxManager().getMovingWfSoList(slotId);

        List<AdSetting.Data.As.Wf.So> slotWfSoList = new ArrayList<>();

        // Without a moving map for the slot there is nothing to look up.
        if (movingWfSoList == null || movingWfSoList.size() == 0) return slotWfSoList;

        try {
            if (movingWfSoList.size() > 0 && movingWfSoList.containsKey(source)) {
                Map<Long, List<AdSetting.Data.As.Wf.So>> longListMap = movingWfSoList.get(source);
                // Guards the nested lookup so addAll below always gets the slot's own entry.
                if (longListMap == null || longListMap.size() == 0 || slotId <= 0 || !longListMap.containsKey(slotId)) {
                    return slotWfSoList;
                }

                // Copied into a new list, so callers can sort and trim it without touching the
                // config map.
                slotWfSoList.addAll(
                        longListMap.get(slotId)
                );

            }
        } catch (Exception e) {
            BLogger.e("UAD_MOVE_LOG", slotId + " getSlotSourceList error:" + e.getMessage());
        }

        return slotWfSoList;
    }

    /**
     * Keeps the first offSet sources, then drops those matching a moving source whose retry limit
     * rty this slot's retry count has gone past.
     */
    private static List<AdSetting.Data.As.Wf.So> handleMovingWfRetryMap(long slotId, List<AdSetting.Data.As.Wf.So> wfSoList, int offSet) {
        List<AdSetting.Data.As.Wf.So> wfSoListNew = new ArrayList<>();
        try {
            List<AdSetting.Data.As.MovingList> movingList = AdTool.getAdTool().getAdxManager().getMovingList();

            BLogger.d("UAD_WF_RETRY_LOG", slotId + " handleMovingWfRetryMap offset:" + offSet + " wfSize:" + wfSoList.size());
            // offSet is a count; Math.min keeps it within the list, so offSet 3 on 5 sources keeps
            // indices 0 to 2.
            List<AdSetting.Data.As.Wf.So> wfSoListTemp = wfSoList.subList(0, Math.min(offSet, wfSoList.size()));


            if (wfSoList == null || wfSoList.size() == 0) {
                return wfSoListNew;
            }


            // Without moving config the top slice is returned unchanged.
            if (movingList == null || movingList.isEmpty()) {
                wfSoListNew.addAll(wfSoListTemp);
                return wfSoListNew;
            }


            BLogger.d("UAD_WF_RETRY_LOG", slotId + " handleMovingWfRetryMap:" + movingList.toString() + " retryRqCn:" + UnionAdLoader.retryCounts.toString());

            // Starts from the full slice and removes matching moving sources below.
            wfSoListNew.addAll(wfSoListTemp);

            // Moving sources whose retry limit has been exceeded are left out of the retry list
            for (AdSetting.Data.As.MovingList movingSource : movingList) {

                BLogger.d("UAD_WF_RETRY_LOG", slotId + " source:" + movingSource.getId() + " retryCount:" + movingSource.getRty());

                // The retry count is per slot and is compared against each source's own limit.
                if (UnionAdLoader.retryCounts.containsKey(slotId) && UnionAdLoader.retryCounts.get(slotId) != null) {
                    // Strictly greater: slot count 3 removes sources with rty 2 but keeps those
                    // with rty 3.
                    if (UnionAdLoader.retryCounts.get(slotId) > movingSource.getRty()) {

                        for (AdSetting.Data.As.Wf.So wf : wfSoListTemp) {
                            if (wf.getId().equalsIgnoreCase(movingSource.getId())) {
                                wfSoListNew.remove(wf);
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            BLogger.e("UAD_WF_RETRY_LOG", slotId + " handleMovingWfRetryMap error:" + e.getMessage());
        }


        BLogger.d("UAD_WF_RETRY_LOG", slotId + " handleMovingWfRetryMap reloadMovingList:" + wfSoListNew.toString());


        return wfSoListNew;
    }

    /**
     * Takes banner sources from the top down to the cached banner's end index, or all of them when
     * that index is -1 or past the list.
     */
    public static Vector<AdSetting.Data.As.Wf.So> handleBannerWfMap(List<AdSetting.Data.As.Wf.So> wfSoList, long slotId) {
        Vector<AdSetting.Data.As.Wf.So> wfSoList1 = new Vector<>();
        try {
            int endSort = getBannerOffset(slotId);
            BLogger.d("UAD_BANNER_LOG", "Banner从顶部到第" + endSort + "层进行竞价请求");
            // A negative or too-large end index widens the selection to every source.
            if (endSort + 1 > wfSoList.size() || endSort < 0)
                endSort = wfSoList.size() - 1;
            for (int i = 0; i < endSort + 1; i++) {
                wfSoList1.add(wfSoList.get(i));
            }
            BLogger.d("UAD_LOG", "slotId=" + slotId + " banner瀑布流size= " + wfSoList1.size());
        } catch (Exception e) {
            BLogger.d("UAD_LOG", "handleBannerWfMap error:" + e.getMessage());
        }
        return wfSoList1;
    }

    /**
     * Like handleWfMap but uses only the reward bid and full-screen caches and no cache-size
     * step-up for the end index, then applies the same lrqc cpm filter.
     */
    public static CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> handlerOtherADMap(long slotId, List<AdSetting.Data.As.Wf.So> wfSoList) {
        CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> wfSoListNew = new CopyOnWriteArrayList<>();
        try {
            int otherAdOffset = getOtherAdEndSort(slotId);
            // Converts the inclusive index to a count before capping it at the list length.
            if (otherAdOffset >= 0) {
                otherAdOffset = otherAdOffset + 1;
                if (otherAdOffset > wfSoList.size()) otherAdOffset = wfSoList.size();
                for (int j = 0; j < otherAdOffset; j++) {
                    AdSetting.Data.As.Wf.So soBean;
                    if (UnionAdLoader.cacheLimit >= AdTool.getAdTool().getAdxManager().getLcnCount()
                            && AdTool.getAdTool().getAdxManager().getLcnCount() > 0) {
                        if (Double.parseDouble(wfSoList.get(j).getCpm()) <= AdTool.getAdTool().getAdxManager().getLrqc()) {
                            BLogger.d("UAD_RETRY_CPM_LOG", slotId + "  wfSoList.get(j).getCpm() " + wfSoList.get(j).getCpm());
                            soBean = wfSoList.get(j);
                            wfSoListNew.add(soBean);
                        }
                    } else {
                        soBean = wfSoList.get(j);
                        wfSoListNew.add(soBean);
                    }
                }
            } else {
                for (int j = 0; j < wfSoList.size(); j++) {
                    AdSetting.Data.As.Wf.So soBean;
                    if (UnionAdLoader.cacheLimit >= AdTool.getAdTool().getAdxManager().getLcnCount()
                            && AdTool.getAdTool().getAdxManager().getLcnCount() > 0) {
                        if (Double.parseDouble(wfSoList.get(j).getCpm()) <= AdTool.getAdTool().getAdxManager().getLrqc()) {
                            BLogger.d("UAD_RETRY_CPM_LOG", slotId + "  wfSoList.get(j).getCpm() " + wfSoList.get(j).getCpm());
                            soBean = wfSoList.get(j);
                            wfSoListNew.add(soBean);
                        }
                    } else {
                        soBean = wfSoList.get(j);
                        wfSoListNew.add(soBean);
                    }
                }
            }
            BLogger.d("UAD_THIRD", "otherAdOffset= " + otherAdOffset + "重试06瀑布流长度：" + wfSoListNew.size());
        } catch (Exception e) {
            BLogger.d("UAD_LOG", "handlerOtherADMap error:" + e.getMessage());
        }
        return wfSoListNew;
    }

    /**
     * Builds the retry list for the shared bidding slot, cut where the waterfall cpm falls to the
     * best ad cached across all buffered slots.
     */
    public static CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> handle04WfMap(List<AdSetting.Data.As.Wf.So> wfSoList) {
        CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> wfSoListNew = new CopyOnWriteArrayList<>();
        try {
            long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            // The offset is an inclusive index, and -1 only when the list is empty.
            int offset = getBiddingOffset(wfSoList);
            BLogger.d("UAD_LOG", "从顶部到第" + offset + "层进行竞价请求");
            // An empty list yields an empty result.
            if (offset < 0) {
                return wfSoListNew;
            }
            // Clamps the index to the last entry, then the next line turns it into a count; index
            // 2 becomes 3 sources.
            if (offset + 1 > wfSoList.size()) offset = wfSoList.size() - 1;
            offset = offset + 1;
            // Retry filtering uses the bidding slot id for the per-slot retry counts.
            wfSoListNew.addAll(handleMovingWfRetryMap(biddingSlotId, wfSoList, offset));
            BLogger.d("UAD_WF_RETRY_LOG", "slotId=" + biddingSlotId + " 04瀑布流缓存size= " + wfSoListNew.size());
        } catch (Exception e) {
            BLogger.d("UAD_WF_RETRY_LOG", "handleWfMap error:" + e.getMessage());
        }
        BLogger.d("UAD_WF_RETRY_LOG", "handle04WfMap：" + wfSoListNew.toString());
        return wfSoListNew;
    }

    /**
     * Sets finalScore from shown cpm history as the mean scaled by 1 over the largest deviation
     * plus one, capped by the configured max score. Example: history 2, 4, 6 gives mean 4,
     * deviation 2, 4/3 truncated to 1. Equal values such as 5, 5 give 5.
     */
    public static void getFinalScore() {
        try {
            int showNum = AdTool.getAdTool().getAdxManager().getShowCount();
            int max_score = AdTool.getAdTool().getAdxManager().getMaxScore();
            List<Double> tempShowCpmList = new ArrayList<>();

            // Copied so sorting does not reorder the shared history.
            if (UnionAdLoader.cpmHistory != null && UnionAdLoader.cpmHistory.size() > 0) {
                tempShowCpmList.addAll(UnionAdLoader.cpmHistory);
            }

            BLogger.d("UAD_MOVE_LOG", "getFinalScore showCpmList:" + UnionAdLoader.cpmHistory.toString() + " showNum:" + UnionAdLoader.requestIndex + " tempShowCpmList:" + tempShowCpmList.toString());

            // Before the show count is reached, finalScore keeps its earlier value.
            if (tempShowCpmList.size() > 0 && UnionAdLoader.requestIndex >= showNum) {
                Collections.sort(tempShowCpmList);

                double min_val = tempShowCpmList.get(0);

                double max_val = tempShowCpmList.get(tempShowCpmList.size() - 1);

                BLogger.d("UAD_MOVE_LOG", "getFinalScore max_val：" + max_val + " min_val：" + min_val + " showCpmList排序后：" + tempShowCpmList.toString());

                double sum = 0;

                for (double value : tempShowCpmList) {
                    sum += value;
                }

                // The size is at least 1 here, so the division is defined.
                double mean_val = sum / tempShowCpmList.size();

                // Mean shown cpm damped by its largest deviation, capped at the configured max score
                finalScore = (int) Math.min(max_score
                        , (mean_val * (1 / ((Math.max(max_val - mean_val, mean_val - min_val)) + 1d))));

                // Negative results are clamped to 0.
                if (finalScore <= 0) {
                    finalScore = 0;


                }

                BLogger.d("UAD_MOVE_LOG", "getFinalScore 公式计算得到final_score:" + finalScore);
            }
        } catch (Exception e) {
            BLogger.e("UAD_MOVE_LOG", "getFinalScore error:" + e.getMessage());
        }

        BLogger.d("UAD_MOVE_LOG", "getFinalScore final_score:" + finalScore);
    }

    /**
     * Records a failed feed unit id for later filtering when the slot has wf switch "1" and the
     * error code is configured for the source. For "tt" the message must also contain a configured
     * fragment; for "gdt" the code alone is enough.
     */
    public static void getFeedErrorUnitIdList(UnionAdSlot slot, int code, String msg, String source) {

        BLogger.d("UAD_FEED_LOG_DWF", slot.getSlotId() + " getFeedErrorUnitIdList source：" + source + " wf:" + slot.getWf_switch() + " unitId:" + slot.getUnitId() + " code：" + code + " msg：" + msg);


        // Only slots with the switch set to "1" are tracked.
        if (!"1".equals(slot.getWf_switch())) {
            return;
        }

        AdSetting.Data.As.Wf.FdWf.Fder feedError = AdTool.getAdTool().getAdxManager().getFeedError(source, slot.getSlotId());

        // Missing config or a code not listed in er_cd means the error is ignored.
        if (feedError == null || feedError.getEr_cd() == null || !feedError.getEr_cd().contains(String.valueOf(code))) {
            return;
        }


        try {
            // Each fragment found in the message adds the unit, and addErrorUnitId keeps only one
            // copy.
            if ("tt".equals(source) && feedError.getEr_msg() != null) {
                for (String er : feedError.getEr_msg()) {
                    if (msg.contains(er)) {
                        addErrorUnitId(slot.getUnitId());
                    }
                }
            } else if ("gdt".equals(source)) {
                // Sources other than "tt" and "gdt" record nothing.
                addErrorUnitId(slot.getUnitId());
            }


            BLogger.d("UAD_FEED_LOG_DWF", slot.getSlotId() + " getFeedErrorUnitIdList:" + UnionAdLoader.sourceList);
        } catch (Exception e) {
            BLogger.d("UAD_FEED_LOG_DWF", "getFeedErrorUnitIdList error:" + e.getMessage());
        }
    }

    /**
     * Adds the unit id once; removeErrorFeedUnits matches these ids against each source's si.
     */
    private static void addErrorUnitId(String unitId) {
        if (!UnionAdLoader.sourceList.contains(unitId)) {
            UnionAdLoader.sourceList.add(unitId);
        }
    }


    /**
     * Returns the first waterfall index whose cpm is at or below the best cached reward ad for
     * this slot, or -1 when none is cached, none fits, or a lookup fails.
     */
    private static int getBiddingJdOffset(long slotId) {
        try {

            List<AdSetting.Data.As.Wf.So> wfSoList = AdTool.getAdTool().getAdxManager().getWfSoList(slotId);


            try {

                List<UnionRewardVideoAd> tempList = new ArrayList<>();

                // Candidates are the top reward bid ad and, when the slot has a bid cache, the top
                // waterfall ad or else the top other-cache ad.
                if (BiddingCacheManager.hasRewardBuff(slotId)) {
                    tempList.add(UnionAdLoader.rewardBidCache.get(slotId).get(0));
                }

                if (BiddingCacheManager.hasBidCacheForSlot(slotId)) {
                    if (UnionAdLoader.rewardWfCache.containsKey(slotId) && UnionAdLoader.rewardWfCache.get(slotId).size() > 0) {
                        tempList.add(UnionAdLoader.rewardWfCache.get(slotId).get(0));
                    } else if (UnionAdLoader.rewardOtherCache.containsKey(slotId) && UnionAdLoader.rewardOtherCache.get(slotId).size() > 0) {

                        tempList.add(UnionAdLoader.rewardOtherCache.get(slotId).get(0));
                    }
                }

                // After sorting, element 0 is treated as the reference ad.
                Collections.sort(tempList, new ComparatorSort());


                // Example: waterfall cpms 10, 8, 5 with a cached cpm of 8 give 1.
                for (int i = 0; i < wfSoList.size(); i++) {
                    if (Double.parseDouble(wfSoList.get(i).getCpm()) <= Double.parseDouble(tempList.get(0).getCpm())) {

                        return i;
                    }

                }

            } catch (Exception e) {
                BLogger.e("UAD_LOG", "getOffset error:" + e.getMessage());
            }
        } catch (Exception e) {

        }

        // Reached when no index fits or any exception occurs, including an empty candidate list.
        return -1;
    }


    /**
     * Returns the first waterfall index at or below the best cached reward cpm across the bidding
     * slot and every buffered slot, defaulting to the last index.
     */
    private static int getBiddingOffset(List<AdSetting.Data.As.Wf.So> wfSoList) {
        // Default when nothing is cached: the whole list is requested.
        int offset = wfSoList.size() - 1;
        try {
            List<UnionRewardVideoAd> tempList = new ArrayList<>();

            // The shared bidding slot's top reward ad is a candidate when it has buffer.
            if (BiddingCacheManager.hasBiddingRewardBuff()) {

                long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
                tempList.add(UnionAdLoader.rewardBidCache.get(biddingSlotId).get(0));
            }

            List<Long> slotIdList = AdTool.getAdTool().getAdxManager().getSlotIdBuff();
            boolean isBiddingJd = AdTool.getAdTool().getAdxManager().isBiddingJD();
            for (int i = 0; i < slotIdList.size(); i++) {
                if (BiddingCacheManager.hasRewardBuff(slotIdList.get(i))) {
                    tempList.add(UnionAdLoader.rewardBidCache.get(slotIdList.get(i)).get(0));
                }

                // Waterfall or other-cache ads only count in bidding JD mode.
                if (isBiddingJd && BiddingCacheManager.hasBidCacheForSlot(slotIdList.get(i))) {
                    if (UnionAdLoader.rewardWfCache.containsKey(slotIdList.get(i)) && UnionAdLoader.rewardWfCache.get(slotIdList.get(i)).size() > 0) {
                        tempList.add(UnionAdLoader.rewardWfCache.get(slotIdList.get(i)).get(0));
                    } else if (UnionAdLoader.rewardOtherCache.containsKey(slotIdList.get(i)) && UnionAdLoader.rewardOtherCache.get(slotIdList.get(i)).size() > 0) {

                        tempList.add(UnionAdLoader.rewardOtherCache.get(slotIdList.get(i)).get(0));
                    }
                }
            }

            // An empty candidate list makes get(0) throw; the catch logs it and offset keeps its
            // default.
            Collections.sort(tempList, new ComparatorSort());

            for (int i = 0; i < wfSoList.size(); i++) {
                // The first cpm at or below the reference cpm sets the end; for example 10, 8, 5
                // against 7 gives 2.
                if (Double.parseDouble(wfSoList.get(i).getCpm()) <= Double.parseDouble(tempList.get(0).getCpm())) {
                    offset = i;
                    break;
                }

            }

        } catch (Exception e) {
            BLogger.e("UAD_LOG", "getBiddingOffset error:" + e.getMessage());
        }

        BLogger.d("UAD_LOG", "04场景请求偏移biddingOffset -->" + offset);
        return offset;
    }

    /**
     * Takes feed sources from the top to the end index from getFeedOffset. -1 selects nothing, and
     * -2 or too large an index selects all.
     */
    private static Vector<AdSetting.Data.As.Wf.So> handleFeedWfMap(List<AdSetting.Data.As.Wf.So> wfSoList, long slotId) {
        Vector<AdSetting.Data.As.Wf.So> wfSoList1 = new Vector<>();
        try {
            int endSort = getFeedOffset(slotId);
            BLogger.d("UAD_FEED_LOG", "feedAd handleFeedWfMap wfSoList.size：" + wfSoList.size() + "  feedAd从顶部到第" + endSort + "层进行竞价请求");
            // Only values below -1 widen to the full list, so the -1 case keeps an empty result.
            if (endSort + 1 > wfSoList.size() || endSort < -1)
                endSort = wfSoList.size() - 1;
            for (int i = 0; i < endSort + 1; i++) {
                wfSoList1.add(wfSoList.get(i));
            }
        } catch (Exception e) {
            BLogger.d("UAD_FEED_LOG", "feedAd handleFeedWfMap error：" + e.getMessage());
        }
        return wfSoList1;
    }

    /**
     * Builds the retry list: sources down to the retry end index, then filtered by
     * handleMovingWfRetryMap.
     */
    public static CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> handleWfRetryMap(long slotId, List<AdSetting.Data.As.Wf.So> wfSoList) {
        CopyOnWriteArrayList<AdSetting.Data.As.Wf.So> wfSoListNew = new CopyOnWriteArrayList<>();
        try {

            // An end index of -1 becomes a count of 0.
            int size = getRetryWfEndSort(slotId) + 1;

            if (size >= wfSoList.size()) size = wfSoList.size();


            // A count of 0 means no cache constrained the end, so all sources are retried.
            if (size == 0) {
                size = wfSoList.size();
            }

            wfSoListNew.addAll(handleMovingWfRetryMap(slotId, wfSoList, size));

            BLogger.d("UAD_WF_RETRY_LOG", "从顶部到第" + size + "层重试");

        } catch (Exception e) {
            BLogger.d("UAD_WF_RETRY_LOG", slotId + "handleWfRetryMap error:" + e.getMessage());
        }

        BLogger.d("UAD_WF_RETRY_LOG", slotId + " handleWfRetryMap：" + wfSoListNew.toString());

        return wfSoListNew;
    }

    /**
     * Returns the top cached ad's wfSort from the reward bid or full-screen cache with no
     * cache-size adjustment, or -1.
     */
    private static int getOtherAdEndSort(long slotId) {
        int wfEndSort = -1;
        try {
            AdTool.getAdTool().getAdxManager().getCacheSize(slotId);
            if (UnionAdLoader.rewardBidCache.size() > 0 && UnionAdLoader.rewardBidCache.containsKey(slotId)
                    && UnionAdLoader.rewardBidCache.get(slotId) != null && UnionAdLoader.rewardBidCache.get(slotId).size() > 0) {
                // The reward bid cache takes precedence over the full-screen cache.
                wfEndSort = Integer.parseInt(UnionAdLoader.rewardBidCache.get(slotId).get(0).getWfSort());
            } else if (UnionAdLoader.fullScreenWfCache.size() > 0 && UnionAdLoader.fullScreenWfCache.containsKey(slotId)
                    && UnionAdLoader.fullScreenWfCache.get(slotId) != null && UnionAdLoader.fullScreenWfCache.get(slotId).size() > 0) {
                wfEndSort = Integer.parseInt(UnionAdLoader.fullScreenWfCache.get(slotId).get(0).getWfSort());
            }
        } catch (Exception e) {

        }
        BLogger.d("UAD_THIRD", "OtherAD EndSort -->" + wfEndSort);
        return wfEndSort;
    }

    /**
     * Same lookup as getWfEndSort, used to size retry lists.
     */
    private static int getRetryWfEndSort(long slotId) {
        int wfEndSort = -1;
        try {
            int requestNum = AdTool.getAdTool().getAdxManager().getWfReqCount(slotId);
            if (UnionAdLoader.rewardBidCache.size() > 0 && UnionAdLoader.rewardBidCache.containsKey(slotId)
                    && UnionAdLoader.rewardBidCache.get(slotId) != null && UnionAdLoader.rewardBidCache.get(slotId).size() > 0) {
                if (AdTool.getAdTool().getAdxManager().isBiddingJD()) {
                    wfEndSort = getBiddingJdOffset(slotId);
                } else {
                    wfEndSort = Integer.parseInt(UnionAdLoader.rewardBidCache.get(slotId).get(0).getWfSort());
                    if (UnionAdLoader.rewardBidCache.get(slotId).size() > requestNum)
                        wfEndSort = wfEndSort - 1;
                }
            } else if (UnionAdLoader.fullScreenWfCache.size() > 0 && UnionAdLoader.fullScreenWfCache.containsKey(slotId)
                    && UnionAdLoader.fullScreenWfCache.get(slotId) != null && UnionAdLoader.fullScreenWfCache.get(slotId).size() > 0) {
                wfEndSort = Integer.parseInt(UnionAdLoader.fullScreenWfCache.get(slotId).get(0).getWfSort());

                if (UnionAdLoader.fullScreenWfCache.get(slotId).size() > requestNum)
                    wfEndSort = wfEndSort - 1;

            } else if (UnionAdLoader.interactionAdCache.size() > 0 && UnionAdLoader.interactionAdCache.containsKey(slotId)
                    && UnionAdLoader.interactionAdCache.get(slotId) != null && UnionAdLoader.interactionAdCache.get(slotId).size() > 0) {
                wfEndSort = Integer.parseInt(UnionAdLoader.interactionAdCache.get(slotId).get(0).getWfSort());

                if (UnionAdLoader.interactionAdCache.get(slotId).size() > requestNum)
                    wfEndSort = wfEndSort - 1;
            }
        } catch (Exception e) {

        }

        BLogger.d("UAD_RETRY_LOG", "wfEndSort -->" + wfEndSort);
        return wfEndSort;
    }


    /**
     * Removes sources whose si is on the recorded error unit list, unless a random draw keeps the
     * list whole.
     */
    private static List<AdSetting.Data.As.Wf.So> removeErrorFeedUnits(List<AdSetting.Data.As.Wf.So> wfSoList, long slotId) {

        BLogger.d("UAD_FEED_LOG_DWF", "removeErrorFeedUnitId unitIdFeedErrorList:" + UnionAdLoader.sourceList);
        // Nothing recorded means the window passes through unchanged.
        if (UnionAdLoader.sourceList == null || UnionAdLoader.sourceList.size() == 0) {
            return wfSoList;
        }


        double removeProb = AdTool.getAdTool().getAdxManager().removeErrorFeedProbability(slotId);

        // nextDouble is in [0, 1), so probability 0 always filters and 0.3 keeps the whole list
        // only for draws up to 0.3.
        double ranNum = new Random().nextDouble();


        List<AdSetting.Data.As.Wf.So> wfSoTempList = new ArrayList<>();

        BLogger.d("UAD_FEED_LOG_DWF", "removeErrorFeedUnitId:" + removeProb + " ranNum:" + ranNum);

        // Failed units are filtered out unless the random draw falls within the configured probability
        if (removeProb == 0 || ranNum > removeProb) {


            for (AdSetting.Data.As.Wf.So wfSo : wfSoList) {

                // Matching uses si, the unit id recorded by addErrorUnitId.
                if (!UnionAdLoader.sourceList.contains(wfSo.getSi())) {
                    wfSoTempList.add(wfSo);
                }
            }
        } else {
            // The draw fell within the probability, so failed units are requested again.
            wfSoTempList.addAll(wfSoList);
        }


        BLogger.d("UAD_FEED_LOG_DWF", "removeErrorFeedUnitId wfSoTempList:" + wfSoTempList.toString());


        return wfSoTempList;
    }
}
