/*
 * Holds one optional FragmentLifecycleListener and relays the fragment's start, resume, pause,
 * stop and destroy callbacks to it, each after the platform's own handling runs. onCreate is not
 * relayed, so a listener sees events only from start onward, and it must be set before the
 * fragment starts to receive that first one.
 */
package com.elravo.adn.huichuan.view.feed.life;

import android.app.Fragment;
import android.os.Bundle;

public class LifecycleFragment extends Fragment {
    /**
     * Null until setLifecycleListener is called and again after clearLifecycleListener; every
     * relay checks it, so events with no listener are dropped.
     */
    private FragmentLifecycleListener lifecycleListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setLifecycleListener(FragmentLifecycleListener listener) {
        this.lifecycleListener = listener;
    }

    /**
     * After this, later lifecycle events reach no listener.
     */
    public void clearLifecycleListener() {
        lifecycleListener = null;
    }

    @Override
    public void onStart() {
        // Super runs first so the listener observes a fragment that has already started.
        super.onStart();
        if (lifecycleListener != null) {
            lifecycleListener.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (lifecycleListener != null) {
            lifecycleListener.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifecycleListener != null) {
            lifecycleListener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lifecycleListener != null) {
            lifecycleListener.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lifecycleListener != null) {
            lifecycleListener.onDestroy();
        }
    }
}
