/*
 * Tracks how often each ad unit drops and, once a unit reaches its configured threshold, switches
 * requests for it to the next id in its replacement list. Counts live in dropCounts and chosen
 * replacements in realUnitIds. saveDropCounts moves both maps into SharedPreferences as JSON and
 * empties them. loadDropCounts and reportDropUnits report the stored JSON as events, merge it back
 * into the maps and blank the stored strings. handleDropCount records a drop, resetDropCount
 * zeroes one, and getRealUnitId picks the id to request; with the drop switch off, counting,
 * saving, replacing and reporting are all skipped.
 */
package com.lannevel.union.sdk.bidding;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.AdUnionTool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

// 掉单（drop）统计与管理，记录广告失败次数并实现广告位自动替换ID
public final class AdDropManager {
    /**
     * Drop count per unit id, keyed by the id actually requested after any replacement; kept in
     * memory until saveDropCounts moves it to preferences.
     */
    public static Map<String, Integer> dropCounts =new HashMap<>();
    /**
     * Preference key holding the JSON object of drop counts.
     */
    private static String dropCountKey = "drop_msg_key";
    /**
     * Preference key holding the JSON object that maps an original unit id to its replacement id.
     */
    private static String dropUnityKey = "drop_unity_key";
    /**
     * True after saveDropCounts reaches its end and false after loadDropCounts; getRealUnitId
     * reloads when it is true, because the save emptied the maps.
     */
    private static boolean dropStateSaved = false;
    /**
     * Scratch map from the current replacement id to its 1-based position in the replacement list
     * (0 when absent), rewritten by each replacement in getRealUnitId.
     */
    public static Map<String,Integer> replaceIndexes = new HashMap<>();
    /**
     * Original unit id mapped to the replacement id most recently chosen for it.
     */
    public static Map<String,String> realUnitIds = new HashMap<>();

    /**
     * Each block merges stored entries into the in-memory map, writes the merged JSON and clears
     * the map; stored values win on a clash, e.g. memory {A:3} and stored {A:1} saves {A:1}.
     * Exceptions are swallowed per block, so a failure in the counts block still lets the mapping
     * block run.
     */
    public static void saveDropCounts() {
        try {
            if (!AdTool.getAdTool().getAdxManager().isDropSwitch()) {
                return;
            }

            // This returns from the whole method, so with no pending counts the unit mapping is
            // not saved and dropStateSaved is not set.
            if (dropCounts.size() == 0) {
                return;
            }

            String dropCountsStr = SharedPreferencesHelper.getInstance(AdUnionTool.getAdTool().getContext()).getString(dropCountKey, "");
            if (!TextUtils.isEmpty(dropCountsStr)) {
                JSONObject jsonObject = new JSONObject(dropCountsStr);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    Integer num = jsonObject.getInt(key);
                    dropCounts.put(key, num);
                }
            }

            String dropString2 = new JSONObject(dropCounts).toString();
            BLogger.d("UAD_DROP_LOG", "saveContinueDropCount dropString2 -->" + dropString2);
            SharedPreferencesHelper.getInstance(AdUnionTool.getAdTool().getContext()).putString(dropCountKey, dropString2);
            // After this clear the counts exist only in preferences until loadDropCounts pulls
            // them back.
            dropCounts.clear();
        } catch (Exception e) {

        }

        try {
            // An empty mapping also returns before dropStateSaved is set.
            if (realUnitIds.size() == 0) {
                return;
            }
            String dropRealUnit = SharedPreferencesHelper.getInstance(AdUnionTool.getAdTool().getContext()).getString(dropUnityKey, "");
            if (!TextUtils.isEmpty(dropRealUnit)) {
                JSONObject jsonObject = new JSONObject(dropRealUnit);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String unitId = jsonObject.optString(key);
                    realUnitIds.put(key, unitId);
                }
            }

