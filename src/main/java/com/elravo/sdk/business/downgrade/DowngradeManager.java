package com.elravo.sdk.business.downgrade;

import com.elravo.sdk.business.engine.AdRequest;

/**
 * Whether a slot's requests run one after another (the host app asks for it, or slot config serial_request),
 * and whether the slot is downgraded (slot config downgrade).
 */
public class DowngradeManager {

    private static final DowngradeManager INSTANCE = new DowngradeManager();

    /**
     * One SerialRequestManager for every slot, shared through the singleton.
     */
    private final SerialRequestManager serialRequestManager = new SerialRequestManager();

    public static DowngradeManager getInstance() {
        return INSTANCE;
    }

    public boolean isSerialEnabled(AdRequest request) {
        // Either source turns serial on. A serial_request value other than 1, or a missing key,
        // leaves it to the host app's flag.
        return request.getRequestInfo().enableSerialRequest
                || request.getAdContext().getServerConfig().getIntOrDefault(request.getSlotKey(), "serial_request", 0) == 1;
    }

    public boolean isDowngraded(AdRequest request) {
        // Only the value 1 counts; a missing key reads as 0.
        return request.getAdContext().getServerConfig().getIntOrDefault(request.getSlotKey(), "downgrade", 0) == 1;
    }

    public SerialRequestManager getSerialRequestManager() {
        return serialRequestManager;
    }
}
