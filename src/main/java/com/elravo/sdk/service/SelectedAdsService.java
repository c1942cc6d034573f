/*
 * Refreshes the services attached to each finally selected ad by calling updateServices on every
 * non-null adapter; a null list does nothing.
 */
package com.elravo.sdk.service;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;

/**
 * 对最终选中的广告刷新其附带服务（拓展点击区域、建议展示时长）
 */
public class SelectedAdsService {

    public static void handle(AdRequest adRequest, List<BaseAdnAdapter> selectedAds) {
        if (selectedAds == null) {
            return;
        }
        for (BaseAdnAdapter adapter : selectedAds) {
            if (adapter != null) {
                adapter.updateServices();
            }
        }
    }
}
