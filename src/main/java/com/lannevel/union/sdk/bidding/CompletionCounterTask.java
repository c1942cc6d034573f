/*
 * Counts its own runs for one slot and logs completion of the whole waterfall when the count
 * reaches totalTasks; it touches no cache.
 */
package com.lannevel.union.sdk.bidding;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;

final class CompletionCounterTask implements Runnable {
    final int totalTasks;
    /**
     * Starts at zero; completion is logged only when it equals totalTasks exactly, so runs past
     * that count log nothing more.
     */
    int completedCount;
    final UnionAdLoader cacheManager;
    final UnionAdSlot slot;

    CompletionCounterTask(UnionAdLoader u, UnionAdSlot s, int tasks) {
        this.cacheManager = u;
        this.slot = s;
        this.totalTasks = tasks;
    }

    @Override
    public void run() {
        completedCount++;
        BLogger.e("UAD_WF_LOG", Thread.currentThread().getName() + " " + slot.getSlotId() + " 完成" + completedCount + "次任务 总任务：" + totalTasks);
        if (completedCount == totalTasks) {
            BLogger.d("UAD_WF_LOG", "整套瀑布流执行完毕");
        }
    }
}
