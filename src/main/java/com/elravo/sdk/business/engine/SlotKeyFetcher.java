package com.elravo.sdk.business.engine;

import com.elravo.baseutil.StringUtil;

/**
 * Stage 1 of a load: the slot key of the request. The slot unit id the host app asks with is the slot key of the
 * mediation config.
 */
public class SlotKeyFetcher {

    public interface SlotKeyCallback {
        void onSlotKeyFetched(AdRequest request, String shellConfigId, String slotKey);

        void onSlotKeyFailed(AdRequest request, String errorMsg);
    }

    private final SlotKeyCallback callback;

    public SlotKeyFetcher(SlotKeyCallback callback) {
        this.callback = callback;
    }

    /**
     * Answers on the calling thread. An empty slot key fails the request and stops there.
     */
    public void fetchSlotKey(AdRequest request) {
        if (StringUtil.isEmpty(request.getSlotKey())) {
            callback.onSlotKeyFailed(request, "empty slot key");
            return;
        }
        // The app key goes out as the shell config id, and the slot key passes through unchanged.
        callback.onSlotKeyFetched(request, request.getAppKey(), request.getSlotKey());
    }
}
