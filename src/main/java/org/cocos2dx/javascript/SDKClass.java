package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

// A service of the game (named in assets/project.json, "serviceClassPath") that SDKWrapper hands the activity's
// lifecycle to
public interface SDKClass {
    /**
     * SDKWrapper creates implementations by reflection, so they need a public no-argument
     * constructor.
     */
    void init(Context context);

    /**
     * Called right after SDKWrapper loads the services, before any other call.
     */
    void setGLSurfaceView(GLSurfaceView view);

    void onResume();

    void onPause();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRestart();

    void onStop();

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onStart();
}
