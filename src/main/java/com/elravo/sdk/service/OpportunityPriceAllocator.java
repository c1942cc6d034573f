/*
 * Gives each opportunity ad among the winning slots a price taken from the other bids. It takes
 * the first requestCount adapters of the already sorted bid list and keeps the opportunity ads
 * among them. It then collects candidate prices from onlyBidAdapterList, sorts them from high to
 * low and hands them out in winner order. Each price is stored under key 1066 of the ad object.
 */
package com.elravo.sdk.service;

import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.FloorPriceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 机会性广告竞价分配工具类
 * 负责收集竞价信息并分配给机会性广告
 */
public class OpportunityPriceAllocator {
    public static void assignOpportunityPrices(AdRequest adRequest,
                                               List<AdAdapter> sortedBidAdapterList,
                                               List<AdAdapter> onlyBidAdapterList) {
        // 1. 获取前N个竞胜广告（N=请求广告数量）
        List<AdAdapter> topReqCountAdapters = new ArrayList<>();
        int requestCount = adRequest.getRequestInfo().getRequestCount();
        // With requestCount 2 and five sorted bids, only the first two count as winners; a count
        // of 0 or less leaves the list empty and the method returns.
        for (int i = 0; i < Math.min(sortedBidAdapterList.size(), requestCount); i++) {
            topReqCountAdapters.add(sortedBidAdapterList.get(i));
        }
        if (topReqCountAdapters.isEmpty()) {
            return;
        }

        // 2. 筛选出前requestCount中的机会性广告类型
        List<AdAdapter> opportunityAdsInTopN = new ArrayList<>();
        for (AdAdapter adapterWrapper : topReqCountAdapters) {
            if (adapterWrapper.getAdObject().isOpportunityAd()) {
                opportunityAdsInTopN.add(adapterWrapper);
            }
        }
        if (opportunityAdsInTopN.isEmpty()) {
            return;
        }

        ArrayList<FloorPriceInfo> bidPrices = new ArrayList<>();

        // 3. 收集竞价信息
        ArrayList<AdAdapter> topNCopy = new ArrayList<>(onlyBidAdapterList);

        for (AdAdapter adapter : topNCopy) {
            // An opportunity ad contributes its second price, and any adapter outside the winners
            // contributes its own price with its ADN id and placement, so one adapter can add both
            // entries. A winner that is not an opportunity ad adds nothing.
            if (adapter.getAdObject().isOpportunityAd()) {
                FloorPriceInfo bidPrice = new FloorPriceInfo(adapter.getAdObject().getSecondPrice());
                bidPrices.add(bidPrice);
            }
            // Membership uses List.contains, so it depends on how AdAdapter defines equality.
            if (!topReqCountAdapters.contains(adapter)) {
                FloorPriceInfo bidPrice = new FloorPriceInfo(
                        adapter.getAdnInfo().getAdnId(),
                        adapter.getAdnInfo().getPlacementId(),
                        adapter.getAdObject().getPrice()
                );
                bidPrices.add(bidPrice);
            }
        }

        if (bidPrices.isEmpty()) {
            return;
        }

        // 4. 按价格降序排序
        sortByPriceDesc(bidPrices);


        // 5. 分配给机会性广告
        int priceIndex = 0;
        // Example: opportunity ads A then B with collected prices 8, 5 and 3 give A 8 and B 5.
        // When there are fewer prices than ads, the later ads get nothing.
        for (AdAdapter adapterWrapper : opportunityAdsInTopN) {
            if (priceIndex < bidPrices.size()) {
                adapterWrapper.getAdObject().put(1066, bidPrices.get(priceIndex));
                priceIndex++;
            }
        }
    }

    /**
     * 比较实例，按价格降序排序
     */
    private static void sortByPriceDesc(List<FloorPriceInfo> directBids) {
        Collections.sort(directBids, new Comparator<FloorPriceInfo>() {
            @Override
            public int compare(FloorPriceInfo o1, FloorPriceInfo o2) {
                return comparePriceDesc(o1, o2);
            }

            private int comparePriceDesc(FloorPriceInfo b1, FloorPriceInfo b2) {
                // 降序排序
                return Double.compare(b2.getPrice(), b1.getPrice());
            }
        });
    }
}
