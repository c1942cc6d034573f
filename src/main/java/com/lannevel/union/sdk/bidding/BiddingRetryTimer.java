/*
 * Countdown that, when its duration in milliseconds has passed, increments the loader's
 * finishCount and then runs the optional callback.
 */
package com.lannevel.union.sdk.bidding;

import android.os.CountDownTimer;

final class BiddingRetryTimer extends CountDownTimer {
    final BiddingAdLoader loader;
    final BiddingAdLoader.FinishCallback callback;

    BiddingRetryTimer(BiddingAdLoader loader, long duration, BiddingAdLoader.FinishCallback callback) {
        // Ticks each second, but onTick does nothing, so only onFinish has an effect.
        super(duration, 1000L);
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        BiddingAdLoader biddingAdLoader = this.loader;
        // Incremented before the callback, so the callback sees the updated count.
        biddingAdLoader.finishCount = biddingAdLoader.finishCount + 1;
        BiddingAdLoader.FinishCallback finishCallback = this.callback;
        if (finishCallback != null) {
            finishCallback.onComplete();
        }
    }
}
