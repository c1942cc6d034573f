/*
 * Records ad actions (slot, placement, type, time and hash) in the SQLite table ad_local_ac and
 * mirrors up to 1000 of them, newest first, in an in-memory deque used for counting and lookups. A
 * write takes the write lock and updates the database and the deque in one transaction. Reads use
 * tryLock and do not wait: they return empty results while the lock is busy. The database is
 * loaded once, on first use, in the background when called from the main thread and inline
 * otherwise. Whether the lock is read-write or one plain lock comes from shell config.
 */
package com.elravo.sdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.db.AdDbRecord;
import com.elravo.sdk.db.AdDbHelper;
import com.elravo.sdk.service.AdContextProvider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LocalCacheManager {

    public static final int FLAG_NONE = 0;
    private static final int MAX_SIZE = 1000;
    private final ReentrantLock lock;
    private final ReentrantReadWriteLock rwLock;
    private final AtomicBoolean loaded;
    /**
     * Newest first and kept at or below 1000 entries by trimOldest.
     */
    private final ArrayDeque<AdDbRecord> recentActions;
    private final SQLiteDatabase writeDb;
    private final SQLiteDatabase readDb;
    private boolean useReadWriteLock;
    private static final String TAG = "LocalCacheManager";

    /**
     * Calling ensureLoaded here starts the load, so later ensureLoaded calls do nothing.
     */
    public LocalCacheManager() {
        lock = new ReentrantLock();
        rwLock = new ReentrantReadWriteLock();
        loaded = new AtomicBoolean(false);
        recentActions = new ArrayDeque<>();
        useReadWriteLock = AdContextProvider.getAdContext().getShellGlobalConfig().isEnableReadWriteLock();
        AdDbHelper helper = new AdDbHelper(AdSdkBase.getApplicationContext());
        this.readDb = helper.getReadableDatabase();
        this.writeDb = helper.getWritableDatabase();
        this.ensureLoaded();
    }

    /**
     * Does not block; a caller must call unlockRead only when this returned true.
     */
    public boolean tryLockRead() {
        return this.useReadWriteLock ? this.rwLock.readLock().tryLock() : this.lock.tryLock();
    }

    public void unlockRead() {
        if(this.useReadWriteLock) {
            this.rwLock.readLock().unlock();
        }
        else {
            this.lock.unlock();
        }
    }

    public void lockWrite() {
        if(this.useReadWriteLock) {
            this.rwLock.writeLock().lock();
        }
        else {
            this.lock.lock();
        }
    }

    public void unlockWrite() {
        if(this.useReadWriteLock) {
            this.rwLock.writeLock().unlock();
        }
        else {
            this.lock.unlock();
        }
    }

    /**
     * Frees a slot before writing when the deque is full. The deque gets the record only if
     * replace did not throw, and prepending keeps newest-first order only when record times do not
     * decrease.
     */
    public void addAction(AdDbRecord record) {
        ensureLoaded();
        trimOldest();

        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        values.put("placement_id", record.getPlacementId());
        values.put("slotId", record.getSlotId());
        values.put("time", record.getTime());
        values.put("action_type", record.getActionType());
        values.put("action_hash", record.getHash());

        lockWrite();
        try {
            writeDb.beginTransaction();
            writeDb.replace("ad_local_ac", null, values);
            writeDb.setTransactionSuccessful();
            // A new AdDbRecord built from the fields is stored, not the caller's object.
            recentActions.addFirst(new AdDbRecord(record.getId(), record.getSlotId(), record.getActionType(), record.getPlacementId(), record.getTime(), record.getHash()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writeDb.endTransaction();
            unlockWrite();
        }
    }

    /**
     * For each duration i, counts records that have the action type, are at most durations[i] old,
     * match the hash unless actionHash is -1, and match the placement unless placementId is empty.
     * For example, records aged 10 s and 90 s with durations {60000, 120000} give {1, 2}. Returns
     * null when durations is empty or all negative, and all zeros when the read lock is busy.
     */
    public int[] countActions(int actionHash, String actionType, String placementId, long[] durations) {
        ensureLoaded();
        if (maxOf(durations) < 0) return null;
        int[] result = new int[durations.length];
        long now = System.currentTimeMillis();
        boolean locked = false;
        try {
            locked = tryLockRead();
            if (locked) {
                // The deque is scanned once per duration, so the cost grows with durations.length
                // times the deque size.
                for (int i = 0; i < durations.length; i++) {
                    for (AdDbRecord r : recentActions) {
                        if (actionType.equals(r.getActionType()) && now - r.getTime() <= durations[i]) {
                            if (actionHash == -1 || actionHash == r.getHash()) {
                                if (!StringUtil.isNotEmpty(placementId) || placementId.equals(r.getPlacementId())) {
                                    result[i]++;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (locked) {
                unlockRead();
            }
        }
        return result;
    }

    /**
     * Returns the time of the first matching record, which is the newest, or -1 when none matches
     * or the lock is busy. A null placementId throws inside try, and that also yields -1.
     */
    public long lastActionTime(String actionType, String placementId) {
        ensureLoaded();
        boolean locked = false;
        try {
            locked = tryLockRead();
            if (locked) {
                for (Iterator<AdDbRecord> iterator = recentActions.iterator(); iterator.hasNext(); ) {
                    AdDbRecord r = iterator.next();
                    if (actionType.equals(r.getActionType()) && placementId.equals(r.getPlacementId())) {
                        return r.getTime();
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (locked) {
                unlockRead();
            }
        }
        return -1L;
    }

    /**
     * Only the first call loads. On the main looper, the load is posted to a background thread to
     * keep database reads off that thread; on any other thread it runs inline, so the deque is
     * filled before this call returns.
     */
    private void ensureLoaded() {
        if (!loaded.getAndSet(true)) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                ThreadUtil.execute(0, new Runnable() {
                    @Override
                    public void run() {
                        loadRecent();
                    }
                });
            }
            else {
                loadRecent();
            }
        }
    }

    /**
     * Holds the write lock for the whole query, so tryLockRead callers get empty results during
     * loading instead of a half-filled deque. At most the 1000 newest rows are read.
     */
    private void loadRecent() {
        lockWrite();
        Cursor c = null;

        try {
            List<AdDbRecord> list = new ArrayList<>();
            int max = MAX_SIZE;
            c = readDb.query(false, "ad_local_ac", null, null, null, null,null, "time DESC", String.valueOf(max));

            if (c != null) {
                while (c.moveToNext()) {
                    String id = c.getString(c.getColumnIndex("id"));
                    String slotId = c.getString(c.getColumnIndex("slotId"));
                    String placementId= c.getString(c.getColumnIndex("placement_id"));
                    String actionType  = c.getString(c.getColumnIndex("action_type"));
                    long time = c.getLong(c.getColumnIndex("time"));
                    int actionHash = c.getInt(c.getColumnIndex("action_hash"));

                    AdDbRecord record = new AdDbRecord(id, slotId, actionType, placementId, time, actionHash);
                    list.add(record);
                }
            }

            // The deque is replaced only after every row was read, so if the query or a read fails
            // the old contents remain.
            recentActions.clear();
            recentActions.addAll(list);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            unlockWrite();
        }
    }

    /**
     * At 1000 entries, removes the oldest (tail) record from the deque under the lock, then
     * deletes its row by id after releasing the lock. Below capacity it returns early, and that
     * return inside try still runs finally, which releases the lock.
     */
    private void trimOldest() {
        AdDbRecord oldest;
        lockWrite();

        try {
            if (recentActions.size() >= MAX_SIZE) {
                oldest = recentActions.pollLast();
                if (oldest == null) {
                    return;
                }
            } else {
                return;
            }
        } finally {
            unlockWrite();
        }

        try {
            writeDb.beginTransaction();
            writeDb.delete("ad_local_ac", "id=?", new String[]{String.valueOf(oldest.getId())});
            writeDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writeDb.endTransaction();
        }
    }

    /**
     * Returns -1 for an empty array and the largest element otherwise, e.g. {60000, -5} gives
     * 60000.
     */
    private long maxOf(long[] array) {
        if(array.length == 0) {
            return -1L;
        }
        else {
            long max = array[0];
            long[] ts = array;
            int len = array.length;

            for(int i = 0; i < len; ++i) {
                long ele = ts[i];
                if(max < ele) {
                    max = ele;
                }
            }

            return max;
        }
    }
}
