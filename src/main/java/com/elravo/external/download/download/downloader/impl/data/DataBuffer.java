/*
 * A 32 KB byte chunk with a fill length and a read position, pooled by BufferPool and linked into
 * its free list. When run as a Runnable it reports itself to an optional callback.
 */
package com.elravo.external.download.download.downloader.impl.data;

public final class DataBuffer implements Runnable {

    public final byte[] data = new byte[SIZE];
    /**
     * Both are set to zero by BufferPool.recycle.
     */
    public int length, pos;

    /**
     * Link to the next free buffer while in the pool; pollBuffer sets it to null when the buffer
     * is handed out.
     */
    DataBuffer next;

    public interface Callback {
        void onFinished(DataBuffer dataBuffer);
    }

    private Callback callback;

    /**
     * Package-private so buffers are created only through BufferPool and counted against its cap.
     */
    DataBuffer() {
    }

    public void setCallback(Callback callback){
        this.callback = callback;
    }

    private void notifyCallback(){
        if(callback != null){
            callback.onFinished(this);
        }
    }

    @Override
    public void run() {
        // Running the buffer only forwards it to the callback, so it can be posted to an executor
        // or handler to signal it is done.
        notifyCallback();
    }

    static final int SIZE = 32 * 1024;
}
