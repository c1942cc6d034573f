/*
 * Callback notified with the slot id whose configuration changed.
 */
package com.elravo.sdk.business.ruleengine;

public interface ConfigListener {

    void onConfigChanged(String slotId);

}
