/*
 * Keeps recent per-request ad records (AdInfo) in an in-memory deque, newest first and capped at
 * 300, and in the SQLite table noah_table_exl. A save updates memory under the write lock and then
 * persists the record on a background thread. Queries scan the deque under the read lock and stop
 * at the first entry of the slot that falls outside their time window. The constructor starts a
 * one-time background load of rows newer than sdk_exl_select_hour hours (default 2) that replaces
 * the deque contents, and schedules a single delete of old rows. Locking uses either a read-write
 * lock or one plain lock, chosen from shell config at construction.
 */
package com.elravo.sdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.db.ExlDbHelper;
import com.elravo.sdk.db.AdInfo;
import com.elravo.sdk.service.AdContextProvider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ExlModelCache {
    private static final String TAG = "sdk-monitor-db";
    private static final int FLAG_NONE = 0;
    private static final int MAX_NUM = 300;

    /**
     * Makes sure the database load is started only once.
     */
    private final AtomicBoolean loaded;
    /**
     * Newest first; every query depends on this order to stop at the first entry that is too old.
     */
    private final ArrayDeque<AdInfo> models;
    private final ReentrantLock lock;
    private final ReentrantReadWriteLock rwLock;
    private final SQLiteDatabase readDb;
    private final SQLiteDatabase writeDb;
    /**
     * Read once in the constructor, so every lock call and its matching unlock go through the same
     * kind of lock.
     */
    private boolean useReadWriteLock;

    public ExlModelCache() {
        loaded = new AtomicBoolean(false);
        models = new ArrayDeque<>();
        lock = new ReentrantLock();
        rwLock = new ReentrantReadWriteLock();
        useReadWriteLock = AdContextProvider.getAdContext().getShellGlobalConfig().isEnableReadWriteLock();

        ExlDbHelper helper = ExlDbHelper.getInstance();
        readDb = helper.getReadableDatabase();
        writeDb = helper.getWritableDatabase();

        ensureLoaded();
        scheduleCleanup();
    }

    /**
     * When the flag is false, readers and writers share one exclusive lock, so reads never run in
     * parallel.
     */
    public void lockRead() {
        if (useReadWriteLock) {
            rwLock.readLock().lock();
        } else {
            lock.lock();
        }
    }

    public void unlockRead() {
        if (useReadWriteLock) {
            rwLock.readLock().unlock();
        } else {
            lock.unlock();
        }
    }

    public void lockWrite() {
        if (useReadWriteLock) {
            rwLock.writeLock().lock();
        } else {
            lock.lock();
        }
    }

    public void unlockWrite() {
        if (useReadWriteLock) {
            rwLock.writeLock().unlock();
        } else {
            lock.unlock();
        }
    }

    /**
     * Invalid models are ignored. At capacity, the tail (oldest) entry is removed before the new
     * model is placed at the head, and the contains check relies on AdInfo equality.
     */
    public void saveModel(AdInfo model) {
        if (!model.isValid()) {
            return;
        }

        lockWrite();
        if (models.size() >= MAX_NUM) {
            models.pollLast();
        }
        if (!models.contains(model)) {
            models.addFirst(model);
        }
        unlockWrite();

        RunLog.i("Noah-Exl", "save exl model " + model.getAction() + " " + model.getJson());
        // replace inserts the row or overwrites a row that conflicts with it, so saving the same
        // model again updates its stored row.
        ThreadUtil.execute(0, new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put("id", model.getId());
                    values.put("slotId", model.getSlotId());
                    values.put("task_ctm", model.getTimeMillis());
                    values.put("task_id", model.getAction());
                    values.put("task_infos", model.getJson());

                    writeDb.beginTransaction();
                    writeDb.replace("noah_table_exl", null, values);
                    writeDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // endTransaction runs even after a failure, and the write is rolled back when
                    // setTransactionSuccessful was not reached.
                    writeDb.endTransaction();
                }
            }
        });
    }

    /**
     * Counts the leading run of this slot's entries that are inside the window and failed for
     * sdfId. The first entry of the slot that is too old or did not fail ends the scan, so only
     * consecutive recent failures count. Entries of other slots are skipped without ending the
     * scan.
     */
    public int countRecentFills(String slotId, String sdfId, long intervalMillis) {
        // The window is widened by 10 seconds, e.g. an interval of 300000 ms looks back 310000 ms.
        long start = System.currentTimeMillis() - intervalMillis - 10000;
        int hit = 0;
        lockRead();
        try {
            for (AdInfo model : models) {
                if (slotId.equals(model.getSlotId())) {
                    if (model.getTimeMillis() > start && model.isStateFailed(sdfId)) {
                        hit++;
                    } else {
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            unlockRead();
        }
        return hit;
    }

    /**
     * Takes up to minCount of the slot's newest entries inside the window, adds
     * getPriceSummary()[0] into total and [1] into price, and returns price / total. For example,
     * with minCount 2, summaries {2, 3.0} and {1, 1.5} give 4.5 / 3 = 1.5.
     */
    public double averagePrice(String slotId, long intervalMillis, long minCount) {
        long start = System.currentTimeMillis() - intervalMillis;
        int count = 0;
        int total = 0;
        double price = 0;
        lockRead();
        try {
            for (AdInfo model : models) {
                if (slotId.equals(model.getSlotId())) {
                    if (model.getTimeMillis() > start) {
                        count++;
                        // The running total is cast to int at each step, which drops any
                        // fractional part.
                        total = (int) (total + model.getPriceSummary()[0]);
                        price += model.getPriceSummary()[1];
                        if (count >= minCount) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            // Returns -1 when fewer than minCount entries were found or total is not positive. The
            // check sits inside try, so finally still releases the read lock on this early return.
            if (count < minCount || total <= 0) {
                RunLog.i("Noah-Exl", slotId + " ava price is invalid by price count too little: " + count + "/ " + minCount);
                return -1;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return -1;
        } finally {
            unlockRead();
        }
        return price / total;
    }

    /**
     * Only the newest entry of the slot is consulted: inside the window its price for sdfId is
     * returned, otherwise -1. Older entries of the slot are never examined.
     */
    public double latestPrice(String slotId, long intervalMillis, String sdfId) {
        long start = System.currentTimeMillis() - intervalMillis;
        lockRead();
        try {
            for (AdInfo model : models) {
                if (slotId.equals(model.getSlotId())) {
                    if (model.getTimeMillis() > start) {
                        return model.getPrice(sdfId);
                    } else {
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            unlockRead();
        }
        return -1;
    }

    /**
     * getAndSet ensures that only the first caller schedules the load.
     */
    private void ensureLoaded() {
        if (!loaded.getAndSet(true)) {
            ThreadUtil.execute(0, new Runnable() {
                @Override
                public void run() {
                    loadRecent();
                }
            });
        }
    }

    /**
     * Reads up to 300 rows newer than the cutoff, sorted newest first to match the deque order,
     * and keeps the valid ones. It then swaps them in under the write lock, so entries saved to
     * memory before the swap are replaced by the database rows.
     */
    private void loadRecent() {
        Cursor c = null;
        try {
            List<AdInfo> list = new ArrayList<>();
            // With the default of 2 hours, the cutoff is now minus 7200000 ms.
            long expire = System.currentTimeMillis() - AdContextProvider.getAdContext().getServerConfig().getInt("sdk_exl_select_hour", 2) * 3600000L;
            String selection = "task_ctm > ?";
            String[] selectionArgs = {Long.toString(expire)};
            int max = MAX_NUM;
            c = readDb.query(false, "noah_table_exl", null, selection, selectionArgs, null, null, "task_ctm DESC", String.valueOf(max));
            if (c != null) {
                while (c.moveToNext()) {
                    String id = c.getString(c.getColumnIndex("id"));
                    String slotId = c.getString(c.getColumnIndex("slotId"));
                    String taskId = c.getString(c.getColumnIndex("task_id"));
                    long taskCtm = c.getLong(c.getColumnIndex("task_ctm"));
                    String taskInfos = c.getString(c.getColumnIndex("task_infos"));
                    AdInfo model = new AdInfo(slotId, taskId, taskInfos, id, taskCtm);
                    if (model.isValid()) {
                        list.add(model);
                    }
                }
            }
            lockWrite();
            models.clear();
            models.addAll(list);
            unlockWrite();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Runs once, 30 seconds after construction, and deletes rows whose task_ctm is more than
     * 259200000 ms (72 hours) old; the in-memory deque is left unchanged.
     */
    private void scheduleCleanup() {
        ThreadUtil.executeDelayed(0, new Runnable() {
            @Override
            public void run() {
                try {
                    long current = System.currentTimeMillis();
                    long ago = current - 259200000L;
                    writeDb.beginTransaction();
                    writeDb.delete("noah_table_exl", "task_ctm<?", new String[]{String.valueOf(ago)});
                    writeDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    writeDb.endTransaction();
                }
            }
        }, 30000L);
    }

}
