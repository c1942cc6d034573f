/*
 * Base for reward-style ad networks. It builds the product record for a loaded ad, wraps it in an
 * InterstitialAdnAdapter that becomes the current adapter, and reacts to that adapter's events.
 * Subclasses supply show, destroy, pause and resume.
 */
package com.elravo.sdk.business.adn;

import android.util.Log;

import com.elravo.api.IRewardsQueryCallback;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.adn.adapter.InterstitialAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.rewards.RewardVideoQueryCenter;

import org.json.JSONObject;

public abstract class RewardAdnBase<T> extends BaseAdn<T> implements InterstitialAdn {

    protected RewardAdnBase(AdnInfo adnInfo, AdRequest adRequest) {
        super(adnInfo, adRequest);
    }

    /**
     * Stores the adapter id, both prices and the fixed value 6, plus the click-shake JSON as a
     * string when it is given. It then makes a new adapter current and appends it to adapterQueue,
     * so earlier adapters stay queued while only the latest is current.
     */
    protected AdnProduct createRewardProduct(String outAdapterId, double price, double originPrice, JSONObject click_shake) {
        AdnProduct product = createBaseAdnProduct();
        product.put(1049, outAdapterId);
        product.put(105, price);
        product.put(1060, originPrice);
        product.put(1010, 6);
        if (click_shake != null) {
            try {
                product.put(1021, click_shake.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        currentAdapter = new InterstitialAdnAdapter(product, this, engine);
        adapterQueue.add(currentAdapter);
        return product;
    }

    /**
     * Same steps as createRewardProduct, but it also stores reportJson when that is non-null.
     */
    protected AdnProduct createRewardProductWithExtra(String outAdapterId, double price, double originPrice, JSONObject click_shake,
                                                      JSONObject reportJson) {
        AdnProduct product = createBaseAdnProduct();
        product.put(1049, outAdapterId);
        product.put(105, price);
        product.put(1060, originPrice);
        product.put(1010, 6);
        if (click_shake != null) {
            product.put(1021, click_shake.toString());
        }
        if (reportJson != null) {
            product.put(1103, reportJson);
        }
        currentAdapter = new InterstitialAdnAdapter(product, this, engine);
        adapterQueue.add(currentAdapter);
        return product;
    }

    @Override
    protected void onLoadCallback(AdnLoader.LoadCallback<T> loadCallback) {

    }

    @Override
    protected void onAdnEvent(BaseAdnAdapter adapter, int event, Object obj) {
        super.onAdnEvent(adapter, event, obj);
        // The base handling in super runs first; for event 3, the current adapter is then passed
        // to RewardVideoQueryCenter, but only when the request enables async reward querying.
        if (3 == event) {
            Log.i("RewardVideoQueryCenter", "enableAsyncQueryReward:" + engine.getRequestInfo().enableAsyncQueryReward
                    + " requestInfo:" + engine.getRequestInfo().toString());
            if (currentAdapter != null && engine.getRequestInfo().enableAsyncQueryReward) {
                RewardVideoQueryCenter.getInstance().onRewardEarned(currentAdapter, true);
            }
        }
    };

    @Override
    public void queryRewards(IRewardsQueryCallback rewardsQueryCallback) {
        // Answers synchronously with 4, -1 and no data whenever a callback is given; a null
        // callback is ignored.
        if (null != rewardsQueryCallback) {
            rewardsQueryCallback.onResult(4, -1, null);
        }
    }

    public abstract void show();

    public abstract void destroy();

    public abstract void pause();

    public abstract void resume();

}
