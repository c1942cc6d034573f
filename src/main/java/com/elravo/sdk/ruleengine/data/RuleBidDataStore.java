/*
 * Persists bid records per slot and scene under the app files directory, at
 * rule_engine/bidt/<slotKey>/<scene>. Each file is append-only and holds one JSON object per line.
 * Loading reads every scene file of a slot and keeps only lines younger than the configured
 * expiry, at most maxCount per file. Saving appends a line and, at most once every five minutes
 * per slot in the process, rewrites that slot's files through the same filter, so expired lines
 * are pruned from disk. removeExpiredBidDatas trims an in-memory list from its front.
 */
package com.elravo.sdk.ruleengine.data;

import com.elravo.baseutil.CollectionUtil;
import com.elravo.baseutil.FileUtil;
import com.elravo.baseutil.StringUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.ruleengine.RuleEngineSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RuleBidDataStore {

    private static final String TAG = "rul-egb";
    private final String storageDir;
    /**
     * Read once when the class loads; removeExpiredBidDatas reads the expiry setting again on each
     * call.
     */
    private static final int validDuration = RuleEngineSettings.getDataExpiredTime();
    private static final int maxCount = RuleEngineSettings.getMaxDataCount();

    /**
     * Holds the last cleanup time per slot in memory only, so the first save for each slot after
     * process start always triggers a cleanup.
     */
    private static final Map<String, Long> lastCleanTimes = new HashMap<>();


    // 出价信息存储
    public RuleBidDataStore() {
        storageDir = AdSdkBase.getApplicationContext().getFilesDir().getPath() + "/noah_ads/rule_engine/bidt";
    }

    public static RuleBidDataStore getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 获取本地缓存出价信息
     *
     * @param slotKey 广告位key
     * @return 出价信息
     */
    public List<RuleBidData> loadBidDatas(String slotKey) {
        List<RuleBidData> dataList = new ArrayList<>();
        List<File> files = listBidFiles(slotKey);
        for (File f : files) {
            if (StringUtil.isNotEmpty(f.getName())) {
                List<RuleBidData> scoreDatas = readBidDataFile(f.getPath());
                dataList.addAll(scoreDatas);
                RunLog.i("Noah-RuleEngine", slotKey + " " + f.getName() + " start load bid datas size = " + scoreDatas.size());
            }
        }
        return dataList;
    }

    private List<RuleBidData> readBidDataFile(String filePath) {
        long now = System.currentTimeMillis();
        List<RuleBidData> scoreDatas = new ArrayList<>();
        List<String> fileLines = FileUtil.readLines(filePath, "utf-8");
        for (String line : fileLines) {
            if (StringUtil.isNotEmpty(line)) {
                try {
                    RuleBidData bidData = JSON.parseObject(line, RuleBidData.class);
                    if (now - bidData.timestamp < validDuration) {
                        scoreDatas.add(bidData);
                    }
                } catch (Throwable t) {
                    RunLog.i(TAG, " load rule engine bid datas error:" + t);
                }
            }
        }
        // Removes from the front, where the oldest appended lines are: with maxCount 100 and 130
        // fresh lines, the first 30 are dropped. The cap applies per file, so a slot with several
        // scenes can return more than maxCount in total.
        while (scoreDatas.size() > maxCount) {
            scoreDatas.remove(0);
        }
        return scoreDatas;
    }

    /**
     * 保存出价信息
     *
     * @param biddingDataList 出价信息列表
     */
    public void saveBidDatas(List<RuleBidData> biddingDataList) {
        for (RuleBidData bidData : biddingDataList) {
            String slotKey = bidData.slotKey;
            String scene = bidData.scene;

            // One file per slot and scene; both values become path segments exactly as given.
            File logFile = new File(storageDir + File.separator + slotKey + File.separator + scene);
            if (!logFile.getParentFile().exists()) {
                logFile.getParentFile().mkdirs();
            }
            // Appends, so lines stay in write order; expiry later relies on each record's own
            // timestamp field.
            FileUtil.writeFile(logFile, JSON.toJSONString(bidData, SerializerFeature.DisableCircularReferenceDetect) + "\n", true);
            RunLog.i("Noah-RuleEngine", slotKey + " " + scene + " rule bid data storage to disk");

            // A missing entry becomes -1, which makes the elapsed time exceed 300000 ms and forces
            // a cleanup.
            long lastClean = lastCleanTimes.get(slotKey) != null ? lastCleanTimes.get(slotKey) : -1;

            // 300000 ms is five minutes; a cleanup rewrites every file of the slot, not only the
            // one just appended to.
            if (System.currentTimeMillis() - lastClean > 300000) {
                cleanExpiredBidDatas(slotKey);
                lastCleanTimes.put(slotKey, System.currentTimeMillis());
            }
        }
    }

    private void cleanExpiredBidDatas(String slotKey) {
        List<File> files = listBidFiles(slotKey);
        for (File file : files) {
            List<RuleBidData> bidList = readBidDataFile(file.getPath());
            StringBuilder builder = new StringBuilder();
            for (RuleBidData bidData : bidList) {
                builder.append(JSON.toJSONString(bidData, SerializerFeature.DisableCircularReferenceDetect)).append("\n");
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Overwrites the file with the filtered lines; a file with no valid lines becomes
            // empty but is kept.
            FileUtil.writeFile(file, builder.toString(), false);
            RunLog.i("Noah-RuleEngine", slotKey + " " + file.getName() + " delete bid over time data");
        }
    }

    private List<File> listBidFiles(String slotKey) {
        List<File> fileList = new ArrayList<>();
        File parentDir = new File(storageDir + File.separator + slotKey);
        File[] files = parentDir.listFiles();
        // listFiles returns null when the slot directory does not exist, and that case yields an
        // empty list.
        if (files == null) {
            return fileList;
        }
        Collections.addAll(fileList, files);
        return fileList;
    }

    public static void removeExpiredBidDatas(List<RuleBidData> biddingDataList) {
        if (CollectionUtil.isEmpty(biddingDataList)) {
            return;
        }
        int expiredTime = RuleEngineSettings.getDataExpiredTime();
        RunLog.d("Noah-RuleEngine", " remove expired before, count: " + biddingDataList.size() + " expired time: " + expiredTime);
        long now = System.currentTimeMillis();
        Iterator<RuleBidData> iterator = biddingDataList.iterator();
        while (iterator.hasNext()) {
            RuleBidData t = iterator.next();
            // Stops at the first entry that is non-null and not expired, so the list must be
            // ordered oldest first. For [expired, fresh, expired], only the first entry is
            // removed.
            if (t == null || now - t.timestamp >= expiredTime) {
                iterator.remove();
            } else {
                break;
            }
        }
        RunLog.d("Noah-RuleEngine", " remove expired after, count: " + biddingDataList.size());
    }

    private static class InstanceHolder {
        private static final RuleBidDataStore instance = new RuleBidDataStore();
    }
}
