package com.lannevel.adx.sdk;

/**
 * The exchange's answer whether an own app may be shown.
 */
public interface AppControlListener {
    /**
     * appShow comes only with onSuccess; onFailed carries no answer.
     */
    void onSuccess(boolean appShow);

    void onFailed();
}
