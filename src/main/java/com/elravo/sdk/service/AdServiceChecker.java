/*
 * Filters the given list in place, removing null adapters and those whose isReadyForShow is false,
 * and returns the removed ones; a warning with the count is logged on the request when anything
 * was removed.
 */
package com.elravo.sdk.service;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 检查候选广告在 ADN 侧是否仍可展示，移除不可展示的广告并返回它们
 */
public class AdServiceChecker {

    public static List<BaseAdnAdapter> check(AdRequest adRequest, List<BaseAdnAdapter> adapters) {
        List<BaseAdnAdapter> removed = new ArrayList<>();
        if (adapters == null) {
            return removed;
        }
        Iterator<BaseAdnAdapter> iterator = adapters.iterator();
        while (iterator.hasNext()) {
            BaseAdnAdapter adapter = iterator.next();
            if (adapter == null || !adapter.isReadyForShow()) {
                // Removal goes through the iterator so the loop keeps going, which means the list
                // passed in must be modifiable; null entries are also added to the returned list.
                iterator.remove();
                removed.add(adapter);
            }
        }
        if (!removed.isEmpty()) {
            adRequest.logWarn("AdServiceChecker removed %d ads not ready for show", removed.size());
        }
        return removed;
    }
}
