/*
 * Sorts the engine player's error codes into two template codes: input-output and timeout errors
 * count as network failures, and every other code counts as a playback failure.
 */
package com.ixtavio.mobad.template.error;

import android.media.MediaPlayer;

// Maps the engine player's error codes to the template's
public class ErrorCodeMapper {
    public static final int ERROR_VIDEO_PLAY = 10001;
    public static final int ERROR_VIDEO_NETWORK = 10002;

    public static int fromEngineCode(int code) {
        if (code == MediaPlayer.MEDIA_ERROR_IO || code == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            return ERROR_VIDEO_NETWORK;
        }
        return ERROR_VIDEO_PLAY;
    }
}
