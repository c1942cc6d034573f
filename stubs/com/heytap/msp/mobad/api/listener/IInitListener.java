// Stand-in for the OPPO (HeyTap) union ad SDK (com.heytap.msp.mobad.api): the init callback.
package com.heytap.msp.mobad.api.listener;

public interface IInitListener {
    void onSuccess();

    void onFailed(String reason);
}
