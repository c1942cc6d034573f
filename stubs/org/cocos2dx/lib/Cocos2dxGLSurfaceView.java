// Stand-in for the cocos2d-x engine's Java side (org.cocos2dx.lib): the game's GL view. Without the engine's native
// renderer no GL context is made; the events queued for the GL thread run in order on a thread of their own
// ("GLThread"), apart from the UI thread as in the engine.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Handler glHandler;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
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
