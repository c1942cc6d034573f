package com.elravo.sdk.business.tsl;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.service.AdContextProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether a slot ranks its ads by TSL score (slot config tsl_enable); keeps the ads that were shown, last first.
 */
public class TslManager {

    private static final TslManager INSTANCE = new TslManager();
    private static final int MAX_SHOWN = 20;

    private final List<BaseAdnAdapter> shownAdapters = new ArrayList<>();

    public static TslManager getInstance() {
        return INSTANCE;
    }

    /**
     * Enabled only when the slot's value is exactly 1.
     */
    public boolean isEnabled(String slotKey) {
        return AdContextProvider.getAdContext().getServerConfig().getIntOrDefault(slotKey, "tsl_enable", 0) == 1;
    }

    public synchronized void recordAdAdapter(BaseAdnAdapter adapter) {
        // The newest goes to index 0, and adding a 21st drops the oldest.
        shownAdapters.add(0, adapter);
        if (shownAdapters.size() > MAX_SHOWN) {
            shownAdapters.remove(shownAdapters.size() - 1);
        }
    }
}
