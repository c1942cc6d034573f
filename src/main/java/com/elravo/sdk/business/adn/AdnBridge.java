/*
 * Contract a request holds for one ADN. It starts loads (a normal load with loadAd, a
 * cache-filling load outside the waterfall with loadDemandAd, and a repeat with retryLoadAd) and
 * exposes the adapters it loaded along with their price. It also reports bidding outcomes back and
 * answers per-adapter reward and APK download queries. The price can be read at once through
 * getPrice or getPriceInfo, or asked for through fetchPrice, whose PriceCallBack receives the
 * BaseAdn.
 */
package com.elravo.sdk.business.adn;

import com.elravo.api.DownloadApkInfo;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.api.IFetchDownloadApkInfoCallback;
import com.elravo.api.IRewardsQueryCallback;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.bidding.BiddingResult;
import com.elravo.sdk.business.bidding.PriceCallBack;
import com.elravo.sdk.business.cache.AdFiller;
import com.elravo.sdk.business.cache.CachedAd;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.fetchad.AdFetchCallback;

import java.util.List;

/**
 * One ADN as a request uses it: its load, the ads it loaded, their price and the bidding notices.
 */
public interface AdnBridge {

    AdnInfo getAdnInfo();

    void loadAd(AdFetchCallback callback);

    void loadDemandAd(AdnLoader.DemandRequest demandRequest);

    void retryLoadAd();

    void onAbort(int type);

    BaseAdnAdapter getAdAdapter();

    List<BaseAdnAdapter> getAdAdapters();

    PriceInfo getPriceInfo();

    double getPrice();

    void fetchPrice(PriceCallBack callback);

    int getStatus();

    boolean isValid();

    boolean isReadyForShow(BaseAdnAdapter adapter);

    /**
     * Takes a whole round's winners and losers at once; the two notifications below report a
     * single adapter with its price, and a loss also carries a reason code.
     */
    void notifyBid(BiddingResult result);

    void sendWinNotification(BaseAdnAdapter adapter, int price);

    void sendLossNotification(BaseAdnAdapter adapter, int price, int reason);

    void attachRecyleService(AdFiller service);

    /**
     * Turns one adapter's ad into a cache entry of unknown ad type, counterpart to the AdFiller
     * attached above.
     */
    CachedAd<?> recycleRerankAd(BaseAdnAdapter adapter);

    void queryRewards(IRewardsQueryCallback callback);

    DownloadApkInfo getDownloadApkInfo(BaseAdnAdapter adapter);

    int getApkDownloadStatus(BaseAdnAdapter adapter);

    void fetchDownloadApkInfo(BaseAdnAdapter adapter, IFetchDownloadApkInfoCallback callback);

    void setDownloadConfirmListener(BaseAdnAdapter adapter, IDownloadConfirmListener listener);
}
