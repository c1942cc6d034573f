// Stand-in for the cocos2d-x engine's Java side (org.cocos2dx.lib): the game's GL view. Without the engine's native
// renderer no GL context is made; the events queued for the GL thread run in order on a thread of their own
// ("GLThread"), apart from the UI thread as in the engine. The view takes the key focus and the back key (down and up)
// for the game, as the engine's does.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Handler glHandler;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is taken here, while the engine's view also takes the menu key.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
    }

    @Override
    public void queueEvent(Runnable r) {
        glThread().post(r);
    }

    private static synchronized Handler glThread() {
        if (glHandler == null) {
            HandlerThread thread = new HandlerThread("GLThread");
            thread.start();
            glHandler = new Handler(thread.getLooper());
        }
        return glHandler;
    }
}
