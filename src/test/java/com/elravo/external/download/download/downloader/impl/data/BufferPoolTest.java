/*
 * Exercises the static DataBuffer pool. A recycled buffer comes back from the next obtain with
 * length and pos reset to 0. Once the byte cap is reached and no free buffer remains, obtain
 * blocks until another thread recycles one.
 */
package com.elravo.external.download.download.downloader.impl.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BufferPoolTest {

    @Test
    public void recycledBufferIsHandedOutAgainEmptied() throws InterruptedException {
        DataBuffer buffer = BufferPool.obtain();
        buffer.length = 10;
        buffer.pos = 4;
        BufferPool.recycle(buffer);

        DataBuffer again = BufferPool.obtain();

        assertSame(buffer, again);
        assertEquals(0, again.length);
        assertEquals(0, again.pos);
    }

    @Test(timeout = 5000)
    public void fullPoolWaitsForARecycledBuffer() throws InterruptedException {
        final List<DataBuffer> taken = new ArrayList<>();
        // Takes buffers until the pool can neither allocate another within MAX_POOL_BYTES nor hand
        // out a free one from head, so the next obtain has to wait.
        while (BufferPool.allocatedBytes + DataBuffer.SIZE <= BufferPool.MAX_POOL_BYTES || BufferPool.head != null) {
            taken.add(BufferPool.obtain());
        }
        final DataBuffer returned = taken.get(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferPool.recycle(returned);
            }
        }).start();

        assertSame(returned, BufferPool.obtain());
        assertEquals(BufferPool.MAX_POOL_BYTES / DataBuffer.SIZE, taken.size());
        // Returns every buffer, because the pool is static and later tests share it.
        for (DataBuffer buffer : taken) {
            BufferPool.recycle(buffer);
        }
    }
}
