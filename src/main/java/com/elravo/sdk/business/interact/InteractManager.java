/*
 * Applies the interaction (horizontal-scroll) settings to the chosen adapters by handing the
 * request and list to HorizontalScrollUpdater. The instance is a lazy singleton, built on the
 * first getInstance call through the holder class.
 */
package com.elravo.sdk.business.interact;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.cache.HorizontalScrollUpdater;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;

/**
 * 对选中的广告应用互动（横滑）配置
 */
public class InteractManager {

    public static InteractManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final InteractManager INSTANCE = new InteractManager();
    }

    public void applyInteract(AdRequest adRequest, List<BaseAdnAdapter> adapters) {
        HorizontalScrollUpdater.updateHorizontalScroll(adRequest, adapters);
    }
}
