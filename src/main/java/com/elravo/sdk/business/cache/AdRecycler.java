package com.elravo.sdk.business.cache;

/**
 * Takes an ADN's ad object back into that ADN's own cache once the ad was not used (given by NativeAdnBase.getAdCache()).
 */
public interface AdRecycler<T> {

    /**
     * @param autoCache whether the ad goes back as an automatically cached ad
     */
    void recyle(T ad, boolean autoCache);
}
