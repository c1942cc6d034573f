/*
 * Keeps per-hour counters of monitor events in memory, keyed by slot, placement, action and hour,
 * and mirrors them to the noah_table_monitor table. The constructor opens the database, posts a
 * one-time background load of stored rows, and schedules a delayed purge of old rows. addRecord
 * updates the in-memory deque under the write lock and then posts the matching insert or update to
 * a background thread. countRecent and getLastUpdateMillis answer queries from memory only, under
 * the read lock. Until the background load has run, answers reflect only records added since
 * construction.
 */
package com.elravo.sdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.sdk.db.MonitorDbHelper;
import com.elravo.sdk.db.MonitorRecord;
import com.elravo.sdk.service.AdContextProvider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MonitorCache {

    private static final String TAG = "sdk-monitor-db";

    private static final int DEFAULT_FLAGS = 0;

    private final AtomicBoolean loaded;
    /**
     * Records added by addRecord go to the front and rows loaded from the database go to the back,
     * so a front-to-back scan meets new records before stored ones.
     */
    private final ArrayDeque<MonitorRecord> records;

    private final ReentrantLock lock;
    private final ReentrantReadWriteLock rwLock;

    /**
     * Read once in the constructor and never changed, so every lock call and its matching unlock
     * always act on the same lock object.
     */
    private final boolean enableReadWriteLock;

    private final SQLiteDatabase readDb;
    private final SQLiteDatabase writeDb;

    public MonitorCache() {
        loaded = new AtomicBoolean(false);
        records = new ArrayDeque<>();
        lock = new ReentrantLock();
        rwLock = new ReentrantReadWriteLock();
        enableReadWriteLock = AdContextProvider.getAdContext().getShellGlobalConfig().isEnableReadWriteLock();

        MonitorDbHelper helper = MonitorDbHelper.getInstance();
        readDb = helper.getReadableDatabase();
        writeDb = helper.getWritableDatabase();
        // The load runs on another thread, so the constructor returns before stored rows are in
        // records.
        loadOnce();

        // The purge runs 30 seconds after construction and only touches the database.
        cleanExpired();
    }

    /**
     * With the flag off, readers share the single ReentrantLock with writers, so two readers also
     * exclude each other.
     */
    public void lockRead() {
        if (enableReadWriteLock) {
            rwLock.readLock().lock();
        } else {
            lock.lock();
        }
    }

    public void unlockRead() {
        if (enableReadWriteLock) {
            rwLock.readLock().unlock();
        } else {
            lock.unlock();
        }
    }

    public void lockWrite() {
        if (enableReadWriteLock) {
            rwLock.writeLock().lock();
        } else {
            lock.lock();
        }
    }

    public void unlockWrite() {
        if (enableReadWriteLock) {
            rwLock.writeLock().unlock();
        } else {
            lock.unlock();
        }
    }

    /**
     * Merges the record into memory and persists it asynchronously. A record matching an existing
     * entry on all four key fields increments that entry instead of being added.
     */
    public void addRecord(MonitorRecord record) {
        // Invalid records are dropped before any lock is taken, so nothing is stored or written
        // for them.
        if (!record.isValid()) return;
        boolean isNew = true;
        MonitorRecord exists = null;
        lockWrite();
        for (MonitorRecord r : records) {
            // dateKey already carries the hour and the action, so two adds for the same slot,
            // placement and action in the same hour hit the same entry. For example, three adds in
            // one hour leave one entry with count 3.
            if (record.getSlotId().equals(r.getSlotId())
                    && record.getPlacementId().equals(r.getPlacementId())
                    && record.getAction().equals(r.getAction())
                    && record.getDateKey().equals(r.getDateKey())) {
                isNew = false;
                exists = r;
                break;
            }
        }
        if (!isNew) {
            exists.incrementCount();
            exists.touch();
            // Pointing record at the merged entry makes the background task write the merged
            // count, not the count of 1 from the argument.
            record = exists;
        } else {
            // A new record is placed in front.
            records.addFirst(record);
        }
        unlockWrite();
        // The task reads the entry's fields when it runs, so increments made by later adds before
        // then may already be in the values written.
        final MonitorRecord toSave = record;
        final boolean finalIsNew = isNew;
        ThreadUtil.post(DEFAULT_FLAGS, new Runnable() {
            @Override
            public void run() {
                try {
                    writeDb.beginTransaction();

                    ContentValues values = new ContentValues();
                    values.put("action", toSave.getAction());
                    values.put("cnt", toSave.getCount());
                    values.put("slotId", toSave.getSlotId());
                    values.put("millis", toSave.getTimeMillis());
                    values.put("date", toSave.getDateKey());
                    values.put("pid", toSave.getPlacementId());
                    values.put("last_update_millis", toSave.getLastUpdateMillis());

                    // A new entry is written with replace, which inserts a row and removes any row
                    // that conflicts with it on a unique constraint. An existing entry updates its
                    // count and last-update time by its four key columns.
                    if (finalIsNew) {
                        writeDb.replace("noah_table_monitor", null, values);
                    } else {
                        String format = "update %s set %s=?, %s=? where %s=? and %s=? and %s=? and %s=?";
                        String sql = String.format(Locale.US, format,
                                "noah_table_monitor", "cnt",
                                "last_update_millis",
                                "slotId",
                                "pid",
                                "action",
                                "date");
                        // The bound values follow the placeholder order in the format: the two set
                        // columns first, then the four where columns.
                        writeDb.execSQL(sql, new Object[]{
                                toSave.getCount(), toSave.getLastUpdateMillis(),
                                toSave.getSlotId(), toSave.getPlacementId(),
                                toSave.getAction(), toSave.getDateKey()});
                    }

                    writeDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // beginTransaction can throw before a transaction is open, so endTransaction
                    // is called only if one is active.
                    if (writeDb.inTransaction()) {
                        writeDb.endTransaction();
                    }
                }
            }
        });
    }

    /**
     * Returns one sum per window: for each window, the counts of matching records whose start time
     * is no older than that window. It returns null when windows is empty or every window is
     * negative.
     */
    public int[] countRecent(String slotId, String action, String pid, long[] windows) {
        long max = maxWindow(windows);
        if (max < 0) return null;
        int[] counts = new int[windows.length];
        long now = System.currentTimeMillis();
        lockRead();
        try {
            for (int i = 0; i < windows.length; i++) {
                for (MonitorRecord record : records) {
                    if (!slotId.equals(record.getSlotId())) continue;
                    if (!action.equals(record.getAction())) continue;
                    if (!pid.equals(record.getPlacementId())) continue;
                    // Age is measured from the record's timeMillis, which for records built by
                    // addRecord callers is the start of their hour. At 14:50 an entry for the
                    // 14:00 hour has age 50 minutes, so a 3,600,000 ms window counts it and a
                    // 1,800,000 ms window does not.
                    long time = now - record.getTimeMillis();
                    if (time <= windows[i]) {
                        counts[i] += record.getCount();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            unlockRead();
        }
        return counts;
    }

    /**
     * Returns the last-update time of the first match in deque order, or -1 when nothing matches.
     */
    public long getLastUpdateMillis(String slotId, String action, String pid) {
        lockRead();
        try {
            for (MonitorRecord record : records) {
                if (!slotId.equals(record.getSlotId())) continue;
                if (!action.equals(record.getAction())) continue;
                // An empty or null pid matches any placement.
                if (StringUtil.isNotEmpty(pid) && !pid.equals(record.getPlacementId())) continue;
                return record.getLastUpdateMillis();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            unlockRead();
        }
        return -1;
    }

    /**
     * The flag belongs to this instance, so it only stops a second load by the same cache.
     */
    private void loadOnce() {
        if (loaded.getAndSet(true)) {
            return;
        }

        ThreadUtil.post(DEFAULT_FLAGS, new Runnable() {
            @Override
            public void run() {
                loadFromDb();
            }
        });
    }

    /**
     * Reads every stored row into a local list without holding the lock, then merges the list into
     * records under the write lock.
     */
    private void loadFromDb() {
        Cursor c = null;
        try {
            List<MonitorRecord> list = new ArrayList<>();
            // Rows come newest first, so appending them with addLast keeps the back of the deque
            // in descending time order.
            c = readDb.query(false, "noah_table_monitor", null, null, null, null, null, "millis DESC", null);
            if (c != null) {
                while (c.moveToNext()) {
                    String slotId = c.getString(c.getColumnIndex("slotId"));
                    String action = c.getString(c.getColumnIndex("action"));
                    long count = c.getLong(c.getColumnIndex("cnt"));
                    long time = c.getLong(c.getColumnIndex("millis"));
                    String date = c.getString(c.getColumnIndex("date"));
                    String pid = c.getString(c.getColumnIndex("pid"));
                    long lastUpdate = c.getLong(c.getColumnIndex("last_update_millis"));
                    MonitorRecord record = new MonitorRecord(slotId, action, pid, date, count, time, lastUpdate);
                    // Rows that fail isValid, such as those with a non-positive millis, are
                    // skipped.
                    if (record.isValid()) {
                        list.add(record);
                    }
                }
            }
            lockWrite();
            // records added before this load stay (their rows are written after it) and take in their stored count
            for (MonitorRecord stored : list) {
                MonitorRecord added = null;
                for (MonitorRecord r : records) {
                    if (stored.getSlotId().equals(r.getSlotId())
                            && stored.getPlacementId().equals(r.getPlacementId())
                            && stored.getAction().equals(r.getAction())
                            && stored.getDateKey().equals(r.getDateKey())) {
                        added = r;
                        break;
                    }
                }
                if (added != null) {
                    // The stored row's count is added to the in-memory entry so that the total
                    // covers both.
                    added.setCount(added.getCount() + stored.getCount());
                } else {
                    records.addLast(stored);
                }
            }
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
     * Deletes old rows in one transaction on a background thread. Entries already in records are
     * not removed.
     */
    private void cleanExpired() {
        ThreadUtil.postDelayed(DEFAULT_FLAGS, new Runnable() {
            @Override
            public void run() {
                try {
                    writeDb.beginTransaction();
                    // rows older than three days are dropped
                    long expired = System.currentTimeMillis() - 259200000L;
                    writeDb.delete("noah_table_monitor", "millis<?", new String[]{String.valueOf(expired)});
                    writeDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (writeDb.inTransaction()) {
                        writeDb.endTransaction();
                    }
                }
            }
        }, 30000);
    }

    /**
     * Returns -1 for an empty array. countRecent uses the result only to check its sign.
     */
    private long maxWindow(long[] windows) {
        if (windows.length == 0) return -1;
        long max = windows[0];
        for (long w : windows) {
            if (max < w) max = w;
        }
        return max;
    }

}
