/*
 * Template-ad contract: render takes no adapter, while show and destroy act on one given adapter.
 */
package com.elravo.sdk.business.adn;

import android.view.ViewGroup;

import com.elravo.sdk.business.adn.adapter.ExpressAdnAdapter;

/**
 * 渠道模板渲染广告，由各渠道的 BaseAdn 子类实现
 */
public interface ExpressAdn {

    void render();

    void show(ExpressAdnAdapter adapter, ViewGroup container);

    void destroy(ExpressAdnAdapter adapter);
}
