/*
 * Hands out fixed-size DataBuffer objects to several threads under a 6 MB cap. obtain reuses a
 * free buffer, allocates a new one while under the cap, or otherwise blocks until recycle returns
 * one. Free buffers form a singly linked stack through DataBuffer.next, and all state is guarded
 * by the class monitor.
 */
package com.elravo.external.download.download.downloader.impl.data;

public final class BufferPool {
    /**
     * With 32 KB buffers this allows 6 * 1024 / 32 = 192 buffers in total.
     */
    static final int MAX_POOL_BYTES = 6 * 1024 * 1024;//6M

    /**
     * Counts buffers ever created; recycling does not reduce it, so the cap limits total
     * allocation.
     */
    static long allocatedBytes = 0;

    static DataBuffer head;

    private BufferPool() {
    }

    /**
     * Pops the top of the free stack; callers must hold the class lock.
     */
    private static DataBuffer pollBuffer() {
        if (head == null) return null;
        DataBuffer b = head;
        head = b.next;
        b.next = null;
        return b;
    }

    public static DataBuffer obtain() throws InterruptedException {
        synchronized (BufferPool.class) {
            if (head != null) return pollBuffer();
            if (allocatedBytes + DataBuffer.SIZE <= MAX_POOL_BYTES) {
                DataBuffer b = new DataBuffer();
                allocatedBytes += DataBuffer.SIZE;
                return b;
            }
            for (; ; ) {
                DataBuffer b = pollBuffer();
                if (b != null) return b;
                // wait releases the lock until recycle notifies; the loop retries the pop after
                // each wakeup, and an interrupt ends the wait with InterruptedException.
                BufferPool.class.wait();
            }
        }
    }

    public static void recycle(DataBuffer b) {
        synchronized (BufferPool.class) {
            // Resets length and pos so the next holder starts empty; the byte contents are not
            // cleared.
            b.length = b.pos = 0;
            b.next = head;
            head = b;
            // notify wakes one waiter, matching the single buffer just pushed.
            BufferPool.class.notify();
        }
    }
}
