/*
 * Contract for a slot-keyed pool of adapters: put, poll, list, count and clear per slot, checks
 * whether an adapter is usable, expired or reusable, and a JSON dump.
 */
package com.elravo.sdk.business.cache;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;

import java.util.List;

import org.json.JSONArray;

public interface AdPool {

    void putAd(BaseAdnAdapter ad);

    boolean isUsable(BaseAdnAdapter ad);

    boolean isExpired(BaseAdnAdapter ad);

    boolean isReusable(BaseAdnAdapter ad);

    BaseAdnAdapter pollAd(String slotKey);

    int getAdCount(String slotKey);

    boolean isSlotEmpty(String slotKey);

    List<BaseAdnAdapter> listAds(String slotKey);

    boolean clearSlot(String slotKey);
    boolean hasSlot(String slotKey);

    JSONArray getPoolJson();

}
