/*
 * Declares the contract for listening to changes of one sub-config in a slot's model config.
 */
package com.elravo.sdk.business.modelconfig;

/**
 * 监听广告位模型配置中某个子配置的变化
 */
public interface ModelConfigListener {

    /**
     * @return 关心的子配置 key
     */
    String getSubConfigKey();

    void onModelConfigChanged(String slotKey, String subConfigStr, int version);
}
