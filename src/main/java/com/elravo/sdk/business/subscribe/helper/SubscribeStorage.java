/*
 * Persists subscription data as serialized StorageData objects in two files under the app's
 * noah_ads folder: one for subscribe events, one for download tasks. Each save reads the whole
 * file, replaces any equal task, stamps lastCheckTime and writes everything back.
 * deleteLocalEvents moves events whose appId matches a given app into the download-task file,
 * filling in that app's details, then rewrites the event file with the rest. Download tasks are
 * cached in memory after the first load or save, and deleteDownloadTask edits that cached list in
 * place before writing it.
 */
package com.elravo.sdk.business.subscribe.helper;

import com.elravo.baseutil.FileUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.subscribe.model.SubscribeApp;
import com.elravo.sdk.business.subscribe.model.SubscribeTask;
import com.elravo.sdk.stats.wa.WaStatsHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubscribeStorage {

    private static final String TAG = "SubscribeStorage";
    private final AdSdkBase engine;
    /**
     * This is the same list object that saveDownloadTask last wrote or getDownloadTasks loaded.
     * Anyone holding the returned list also sees edits made by deleteDownloadTask.
     */
    private List<SubscribeTask> cachedDownloadTasks;

    public SubscribeStorage(AdSdkBase engine) {
        this.engine = engine;
    }

    private String getSubscribeStoragePath() {
        return engine.getAppContext().getFilesDir() + File.separator + "noah_ads" + File.separator + "noah_subscribe_storage_v1";
    }

    public String getDownloadTaskStoragePath() {
        return engine.getAppContext().getFilesDir() + File.separator + "noah_ads" + File.separator + "noah_subscribe_download_task_v1";
    }

    public boolean saveSubscribeEvent(SubscribeTask task) {
        String storagePath = getSubscribeStoragePath();
        boolean success = saveEventToFile(task, storagePath);
        // Reports 1 for a successful write and 0 otherwise, including for a null task.
        WaStatsHelper.reportAppSubscribeSave(engine, success ? 1 : 0);
        return success;
    }

    private boolean saveEventToFile(SubscribeTask task, String storagePath) {

        if (task == null) {
            return false;
        }

        RunLog.d("Scrdlman","saveSubscribeEvent:" + task);
        // If the read gives null, a fresh container is started, so the first save creates the file
        // contents.
        StorageData storageData = (StorageData) FileUtil.readObjectFromFile(storagePath);
        if (storageData == null) {
            storageData = new StorageData();
        }

        if (storageData.eventList == null) {
            storageData.eventList = new ArrayList<>();
        }

        task.lastCheckTime = System.currentTimeMillis();

        // replace old data
        storageData.eventList.remove(task);
        // The remove relies on SubscribeTask.equals, and the updated task always goes to the end
        // of the list.
        storageData.eventList.add(task);

        RunLog.d("Scrdlman","saveSubscribeEvent result:" + storageData.eventList.toString());
        return FileUtil.writeObjectToFile(storagePath, storageData);
    }

    private List<SubscribeTask> loadEventList(String storagePath) {
        List<SubscribeTask> eventList;

        StorageData storageData = (StorageData) FileUtil.readObjectFromFile(storagePath);
        if (storageData == null) {
            // Returns null when there is no stored container; a container with a null list also
            // yields null.
            return null;
        } else {
            eventList = storageData.eventList;
        }

        return eventList;
    }

    public List<SubscribeTask> getSubscribeEvents(){
        return loadEventList(getSubscribeStoragePath());
    }

    public void deleteLocalEvents(List<SubscribeApp> apps, SubscribeController.DownloadCallback callback) {
        // The work is posted through ThreadUtil, so the caller returns before any file is touched,
        // and the callback fires from the posted runnable.
        ThreadUtil.post(3, new Runnable() {
            @Override
            public void run() {
                RunLog.d("Scrdlman", "deleteLocalEvents:" + apps);

                List<SubscribeTask> eventList = getSubscribeEvents();
                if (eventList == null || eventList.size() == 0) {
                    return;
                }

                // An empty app list leaves the event file untouched.
                if (apps.size() == 0) {
                    return;
                }

                for (Iterator<SubscribeTask> iterator = eventList.iterator(); iterator.hasNext(); ) {
                    SubscribeTask task = iterator.next();
                    for (SubscribeApp app : apps) {
                        // The app's current details overwrite the stored event before it is copied
                        // to the download-task file. The break means each event matches at most
                        // one app.
                        if (task.appId == app.appId) {
                            task.appName = app.appName;
                            task.downloadUrl = app.downloadUrl;
                            task.checkDays = app.checkDays;
                            task.packageName = app.packageName;
                            saveDownloadTask(task);

                            if(callback != null){
                                callback.onDownloadFinished(task.appId);
                            }
                            // Removing through the iterator lets the loop drop matched events
                            // without a ConcurrentModificationException.
                            iterator.remove();
                            break;
                        }
                    }
                }

                RunLog.d("Scrdlman", "deleteLocalEvents result:" + eventList);
                // Rewrites the event file with only the unmatched events.
                FileUtil.writeObjectToFile(getSubscribeStoragePath(), new StorageData(eventList));
            }
        });

    }

    private boolean saveDownloadTask(SubscribeTask task) {

        if (task == null) {
            return false;
        }

        RunLog.d("Scrdlman","saveSubscribeEvent:" + task);
        String storagePath = getDownloadTaskStoragePath();
        StorageData storageData = (StorageData) FileUtil.readObjectFromFile(storagePath);
        if (storageData == null) {
            storageData = new StorageData();
        }

        if (storageData.eventList == null) {
            storageData.eventList = new ArrayList<>();
        }

        task.lastCheckTime = System.currentTimeMillis();

        // replace old data
        storageData.eventList.remove(task);
        storageData.eventList.add(task);

        // Keeps the written list as the cache, so getDownloadTasks needs no reload.
        cachedDownloadTasks = storageData.eventList;

        RunLog.d("Scrdlman","saveSubscribeEvent result:" + storageData.eventList.toString());
        return FileUtil.writeObjectToFile(storagePath, storageData);
    }

    public List<SubscribeTask> getDownloadTasks() {
        if(cachedDownloadTasks == null) {
            // Loads from disk only while nothing is cached. A null result leaves the cache empty,
            // so the next call tries again.
            cachedDownloadTasks = loadEventList(getDownloadTaskStoragePath());
        }
        return cachedDownloadTasks;
    }

    public void deleteDownloadTask(long appId) {

        RunLog.d("Scrdlman","deleteDownloadTask:" + appId);

        List<SubscribeTask> eventList = getDownloadTasks();
        if (eventList == null || eventList.size() == 0) {
            return;
        }

        for (Iterator<SubscribeTask> iterator = eventList.iterator(); iterator.hasNext(); ) {
            SubscribeTask task = iterator.next();
            // Only the first task with this appId is removed.
            if (task.appId == appId) {
                iterator.remove();
                break;
            }
        }

        RunLog.d("Scrdlman","deleteDownloadTask result:" + eventList);
        FileUtil.writeObjectToFile(getDownloadTaskStoragePath(), new StorageData(eventList));
    }

    /**
     * A Serializable wrapper written whole to each file. Its eventList can be null after reading,
     * and the save paths replace it with an empty list.
     */
    private static class StorageData implements Serializable {
        public List<SubscribeTask> eventList;

        public StorageData() {
        }

        public StorageData(List<SubscribeTask> eventList) {
            this.eventList = eventList;
        }

    }
}
