/*
 * Persists AdvertiserInfo entries as one JSON object, keyed by ad key, in a FileStore. saveAll
 * reads the whole file, merges the new entries, drops the oldest beyond MAX_COUNT and rewrites it.
 * loadAll passes the read map to the listener on the caller's thread. read and saveAll lock the
 * singleton, so a save's read-merge-write never interleaves with another save.
 */
package com.elravo.sdk.business.struct;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.util.FileStore;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the ad structs on disk (files/noah_ads/ad_structs), by ad key, the newest MAX_COUNT of them.
 */
public class AdStructStorage {

    private static final String TAG = "dai-struct-storage";
    private static final String FILE_NAME = "ad_structs";
    private static final int MAX_COUNT = 200;

    public interface LoadListener {
        void onLoaded(Map<String, AdvertiserInfo> map);
    }

    private FileStore fileStore;

    private AdStructStorage() {
    }

    static class Holder {
        static AdStructStorage INSTANCE = new AdStructStorage();
    }

    public static AdStructStorage getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Created on first use, so the application context must be available by then.
     */
    private synchronized FileStore getFileStore() {
        if (fileStore == null) {
            fileStore = new FileStore(AdSdkBase.getApplicationContext(), FILE_NAME);
        }
        return fileStore;
    }

    public void loadAll(LoadListener listener) {
        // The listener gets null when the store has no content.
        listener.onLoaded(read());
    }

    public synchronized void saveAll(List<AdvertiserInfo> structs) {
        Map<String, AdvertiserInfo> map = read();
        if (map == null) {
            map = new LinkedHashMap<>();
        }
        for (AdvertiserInfo info : structs) {
            if (info != null && info.key != null) {
                // Removing before putting moves an existing key to the end of the LinkedHashMap,
                // marking it newest; put alone would keep its old place.
                map.remove(info.key);
                map.put(info.key, info);
            }
        }
        Iterator<String> it = map.keySet().iterator();
        // Iteration starts at the oldest key: with 205 entries the first 5 are dropped, leaving
        // 200.
        while (map.size() > MAX_COUNT && it.hasNext()) {
            it.next();
            it.remove();
        }
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, AdvertiserInfo> entry : map.entrySet()) {
                json.put(entry.getKey(), entry.getValue().toJson());
            }
            getFileStore().write(json.toString());
        } catch (Exception e) {
            RunLog.e(TAG, "save structs error", e);
        }
    }

    private synchronized Map<String, AdvertiserInfo> read() {
        String content = getFileStore().read(new int[1]);
        if (content == null) {
            return null;
        }
        Map<String, AdvertiserInfo> map = new LinkedHashMap<>();
        try {
            JSONObject json = new JSONObject(content);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject item = json.optJSONObject(key);
                // Values that are not JSON objects are skipped.
                if (item != null) {
                    map.put(key, AdvertiserInfo.fromJson(item));
                }
            }
        } catch (Exception e) {
            // On a parse error the entries read so far are kept, possibly none.
            RunLog.e(TAG, "read structs error", e);
        }
        return map;
    }
}
