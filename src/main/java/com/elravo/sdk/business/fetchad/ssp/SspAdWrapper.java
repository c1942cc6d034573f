/*
 * Wraps either a loaded adapter or an adn that has not loaded yet and gives a price and priority
 * for either one, preferring the adapter when both are set.
 */
package com.elravo.sdk.business.fetchad.ssp;

import com.elravo.sdk.business.adn.AdnBridge;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;

public class SspAdWrapper implements PriceInfo {

    public AdnBridge adn;
    public BaseAdnAdapter mAdapter;

    public SspAdWrapper(BaseAdnAdapter adapter) {
        mAdapter = adapter;
    }

    public SspAdWrapper(AdnBridge adn) {
        this.adn = adn;
    }

    public BaseAdnAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public double getPrice() {
        if (mAdapter != null) {
            return mAdapter.getPrice();
        } else if (adn != null) {
            // When the adn needs a bid response it reports Integer.MAX_VALUE, so it sorts above
            // any real price.
            if(adn.getAdnInfo().isNeedsBidResponse()) {
                // 需要竞价回传时使用最大值作为默认价格
                return Integer.MAX_VALUE;
            }
            return adn.getPrice();
        }
        return -1;
    }

    @Override
    public double getPriority() {
        if (mAdapter != null) {
            // A positive secondary price on the ad object wins; otherwise the configured rerank
            // priority is used.
            double priority = mAdapter.getAdObject().getSecondaryPrice();
            if (priority > 0) {
                return priority;
            }
            return mAdapter.getAdnInfo().getRerankPriority();
        }
        if (adn != null) {
            // isS2sPreferred and isXssAdn adns get a fixed 0.001 instead of their rerank priority.
            if (adn.getAdnInfo().isS2sPreferred()) {
                return 0.001;
            }
            if (adn.getAdnInfo().isXssAdn()) {
                return 0.001;
            }
            return adn.getAdnInfo().getRerankPriority();
        }
        return -1;
    }
}
