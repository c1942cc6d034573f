/*
 * Persists count records per slot, network id and scene under
 * rule_engine/isqt/<slotKey>/<adnId>:<scene>. Each file is append-only and holds "timestamp:count"
 * lines. On load, the id and scene are recovered from the file name, lines older than the
 * configured expiry are dropped, and at most maxCount lines are kept per file. Saving appends a
 * line and, at most once every five minutes per slot in the process, rewrites that slot's files
 * through the same filter. Listing a slot directory also deletes any entry whose name does not fit
 * the id:scene pattern.
 */
package com.elravo.sdk.ruleengine.data;

import com.elravo.baseutil.CollectionUtil;
import com.elravo.baseutil.FileUtil;
import com.elravo.baseutil.StringUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.ruleengine.RuleEngineSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RuleInsDataStore {

    private static final String TAG = "rul-isqr";
    private final String storageDir;
    private static final int validDuration = RuleEngineSettings.getDataExpiredTime();
    private static final int maxCount = RuleEngineSettings.getMaxDataCount();

    private static final Map<String, Long> lastCleanTimes = new HashMap<>();

    // 展示请求信息存储
    public RuleInsDataStore() {
        storageDir = AdSdkBase.getApplicationContext().getFilesDir().getPath() + "/noah_ads/rule_engine/isqt";
    }

    public static RuleInsDataStore getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 获取本地缓存展示请求信息
     *
     * @param slotKey 广告位key
     * @return 展示请求信息
     */
    public List<RuleDataRecord> loadInsDatas(String slotKey) {
        List<RuleDataRecord> dataList = new ArrayList<>();
        List<File> files = listInsFiles(slotKey);
        for (File f : files) {
            // A name such as "12:home" gives id 12 and scene "home"; listInsFiles has already
            // deleted names that do not split into two parts.
            String[] fileNameLine = StringUtil.split(f.getName(), ":");
            if (fileNameLine.length != 2) {
                continue;
            }
            String scene = fileNameLine[1];
            List<RuleDataRecord> scoreDatas = readInsDataFile(slotKey, StringUtil.parseInt(fileNameLine[0], -1), scene, f.getPath());
            dataList.addAll(scoreDatas);
            RunLog.i("Noah-RuleEngine", slotKey + " " + f.getName() + " start load ins datas size = " + scoreDatas.size());
        }
        return dataList;
    }

    private List<RuleDataRecord> readInsDataFile(String slotKey, int adnId, String scene, String filePath) {
        long now = System.currentTimeMillis();
        List<RuleDataRecord> records = new ArrayList<>();
        List<String> fileLines = FileUtil.readLines(filePath, "utf-8");
        for (String line : fileLines) {
            if (StringUtil.isNotEmpty(line)) {
                try {
                    RuleDataRecord data = new RuleDataRecord(slotKey, adnId, scene, line);
                    // A line that failed to parse keeps timestamp -1, so now minus it exceeds any
                    // int duration and the line is dropped.
                    if (now - data.timestamp < validDuration) {
                        records.add(data);
                    }
                } catch (Throwable t) {
                    RunLog.i(TAG, " load rule engine isq datas error:" + t);
                }
            }
        }
        // Drops from the front, where the oldest appended lines are: with maxCount 50 and 60 fresh
        // lines, the first 10 go. The cap applies per file.
        while (records.size() > maxCount) {
            records.remove(0);
        }
        return records;
    }

    /**
     * 保存展示请求信息
     *
     * @param rdrs 展示请求信息列表
     */
    public void saveInsDatas(List<RuleDataRecord> rdrs) {
        for (RuleDataRecord rdr : rdrs) {
            String slotKey = rdr.slotKey;
            String scene = rdr.scene;
            String adnIdStr = String.valueOf(rdr.adnId);
            File logFile = new File(storageDir + File.separator + slotKey + File.separator + adnIdStr + ":" + scene);
            if (!logFile.getParentFile().exists()) {
                logFile.getParentFile().mkdirs();
            }
            // The line is stamped with the save time, not the record's own timestamp; the count is
            // written as is.
            FileUtil.writeFile(logFile, System.currentTimeMillis() + ":" + rdr.count + "\n", true);
            RunLog.i("Noah-RuleEngine", slotKey + " " + scene + " rule isq data storage to disk");

            // A missing entry becomes -1, so the first save for a slot after process start always
            // triggers a cleanup.
            long lastClean = lastCleanTimes.get(slotKey) != null ? lastCleanTimes.get(slotKey) : -1;

            if (System.currentTimeMillis() - lastClean > 300000) {
                cleanExpiredInsDatas(slotKey);
                lastCleanTimes.put(slotKey, System.currentTimeMillis());
            }
        }
    }

    private void cleanExpiredInsDatas(String slotKey) {
        List<File> files = listInsFiles(slotKey);
        for (File file : files) {
            // Skips directories and any entry that is gone since the listing.
            if (!file.isFile() || !file.exists()) {
                continue;
            }
            String[] fileNameLine = StringUtil.split(file.getName(), ":");
            if (fileNameLine.length != 2) {
                continue;
            }
            String scene = fileNameLine[1];
            List<RuleDataRecord> insDataList = readInsDataFile(slotKey, StringUtil.parseInt(fileNameLine[0], -1), scene, file.getPath());

            StringBuilder builder = new StringBuilder();
            for (RuleDataRecord insData : insDataList) {
                // Writes lines back in the same timestamp:count form they were read in, so a
                // cleaned file loads the same way.
                builder.append(insData.timestamp + ":" + insData.count + "\n");
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileUtil.writeFile(file, builder.toString(), false);
            RunLog.i("Noah-RuleEngine", slotKey + " " + file.getName() + " delete ins over time data");
        }
    }

    private List<File> listInsFiles(String slotKey) {
        List<File> fileList = new ArrayList<>();
        File parentDir = new File(storageDir + File.separator + slotKey);
        // A missing slot directory, or a plain file at that path, yields an empty list.
        if (!parentDir.isDirectory()) {
            return fileList;
        }
        if (parentDir.isDirectory()) {
            File[] files = parentDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Has a side effect: names such as "home", "0:home" or "abc:home" are deleted
                    // from disk, because only a positive id with a non-empty scene is kept.
                    String[] fileNameLine = StringUtil.split(file.getName(), ":");
                    if (fileNameLine.length != 2) {
                        FileUtil.deleteFile(file);
                    } else if (StringUtil.parseInt(fileNameLine[0], -1) <= 0) {
                        FileUtil.deleteFile(file);
                    } else if (!StringUtil.isNotEmpty(fileNameLine[1])) {
                        FileUtil.deleteFile(file);
                    } else {
                        fileList.add(file);
                    }
                }
            }
        }
        return fileList;
    }

    public static void removeExpiredInsDatas(List<RuleDataRecord> insDatas) {
        if (CollectionUtil.isEmpty(insDatas)) {
            return;
        }
        int expiredTime = RuleEngineSettings.getDataExpiredTime();
        RunLog.d("Noah-RuleEngine", " remove expired before, count: " + insDatas.size() + " ,expired time: " + expiredTime);
        long now = System.currentTimeMillis();
        Iterator<RuleDataRecord> iterator = insDatas.iterator();
        while (iterator.hasNext()) {
            RuleDataRecord t = iterator.next();
            // Trims only the leading run of null or expired entries. The first live entry stops
            // the loop, so the list must be ordered oldest first.
            if (t == null || now - t.timestamp >= expiredTime) {
                iterator.remove();
            } else {
                break;
            }
        }
        RunLog.d("Noah-RuleEngine", " remove expired after, count: " + insDatas.size());
    }

    private static class InstanceHolder {
        private static final RuleInsDataStore instance = new RuleInsDataStore();
    }

}
