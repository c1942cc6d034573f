/*
 * Gives empty create, start and stop callbacks, so a subclass implements only the remaining
 * callbacks of the fragment lifecycle listener.
 */
package com.elravo.adn.huichuan.view.feed.life;

import android.os.Bundle;

/**
 * 只关心 resume/pause/destroy 的生命周期监听
 */
public abstract class LifecycleListener implements FragmentLifecycleListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
