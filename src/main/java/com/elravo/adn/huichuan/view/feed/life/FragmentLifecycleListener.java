/*
 * Callback contract for fragment lifecycle stages, from creation to destruction, fed by
 * LifecycleFragment.
 */
package com.elravo.adn.huichuan.view.feed.life;

import android.os.Bundle;

public interface FragmentLifecycleListener {
    
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

}
