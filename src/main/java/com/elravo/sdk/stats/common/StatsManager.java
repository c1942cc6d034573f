package com.elravo.sdk.stats.common;

import android.os.SystemClock;

import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdSdkBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Buffers stats records, saves them into files under files/&lt;dataDir&gt; and has its uploader send the files.
 * The buffer is saved when it is full or the save interval has passed; the files are uploaded after a save
 * (doFlush) or when checkUpload finds the upload interval passed.
 */
public abstract class StatsManager {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    protected final String TAG;
    protected final AdSdkBase adSdk;
    protected final StatsConfig statsConfig;
    protected StatsUploader uploader;

    /**
     * Starts at construction, so the first interval save waits a full save interval.
     */
    private long lastSaveTime = SystemClock.uptimeMillis();
    /**
     * Zero means never uploaded, so the first checkUpload flushes at once.
     */
    private long lastUploadTime;
    /**
     * Volatile: set on the flushing thread and cleared on the upload worker.
     */
    private volatile boolean uploading;

    public StatsManager(AdSdkBase adSdk, StatsConfig statsConfig) {
        this.adSdk = adSdk;
        this.statsConfig = statsConfig;
        this.TAG = getStatsName();
    }

    public abstract void configure();

    protected abstract StatsUploader getUploader();

    /** Saves the buffer through saveData. */
    protected abstract void uploadData();

    protected abstract boolean isFull();

    protected abstract String getStatsName();

    /**
     * Runs on the stats thread after a record was added.
     */
    protected void checkFlush() {
        long now = SystemClock.uptimeMillis();
        // With saveInterval 60, a record arriving 60000 ms after the last save triggers a save
        // even when the buffer is not full.
        if (isFull() || now - lastSaveTime >= statsConfig.getSaveInterval() * 1000L) {
            lastSaveTime = now;
            uploadData();
        }
    }

    public void checkUpload() {
        // Runs on the stats thread, in order with the checkFlush calls queued there.
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                long now = SystemClock.uptimeMillis();
                if (lastUploadTime == 0 || now - lastUploadTime >= statsConfig.getUploadInterval() * 1000L) {
                    doFlush();
                }
            }
        });
    }

    /**
     * Appends the payload as lines to the newest data file, or starts a new file when that one is full or uploading.
     */
    protected boolean saveData(String payload) {
        if (payload == null || payload.isEmpty()) {
            return false;
        }
        File dir = getDataFolder();
        // Nothing is saved when the folder is missing and cannot be made.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        List<File> files = listDataFiles();
        // Oldest first, so the last file is the newest.
        File target = files.isEmpty() ? null : files.get(files.size() - 1);
        // a file being uploaded is deleted once sent: what comes meanwhile goes into a new one
        if (target == null || uploading || target.length() + payload.length() > statsConfig.getUploadMaxLength() * 1024L) {
            target = new File(dir, System.currentTimeMillis() + ".dat");
            // Names are millis; a clash within the same millisecond adds the file count to the
            // name.
            if (target.exists()) {
                target = new File(dir, System.currentTimeMillis() + "_" + files.size() + ".dat");
            }
        }
        boolean append = target.exists();
        try (FileOutputStream out = new FileOutputStream(target, append)) {
            // Records are separated by a newline; a new file starts without one.
            out.write(((append ? "\n" : "") + payload).getBytes(UTF8));
        } catch (IOException e) {
            RunLog.e(TAG, "save stats data failed", e);
            return false;
        }
        // At most files.size() - 1 are removed, so the newest file, the one just written, stays.
        removeOldFiles();
        return true;
    }

    /**
     * Uploads the saved files now, one request a file, deleting each that the server took.
     */
    protected void doFlush() {
        // Set before the checks, so a disabled or busy flush still restarts the upload interval.
        lastUploadTime = SystemClock.uptimeMillis();
        if (!statsConfig.isUploadEnabled() || uploading) {
            onFlush();
            return;
        }
        final List<File> files = getUploader().filterFiles(listDataFiles());
        if (!files.isEmpty()) {
            // Set before the worker starts, so saves meanwhile go to a new file and a second flush
            // skips uploading.
            uploading = true;
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (File file : files) {
                            if (getUploader().upload(file)) {
                                // Files the server did not take stay for the next flush.
                                file.delete();
                            }
                        }
                    } finally {
                        // Cleared even when an upload throws, so later flushes are not blocked.
                        uploading = false;
                    }
                }
            });
        }
        // onFlush runs whether or not an upload started.
        onFlush();
    }

    protected void onFlush() {
    }

    protected File getDataFolder() {
        // dataDir is relative to the app's private files directory.
        return new File(AdSdkBase.getApplicationContext().getFilesDir(), statsConfig.getDataDir());
    }

    /**
     * The data files, oldest first.
     */
    protected List<File> listDataFiles() {
        File[] files = getDataFolder().listFiles();
        List<File> result = new ArrayList<>();
        if (files == null) {
            return result;
        }
        // Names begin with the creation millis, so name order is creation order.
        Arrays.sort(files);
        // Days 7 gives a cutoff 604800000 ms before now; older files are deleted during listing.
        long oldest = System.currentTimeMillis() - statsConfig.getDays() * 24L * 3600L * 1000L;
        for (File file : files) {
            // Subdirectories are skipped, not deleted.
            if (!file.isFile()) {
                continue;
            }
            if (file.lastModified() < oldest) {
                file.delete();
            } else {
                result.add(file);
            }
        }
        return result;
    }

    private void removeOldFiles() {
        List<File> files = listDataFiles();
        if (files.size() > statsConfig.getFileCount()) {
            // With fileCount 100, delFileCount 20 and 101 files, the oldest 20 go; the newest file
            // is never removed.
            int count = Math.min(statsConfig.getDelFileCount(), files.size() - 1);
            for (int i = 0; i < count; i++) {
                files.get(i).delete();
            }
        }
    }
}