            String dropUnitStr = new JSONObject(realUnitIds).toString();
            BLogger.d("UAD_DROP_LOG", "saveContinueDropCount dropRealUnit -->" + dropUnitStr);
            SharedPreferencesHelper.getInstance(AdUnionTool.getAdTool().getContext()).putString(dropUnityKey, dropUnitStr);
            realUnitIds.clear();
        } catch (Exception e) {

        }

        dropStateSaved = true;
    }

    /**
     * Only an id that is already tracked is set to 0; an unknown id is not added.
     */
    public static void resetDropCount(String unitId) {
        if (!AdTool.getAdTool().getAdxManager().isDropSwitch()) {
            return;
        }

        if (TextUtils.isEmpty(unitId)) {
            return;
        }

        if (dropCounts.containsKey(unitId)) {
            dropCounts.put(unitId, 0);
            BLogger.d("UAD_DROP_LOG", "resetDropCount unitId -->" + unitId + " drop次数：" + 0);
        }
    }

    /**
     * Does the reverse of saveDropCounts: it reports the stored counts as an ad_drop_count_info
     * event, merges them into dropCounts with stored values overwriting, blanks the stored string,
     * then does the same for the mapping via reportDropUnits. A failed report does not stop the
     * merge; a parse error skips the rest of this block, but reportDropUnits still runs.
     */
    public static void loadDropCounts() {
        try {
            if (AdTool.getAdTool().getAdxManager().isDropSwitch()) {
                String dropString = SharedPreferencesHelper.getInstance(AdUnionTool.getAdTool().getContext()).getString(dropCountKey, "");
                if (!TextUtils.isEmpty(dropString)) {
                    BLogger.d("UAD_DROP_LOG", "initAdDropCount dropString -->" + dropString);
                    try {
                        BLogger.d("UAD_LOG", "reportAdDropCountInfo：dropString=" + dropString);
                        HashMap<String, String> params = new HashMap();
                        params.put("dropCountInfo", dropString);
                        ReportHandler.onEvent("ad_drop_count_info", params);
                    } catch (Exception e) {

                    }
                    JSONObject jsonObject = new JSONObject(dropString);
                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        Integer num = jsonObject.getInt(key);
                        dropCounts.put(key, num);
                    }

                    // Blanking the stored string keeps the same counts from being reported and
                    // merged again on the next load.
                    SharedPreferencesHelper.getInstance(AdUnionTool.getAdTool().getContext()).putString(dropCountKey, "");

                }

            }
        } catch (Exception e) {

        }

        reportDropUnits();


        dropStateSaved = false;
    }

    public static void handleDropCount(String unitId) {
        if (!AdTool.getAdTool().getAdxManager().isDropSwitch()) {
            return;
        }

        if (TextUtils.isEmpty(unitId)) {
            return;
        }
        // Pulls any saved counts back first so the increment applies to the full total; a missing
        // entry starts from 0, so the first drop stores 1.
        loadDropCounts();
        int dropCount = 0;
        if (dropCounts.containsKey(unitId)) {
            dropCount = dropCounts.get(unitId);
        }

        dropCounts.put(unitId, dropCount + 1);
        BLogger.d("UAD_DROP_LOG", "handleDropCount unitId -->" + unitId + " drop次数：" + (dropCount + 1));
    }

    /**
     * Without a DropReplaceID setting the id comes back unchanged. Otherwise it starts from the
     * replacement already chosen, adds one to that id's drop count and compares it with dpCnt.
     * Reaching dpCnt advances to the next replacement and resets that id's count. The extra one is
     * used only for the test and is never stored.
     */
    public static String getRealUnitId(String unitId) {
        if (!AdTool.getAdTool().getAdxManager().isDropSwitch()) {
            return unitId;
        }

        AdSetting.Data.As.DropReplaceID setting = AdTool.getAdTool().getAdxManager().getDropReplaceID(unitId);
        if (setting == null) {
            return unitId;
        }

        if (dropStateSaved) {
            loadDropCounts();
        }

        String realUnitId = unitId;
        if (realUnitIds.containsKey(unitId)) {
            realUnitId = realUnitIds.get(unitId);
        }

        int dropCount = 0;
        if (dropCounts.containsKey(realUnitId)) {
            dropCount = dropCounts.get(realUnitId);
        }
        // Example: with dpCnt 3, a stored count of 2 gives 3 and triggers replacement, while a
        // count of 1 gives 2 and keeps realUnitId.
        dropCount += 1;

        if (dropCount >= 5) {
            BLogger.d("UAD_DROP_LOG", "getUnitId=" + unitId + " drop次数=" + dropCount + " realUnitId=" + realUnitId);
        }


        boolean doReplace = false;
        AdSetting.Data.As.DropReplaceID setting1 = AdTool.getAdTool().getAdxManager().getDropReplaceID(unitId);
        if (setting1 != null ){
            if (dropCount >= setting1.getDpCnt()){
                doReplace = true;
            }
        }
        if (doReplace) {

            // Finds the 1-based position of realUnitId in sil, or 0 when it is not listed, such as
            // the original id; with sil [B, C], A gives 0, B gives 1 and C gives 2.
            replaceIndexes.put(realUnitId, 0);
            for (int i = 0; i < setting.getSil().size(); i++) {
                if (TextUtils.isEmpty(realUnitId)) {
                    continue;
                }
                if (!realUnitId.equals(setting.getSil().get(i))) {
                    replaceIndexes.put(realUnitId, 0);
                    continue;
                }

                if (realUnitId.equals(setting.getSil().get(i))) {
                    replaceIndexes.put(realUnitId, i + 1);
                    break;
                }
            }

            String newId = unitId;
            // Positions 0, 1 and 2 pick sil[0], sil[1] and sil[2], and a position equal to the
            // list size picks si, so sil [B, C] steps A→B→C→si. An empty sil gives 0 == size and
            // picks si. Any other position, such as 3 in a four-entry list, matches no branch, and
            // newId stays unitId.
            if (replaceIndexes.get(realUnitId) == 0 && setting.getSil().size() > 0) {
                realUnitIds.put(unitId, setting.getSil().get(0));
                newId = setting.getSil().get(0);
            } else if (replaceIndexes.get(realUnitId) == 1 && setting.getSil().size() > 1) {
                realUnitIds.put(unitId, setting.getSil().get(1));
                newId = setting.getSil().get(1);
            } else if (replaceIndexes.get(realUnitId) == 2 && setting.getSil().size() > 2) {
                realUnitIds.put(unitId, setting.getSil().get(2));
                newId = setting.getSil().get(2);
            } else if (replaceIndexes.get(realUnitId) == setting.getSil().size()) {
                realUnitIds.put(unitId, setting.getSi());
                newId = setting.getSi();
            }

            // Starting the new id at 0 keeps drops counted before the switch from triggering a
            // further switch at once.
            dropCounts.put(newId, 0);
            BLogger.d("UAD_DROP_LOG", "原始unitId=" + unitId + " 实际unitId=" + newId);

            return  newId;
        }

        // Below the threshold, the earlier replacement or the original id is kept.
        return realUnitId;
    }

    /**
     * Reports the stored mapping as an ad_drop_info event, merges it into realUnitIds with stored
     * entries overwriting, then blanks it so it is reported only once.
     */
    private static void reportDropUnits() {
        try {
            if (!AdTool.getAdTool().getAdxManager().isDropSwitch()) {
                return;
            }
            String dropUnitStr = SharedPreferencesHelper.getInstance(AdUnionTool.getAdTool().getContext()).getString(dropUnityKey, "");
            if (TextUtils.isEmpty(dropUnitStr)) {
                return;
            }

            try {
                BLogger.d("UAD_LOG", "reportAdDropInfo：dropString=" + dropUnitStr);
                HashMap<String, String> params = new HashMap();
                params.put("dropInfo", dropUnitStr);
                ReportHandler.onEvent("ad_drop_info", params);
            } catch (Exception e) {

            }
            BLogger.d("UAD_DROP_LOG", "initAdDropUnit dropUnit -->" + dropUnitStr);
            JSONObject jsonObject = new JSONObject(dropUnitStr);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                String unitId = jsonObject.optString(key);
                realUnitIds.put(key, unitId);
            }

            SharedPreferencesHelper.getInstance(AdUnionTool.getAdTool().getContext()).putString(dropUnityKey, "");
        } catch (Exception e) {

        }

    }

}
