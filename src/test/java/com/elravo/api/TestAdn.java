package com.elravo.api;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.AdnLoader;
import com.elravo.sdk.business.adn.BaseAdn;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.adn.adapter.NativeAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ADN a test run makes: it fills a load with one ad at each of the given prices (none: no fill) and keeps the
 * bidding notices it is told.
 */
public class TestAdn extends BaseAdn<Double> {
    /**
     * A copy-on-write list, so a test can read the notices while another thread adds them.
     */
    public final List<String> notices = new CopyOnWriteArrayList<String>();
    private final List<Double> prices;

    public TestAdn(AdnInfo adnInfo, AdRequest request, List<Double> prices) {
        super(adnInfo, request);
        this.prices = prices;
    }

    @Override
    protected void fetchAd(AdnLoader.LoadCallback<Double> callback) {
        // Answers at once with the given prices as the loaded ads; an empty list is a load with no
        // fill.
        callback.listener.onAdLoaded(prices);
    }

    @Override
    protected void onLoadedAds(List<Double> ads) {
        for (Double price : ads) {
            AdnProduct product = createBaseAdnProduct();
            product.put(AdnProduct.PRICE_KEY, price);
            // One adapter per price, queued in the order the prices were given.
            adapterQueue.add(new NativeAdnAdapter(product, null, engine));
        }
    }

    @Override
    public void sendWinNotification(BaseAdnAdapter adapter, int price) {
        // Notices are kept as text, e.g. "win 150" or "loss 100 2".
        notices.add("win " + price);
    }

    @Override
    public void sendLossNotification(BaseAdnAdapter adapter, int price, int reason) {
        notices.add("loss " + price + " " + reason);
    }
}
