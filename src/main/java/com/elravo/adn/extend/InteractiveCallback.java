/*
 * Lets the interaction component ask its host for tip text and report each gesture.
 */
package com.elravo.adn.extend;

/**
 * 开屏互动组件回调给宿主广告
 */
public interface InteractiveCallback {

    String getInteractTipText();

    void onShake(ShakeParams params);
}
