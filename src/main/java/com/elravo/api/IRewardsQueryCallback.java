/*
 * Gives a reward query's result code, its reward type and a map of details.
 */
package com.elravo.api;

import java.util.Map;

public interface IRewardsQueryCallback {

    void onResult(int code, int rewardType, Map<String, Object> map);
}
