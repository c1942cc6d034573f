/*
 * Base of the ad templates: subclasses render TemplateData into a view and call the protected
 * notify and handle methods, which forward to the registered listener and track a small lifecycle
 * state. The state moves to render success or fail and then to shown, and destroy pins it at
 * destroyed, after which render and show notifications are dropped. Listener calls run on whatever
 * thread calls the notify method, and runOnMainThread is the helper for work that has to reach the
 * main looper. Visibility changes are mapped onto the subclass's resume and pause.
 */
package com.ixtavio.mobad.template.base;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.mobad.template.data.TemplateData;

import java.util.concurrent.Callable;

// A template renders an ad's data into a view and reports what happens to it to its listener
public abstract class BaseTemplate {
    /**
     * Lifecycle values held in state; only destroy and the notify methods change it, and getState
     * reads it.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_RENDER_SUCCESS = 2;
    public static final int STATE_RENDER_FAIL = 3;
    public static final int STATE_SHOWN = 4;
    public static final int STATE_DESTROYED = 8;

    /**
     * Area codes passed as the first argument of Listener.onClick, one for each handle...Click
     * method below.
     */
    public static final int CLICK_AD = 1;
    public static final int CLICK_BUTTON = 2;
    public static final int CLICK_CLOSE = 3;
    public static final int CLICK_SKIP = 4;
    public static final int CLICK_FEEDBACK = 5;
    public static final int CLICK_ICON = 6;
    public static final int CLICK_TITLE = 7;
    public static final int CLICK_DESC = 8;
    public static final int CLICK_IMAGE = 9;
    public static final int CLICK_VIDEO = 10;
    public static final int CLICK_FLOAT_LAYER = 11;
    public static final int CLICK_VIP = 12;

    private static final String TAG = "BaseTemplate";

    public interface Listener {
        void onRenderSuccess();

        void onRenderFail(int code);

        void onError(int code, String msg);

        void onShow();

        void onClick(int area, View view, int[] location);

        void onSoundClick(boolean mute);

        void onVideoProgress(long position, long duration);

        void onVideoComplete();

        void onVideoResume(long position, long duration);

        void onVideoPause(long position, long duration);
    }

    /**
     * Set once at construction; the base class only stores it for subclasses.
     */
    protected final int creativeType;
    /**
     * Never set by the base class; subclasses decide it.
     */
    protected boolean hasVideo;
    protected Listener listener;
    private int state = STATE_INIT;
    /**
     * Bound to the main looper, so tasks posted to it run on the main thread whichever thread
     * created the template.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseTemplate(int creativeType) {
        this.creativeType = creativeType;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract void render(TemplateData data);

    public abstract View getView();

    public abstract boolean resume();

    public abstract boolean pause();

    protected abstract void onDestroy();

    /**
     * Idempotent: only the first call runs onDestroy. State turns destroyed before the hook runs,
     * so render and show notifications fired from inside onDestroy are already ignored.
     */
    public final void destroy() {
        if (state != STATE_DESTROYED) {
            state = STATE_DESTROYED;
            onDestroy();
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Runs the task at once when called on the main thread and posts it otherwise. Any exception
     * from call is logged and swallowed, and the returned value is discarded, so callers get no
     * result back.
     */
    protected void runOnMainThread(final Callable<?> task) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    task.call();
                } catch (Exception e) {
                    LogTool.warn(TAG, "main thread task failed", e);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

    /**
     * Ignored after destroy; otherwise it moves state to render success from any earlier state,
     * shown included.
     */
    protected void notifyRenderSuccess() {
        if (state == STATE_DESTROYED) {
            return;
        }
        state = STATE_RENDER_SUCCESS;
        if (listener != null) {
            listener.onRenderSuccess();
        }
    }

    /**
     * Like render success, this is dropped only after destroy and otherwise overwrites whatever
     * state came before.
     */
    protected void notifyRenderFail(int code) {
        if (state == STATE_DESTROYED) {
            return;
        }
        state = STATE_RENDER_FAIL;
        if (listener != null) {
            listener.onRenderFail(code);
        }
    }

    /**
     * Unlike the render and show notifications, errors skip the state check and reach the listener
     * even after destroy.
     */
    protected void notifyError(int code, String msg) {
        if (listener != null) {
            listener.onError(code, msg);
        }
    }

    // Reported once, the first time the view is seen
    protected void notifyShow() {
        if (state == STATE_SHOWN || state == STATE_DESTROYED) {
            return;
        }
        state = STATE_SHOWN;
        if (listener != null) {
            listener.onShow();
        }
    }

    /**
     * The video notifications also skip the state check, so they are delivered after destroy too.
     */
    protected void notifyVideoProgress(long position, long duration) {
        if (listener != null) {
            listener.onVideoProgress(position, duration);
        }
    }

    protected void notifyVideoComplete() {
        if (listener != null) {
            listener.onVideoComplete();
        }
    }

    protected void notifyVideoResume(long position, long duration) {
        if (listener != null) {
            listener.onVideoResume(position, duration);
        }
    }

    protected void notifyVideoPause(long position, long duration) {
        if (listener != null) {
            listener.onVideoPause(position, duration);
        }
    }

    // Playback follows the view: it goes on while the view is seen
    protected void onViewVisible() {
        // The boolean returned by resume or pause is ignored here.
        resume();
    }

    protected void onViewInvisible() {
        pause();
    }

    /**
     * Every area-specific handler funnels here; with no listener set, a click does nothing.
     */
    private void handleClick(int area, View view, int[] location) {
        if (listener != null) {
            listener.onClick(area, view, location);
        }
    }

    protected void handleAdClick(View view, int[] location) {
        handleClick(CLICK_AD, view, location);
    }

    protected void handleButtonClick(View view, int[] location) {
        handleClick(CLICK_BUTTON, view, location);
    }

    protected void handleCloseClick(View view, int[] location) {
        handleClick(CLICK_CLOSE, view, location);
    }

    protected void handleSkipClick(View view, int[] location) {
        handleClick(CLICK_SKIP, view, location);
    }

    protected void handleFeedbackClick(View view, int[] location) {
        handleClick(CLICK_FEEDBACK, view, location);
    }

    protected void handleIconClick(View view, int[] location) {
        handleClick(CLICK_ICON, view, location);
    }

    protected void handleTitleClick(View view, int[] location) {
        handleClick(CLICK_TITLE, view, location);
    }

    protected void handleDescClick(View view, int[] location) {
        handleClick(CLICK_DESC, view, location);
    }

    protected void handleImageClick(View view, int[] location) {
        handleClick(CLICK_IMAGE, view, location);
    }

    protected void handleVideoClick(View view, int[] location) {
        handleClick(CLICK_VIDEO, view, location);
    }

    protected void handleFloatLayerClick(View view, int[] location) {
        handleClick(CLICK_FLOAT_LAYER, view, location);
    }

    protected void handleVipClick(View view, int[] location) {
        handleClick(CLICK_VIP, view, location);
    }

    /**
     * Only the mute flag reaches the listener; view and location are accepted but not passed on.
     */
    protected void handleSoundClick(View view, int[] location, boolean mute) {
        if (listener != null) {
            listener.onSoundClick(mute);
        }
    }
}
