package com.elravo.sdk.business.ruleengine;

import org.json.JSONObject;

/**
 * 取值能力
 */
public interface DataProvider {

    /**
     * 使用modelId提取当前环境需要用到的数据
     *
     * @param modelId 模型id
     * @return 提取的数据
     *
     */
    Object provide(String modelId, JSONObject noahToCM, Object CMToNoah);

}
