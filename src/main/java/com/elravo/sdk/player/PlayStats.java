/*
 * Tracks one video playback. Wall-clock play time is summed from elapsedRealtime between resume
 * and pause, and a resumeTime of 0 marks that no interval is open. Alongside it the class keeps
 * position, duration, the total of forward progress and whether playback completed.
 */
package com.elravo.sdk.player;

import android.os.SystemClock;

/**
 * 一次视频播放的统计：播放时长、进度、是否播完
 */
public class PlayStats {

    private final String playerTag = String.valueOf(System.currentTimeMillis());
    private long currentPosition;
    private long duration;
    private long playedDuration;
    private long playTime;
    private long resumeTime;
    private boolean complete;
    private int errorWhat;
    private int errorExtra;

    public void updateProgress(int position, long duration) {
        // Only forward moves add to playedDuration: going from 3000 to 5000 adds 2000, while a
        // seek back to 1000 adds nothing and only moves the baseline.
        if (position > currentPosition) {
            playedDuration += position - currentPosition;
        }
        this.currentPosition = position;
        this.duration = duration;
    }

    public void onPrepared() {
        onResume();
    }

    public void onError(int what, int extra) {
        this.errorWhat = what;
        this.errorExtra = extra;
        onPause();
    }

    public void onComplete() {
        complete = true;
        // On completion the position is pinned to the last known duration.
        currentPosition = duration;
        onPause();
    }

    public void onResume() {
        // A repeated resume keeps the open interval as it is, so no time is lost or counted twice.
        if (resumeTime == 0) {
            resumeTime = SystemClock.elapsedRealtime();
        }
    }

    public void onPause() {
        // A pause with no open interval does nothing, which lets onError, onComplete and onDestroy
        // call it freely.
        if (resumeTime != 0) {
            playTime += SystemClock.elapsedRealtime() - resumeTime;
            resumeTime = 0;
        }
    }

    public void onDestroy() {
        onPause();
    }

    public long getPlayTime() {
        if (resumeTime != 0) {
            // While an interval is open, the result includes it without closing it.
            return playTime + SystemClock.elapsedRealtime() - resumeTime;
        }
        return playTime;
    }

    public String getPlayerTag() {
        return playerTag;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public long getDuration() {
        return duration;
    }

    public long getPlayedDuration() {
        return playedDuration;
    }

    public boolean isComplete() {
        return complete;
    }
}
