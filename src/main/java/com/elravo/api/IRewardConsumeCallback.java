/*
 * Reports the outcome of a reward consumption as an integer result code.
 */
package com.elravo.api;

public interface IRewardConsumeCallback {

    void onResult(int code);
}
