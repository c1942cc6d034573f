package com.elravo.api;

/**
 * Supplied by the host app: its common request parameters.
 */
public interface IAdCommonParamProvider {

    Object getAppCommonParams(String key);

    /**
     * The method picks the operation. SET_COMMON_PARAMS is its only value.
     */
    Object setAppCommonParams(AppCommonParamsMethod method, Object param);

    enum AppCommonParamsMethod {
        SET_COMMON_PARAMS
    }
}
