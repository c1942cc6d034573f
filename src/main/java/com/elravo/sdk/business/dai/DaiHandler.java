package com.elravo.sdk.business.dai;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.cache.InsuranceSender;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;

/**
 * Decides, on the device AI (DAI) side, which insurance ads are sent out; set by the DAI service.
 */
public interface DaiHandler {

    /**
     * Results go back through callback, not a return value. Callers reach this only once
     * DaiManager holds a handler.
     */
    void handleSend(AdRequest request, List<BaseAdnAdapter> orderedWyAdns, List<BaseAdnAdapter> orderedAdapters,
                    InsuranceSender.SendCallback callback);
}
