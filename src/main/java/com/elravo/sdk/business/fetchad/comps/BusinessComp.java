/*
 * Defines a pluggable business step that is looked up by type, checked with isEnabled and then run
 * over a request's adapters to produce a BusinessCompResult.
 */
package com.elravo.sdk.business.fetchad.comps;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;

public interface BusinessComp {

    /**
     * 是否启用该自定义组件
     */
    boolean isEnabled(AdRequest request);

    /**
     * 处理广告请求中的业务逻辑，可以对请求和广告做自定义处理，并构造相应的 BusinessCompResult
     */
    BusinessCompResult process(AdRequest request, List<BaseAdnAdapter> adapters);

    /**
     * 返回当前自定义组件的类型
     */
    String getType();

    /**
     * 返回该自定义组件的详情信息
     */
    String getDetail();

    /**
     * 返回自定义组件的顺序
     */
    int getPriorityOrder();

}
