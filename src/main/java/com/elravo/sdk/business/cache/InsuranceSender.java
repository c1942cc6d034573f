/*
 * Decides which ranked ads are sent on to external insurance slots, and with how many loads each.
 * sendInsurance removes unfit adapters in place, re-sorts the rest, then picks the rule-engine
 * path or dispatchSend. dispatchSend hands the decision to a registered DaiHandler or falls back
 * to buildSendList. buildSendList runs one or more rounds of buildSendItems, dropping the head of
 * the list after each round. buildSendItems turns the price gap between the top two ads into a
 * send count. Results always arrive through SendCallback; on the rule-engine path they arrive only
 * after every asynchronous evaluation has been posted back.
 */
package com.elravo.sdk.business.cache;

import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.dai.DaiHandler;
import com.elravo.sdk.business.dai.DaiManager;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.ssp.SspFetchAdExecutor;
import com.elravo.sdk.business.ruleengine.RuleEngineService;
import com.elravo.sdk.business.ruleengine.RuleInputHelper;
import com.elravo.sdk.business.ruleengine.RulerCallback;
import com.elravo.sdk.business.struct.AdvertiserInfo;
import com.elravo.sdk.service.AdContextProvider;
import com.elravo.sdk.service.ServiceBootstrap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsuranceSender {

    /**
     * Receives the final send entries. On the rule-engine path it is called from a runnable posted
     * through ThreadUtil; on the other paths it is called directly.
     */
    public interface SendCallback {
        void onResult(List<AdCacheEntry> insuranceInfos);
    }

    public static int isNewExlCache(String slotKey) {
        // Yields 1 only when sdk_new_exl_cache is exactly 1; any other value, or a missing one,
        // yields 0.
        return AdContextProvider.getAdContext().getSdkConfig().getIntValue(slotKey, "sdk_new_exl_cache", 0) == 1 ? 1 : 0;
    }

    public static List<String> getSharedSlots(AdRequest request) {
        // Reads a comma-separated slot list and drops the request's own slot. Example: "s1,s2" for
        // slot s1 gives [s2]. Items are not trimmed, and null rather than an empty list is
        // returned when the config is empty.
        String sharedSharSlotIds = request.getAdContext().getSdkConfig()
                .getStringValue(request.getSlotKey(), "sdk_exl_shared_slots", "");
        if (StringUtil.isNotEmpty(sharedSharSlotIds)) {
            RunLog.i("Noah-Insurance", request.getSlotKey() + " get ads use shared slots " + sharedSharSlotIds);
            List<String> slots = new ArrayList<>(Arrays.asList(sharedSharSlotIds.split(",")));
            slots.remove(request.getSlotKey());
            return slots;
        }
        return null;
    }


    /**
     * Keeps b's order and returns the elements of b that a contains, compared with equals.
     * Duplicates in b stay.
     */
    public static List<BaseAdnAdapter> intersectAdns(List<BaseAdnAdapter> a, List<BaseAdnAdapter> b) {
        List<BaseAdnAdapter> intersectAdns = new ArrayList<>();
        for (BaseAdnAdapter insuranceAdapter : b) {
            if (a.contains(insuranceAdapter)) {
                intersectAdns.add(insuranceAdapter);
            }
        }

        return intersectAdns;
    }

    /**
     * 特殊 adn，不支持外单发送
     */
    public static boolean isSpecialAdn(BaseAdnAdapter adapter) {
        // Matches on the numeric adn id only.
        return adapter.getAdnInfo().getAdnId() == 16 || adapter.getAdnInfo().getAdnId() == 10;
    }

    /**
     * True for special adns, or when the adapter's adn id as a decimal string appears in its
     * slot's noah_extral_adnoffsend list. Example: "3,7" with adn id 7 gives true.
     */
    public static boolean isUnsupportedExlSend(BaseAdnAdapter adapter) {

        if (isSpecialAdn(adapter)) {
            return true;
        }

        // ignore adns
        String adnId = String.valueOf(adapter.getAdnInfo().getAdnId());
        String adnsStr = adapter.getEngine().getAdContext().getSdkConfig().getStringValue(adapter.getAdnInfo().getSlotKey(), "noah_extral_adnoffsend", "");
        if (StringUtil.isNotEmpty(adnsStr)) {
            return Arrays.asList(adnsStr.split(",")).contains(adnId);
        }
        return false;
    }

    /**
     * noah_extral_loseoffsend 不为 1 时，按广告状态判断是否发送
     */
    public static boolean isSendable(BaseAdnAdapter adapter) {
        // With the default of 1, isSecondLevel is false and every adapter is sendable. Any other
        // value excludes only adapters whose ad lost its bid.
        boolean isSecondLevel = adapter.getEngine().getAdContext().getSdkConfig().getIntValue(adapter.getAdnInfo().getSlotKey(), "noah_extral_loseoffsend", 1) != 1;

        return !isSecondLevel || !adapter.getAdObject().isBidLost();
    }

    public static boolean isWinToGoDisabled(AdRequest request) {
        // True when noah_exlwintogo is 0 or missing.
        return request.getAdContext().getSdkConfig()
                .getIntValue(request.getSlotKey(), "noah_exlwintogo", 0) == 0;
    }

    public static boolean isMultiGo(AdRequest request) {
        return request.getAdContext().getSdkConfig().getIntValue(request.getSlotKey(), "noah_exlmultigo", 0) == 1;
    }

    /**
     * 外部广告业务层缓存，schedule 是否支持对应的 placement
     *
     * @param placementId pid
     * @param schedules   schedules
     */
    public static boolean isPlacementEnabled(String placementId, JSONArray schedules) {
        // Returns true at the first adn entry whose placement_id matches and whose state is 1 or
        // missing. Null or empty schedules give false.
        if (schedules != null && schedules.length() > 0) {
            int scheduleSize = schedules.length();
            for (int i = 0; i < scheduleSize; i++) {
                JSONArray adns = schedules.optJSONObject(i).optJSONArray("adns");
                if (adns != null && adns.length() > 0) {
                    int adnsSize = adns.length();
                    for (int j = 0; j < adnsSize; j++) {
                        JSONObject adnItem = adns.optJSONObject(j);
                        if (adnItem.optString("placement_id").equals(placementId) && adnItem.optInt("state", 1) == 1) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static List<AdCacheEntry> buildSendList(AdRequest request, List<BaseAdnAdapter> orderedWyAdns, List<BaseAdnAdapter> orderedAdapters) {

        List<AdCacheEntry> sendList = new ArrayList<>();

        // The elements of orderedAdapters that are also in orderedWyAdns, in ranked order.
        List<BaseAdnAdapter> intersectedAdns = intersectAdns(orderedWyAdns, orderedAdapters);

        boolean multiGo = isMultiGo(request);
        int goCount;
        // With no overlap, one round runs only when win-to-go is disabled; otherwise there are
        // zero rounds and an empty list comes back. With overlap, multiGo runs one round per
        // overlapping adapter, else one round. Example: 3 overlapping and multiGo gives 3 rounds.
        if (intersectedAdns.isEmpty()) {
            goCount = isWinToGoDisabled(request) ? 1 : 0;
        } else {
            goCount = multiGo ? intersectedAdns.size() : 1;
        }

        for (int i = 0; i < goCount; i++) {
            // 按配置返回多个价格保险位
            sendList.addAll(buildSendItems(request, orderedAdapters, !multiGo));

            // 移除当前排名第一的广告，接下来继续循环送下一个 adn
            if (!orderedAdapters.isEmpty()) {
                // Changes the caller's list: the next round treats the former second as first.
                // Rounds beyond the list size see an empty list and add nothing.
                orderedAdapters.remove(0);
            }
        }

        return sendList;
    }

    /**
     * Returns at most two entries: an optional second-place entry with count 1, then the
     * first-place entry with the remaining count.
     */
    private static List<AdCacheEntry> buildSendItems(AdRequest request, List<BaseAdnAdapter> adapters, boolean needNotifyDeveloper) {

        List<AdCacheEntry> resultList = new ArrayList<>();
        if (!adapters.isEmpty()) {
            BaseAdnAdapter firstAdapter = adapters.get(0);
            BaseAdnAdapter secondAdapter = adapters.size() > 1 ? adapters.get(1) : null;
            // -1 marks that there is no second ad; the load rate stays -1 unless the strategy
            // branch computes it.
            double secondPrice = secondAdapter != null ? secondAdapter.getPrice() : -1;
            double insuranceLoadRate = -1;

            String strategy = request.getAdContext().getSdkConfig().getStringValue(request.getSlotKey(), "noah_extral_strategy", "");
            int send = 1;
            // The strategy is used only when the second price is positive and noah_extral_strategy
            // is set; otherwise send stays 1.
            if (secondPrice > 0 && StringUtil.isNotEmpty(strategy)) {
                RunLog.i("Noah-Insurance", "insurance send config is: " + strategy);
                try {

                    double firstPrice = firstAdapter.getPrice();
                    // Relative gap over the second price. Example: first 120 and second 100 give
                    // 0.2.
                    insuranceLoadRate = (firstPrice - secondPrice) / secondPrice;

                    JSONArray array = new JSONArray(strategy);
                    List<JSONObject> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.optJSONObject(i));
                    }
                    // An extra entry with rate Long.MAX_VALUE and count 1, so a load rate above
                    // every configured threshold still ends with count 1.
                    list.add(new JSONObject("{\"rate\":9223372036854775807, \"count\": 1}"));
                    // Ascending by rate, so the loop below stops at the smallest threshold that
                    // the load rate is below.
                    Collections.sort(list, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject o1, JSONObject o2) {
                            return o1.optDouble("rate") < o2.optDouble("rate") ? -1 : 1;
                        }
                    });

                    for (JSONObject jsonObject : list) {
                        double thresholdRate = jsonObject.optDouble("rate");

                        // Example: strategy [{"rate":0.1,"count":1},{"rate":0.5,"count":3}] and
                        // load rate 0.2 skips 0.1, stops at 0.5 and sets send to 3.
                        if (insuranceLoadRate < thresholdRate) {
                            RunLog.i("Noah-Insurance", "insurance send rate = " + insuranceLoadRate + " thresholdRate = " + thresholdRate + " sendCount = " + jsonObject.optInt("count"));
                            // 小于阈值后，直接跳出，发送广告位
                            send = jsonObject.optInt("count");
                            break;
                        }
                    }

                } catch (Throwable e) {
                    // If the strategy JSON fails to parse, send stays 1 while insuranceLoadRate
                    // keeps the value already computed.
                    e.printStackTrace();
                }

            }

            // 内部配置是否发送第二条 && 上面计算的发送数量大于 1，才会发送第二条
            if (secondAdapter != null && send > 1) {
                // The second entry takes one of the send count. Example: send 3 gives the second 1
                // and the first 2.
                boolean support2ndSend = request.getAdContext().getSdkConfig().getIntValue(request.getSlotKey(), "noah_extral_2nd", 0) == 1;
                if (needNotifyDeveloper && support2ndSend && isSendable(secondAdapter)) {
                    --send;
                    resultList.add(new AdCacheEntry(secondAdapter.getAdnInfo(), 1, false, insuranceLoadRate, secondAdapter.getAdnInfo().isBiddingAdn()));
                    RunLog.i("Noah-Insurance", "insurance send distribute 2nd pid = " + secondAdapter.getAdnInfo().getPlacementId());
                }
            }

            // The first entry is added only if it is sendable, so the result can hold just the
            // second-place entry.
            if (isSendable(firstAdapter)) {
                resultList.add(new AdCacheEntry(firstAdapter.getAdnInfo(), send, true, insuranceLoadRate, firstAdapter.getAdnInfo().isBiddingAdn()));
            }
        }
        return resultList;
    }

    private static void dispatchSend(AdRequest request, List<BaseAdnAdapter> orderedWyAdns, List<BaseAdnAdapter> orderedAdapters, SendCallback callback) {
        // A registered DaiHandler takes over the whole decision and gets the callback to answer;
        // without one, the list is built and delivered at once.
        DaiHandler daiHandler = DaiManager.getInstance().getHandler();
        if (daiHandler != null) {
            daiHandler.handleSend(request, orderedWyAdns, orderedAdapters, callback);
        } else {
            callback.onResult(buildSendList(request, orderedWyAdns, orderedAdapters));
        }
    }

    /**
     * 通过规则引擎决策配发电保险位
     *
     * @param request       广告请求
     * @param orderedWyAdns 挂单列表
     * @param adapters      原逻辑待选择配发外单的保险位
     * @param callback      回调
     */
    private static void dispatchByRuleEngine(AdRequest request, List<BaseAdnAdapter> orderedWyAdns,
                                             List<BaseAdnAdapter> adapters, SendCallback callback) {
        RuleEngineService ruleEngineService = ServiceBootstrap.getRuleEngineService();
        // Both a rule engine service and an open exload_model are needed. Otherwise buildSendList
        // runs directly and the DaiHandler is not consulted.
        boolean isRuleEnable = ruleEngineService != null && ruleEngineService.isOpen(request.getSlotKey(), "exload_model");
        if (!isRuleEnable) {
            callback.onResult(buildSendList(request, orderedWyAdns, adapters));
            return;
        }

        List<AdCacheEntry> sendList = new ArrayList<>();
        // 使用规则引擎计算，根据返回值发送广告
        List<BaseAdnAdapter> filteredAdapters = selectRuleCandidates(request, adapters);
        if (filteredAdapters.isEmpty()) {
            return;
        }

        double insuranceLoadRate = -1;
        // The rate comes from the top two deduplicated candidates. Example: 150 and 100 give 0.5.
        // It is -1 when there are fewer than two candidates or either price is not positive.
        if (filteredAdapters.size() >= 2) {
            double priceA = filteredAdapters.get(0).getPrice();
            double priceB = filteredAdapters.get(1).getPrice();
            insuranceLoadRate = priceA <= 0 || priceB <= 0 ? -1 : (priceA - priceB) / priceB;
        }

        // Counts finished evaluations across the async callbacks. The callback fires once, on the
        // result that brings the count to the number of candidates, whatever order the results
        // arrive in.
        AtomicInteger atomicInteger = new AtomicInteger(0);
        for (BaseAdnAdapter adapter : filteredAdapters) {
            // The index passed is the adapter's rank within the deduplicated, sorted candidate
            // list.
            JSONObject jsonObject = buildRuleInput(adapter, insuranceLoadRate, filteredAdapters.indexOf(adapter));
            RunLog.i("Noah-RuleEngine", "input data is: " + jsonObject);
            ruleEngineService.evaluateAsync(request, request.getSlotKey(), "exload_model", jsonObject, new RulerCallback() {
                @Override
                public void onResult(final Object result) {
                    ThreadUtil.post(1, new Runnable() {
                        public void run() {
                            if (result instanceof Map<?, ?>) {
                                Map<?, ?> resultMap = (Map<?, ?>) result;
                                // Missing or non-Integer or non-String values fall back to -1, 0
                                // and "". An entry is added only when all three are usable, yet
                                // every result still counts toward completion.
                                int adnId = resultMap.get("adn_id") instanceof Integer ? (int) resultMap.get("adn_id") : -1;
                                int sendCount = resultMap.get("ex_num") instanceof Integer ? (int) resultMap.get("ex_num") : 0;
                                String pid = resultMap.get("pid") instanceof String ? (String) resultMap.get("pid") : "";

                                if (adnId > 0 && sendCount > 0 && StringUtil.isNotEmpty(pid)) {
                                    RunLog.i("Noah-RuleEngine", adnId + " " + pid + " rule eve exl load count = " + sendCount);
                                    // The slot key comes from the adapter, while the adn id and
                                    // pid come from the rule result.
                                    sendList.add(new AdCacheEntry(adapter.getAdnInfo().getSlotKey(), adnId, pid, sendCount, true, -1, AdnInfo.isBiddingAdnId(adnId), ""));
                                }
                            }
                            if (atomicInteger.addAndGet(1) == filteredAdapters.size()) {
                                callback.onResult(sendList);
                            }
                        }
                    });
                }
            });
        }
    }

    private static List<BaseAdnAdapter> selectRuleCandidates(AdRequest request, List<BaseAdnAdapter> orderedAdapters) {
        // At most this many candidates are evaluated; the default is 5.
        int count = request.getAdContext().getSdkConfig().getIntValue(request.getSlotKey(), "exload_rule_ad_count", 5);

        Map<String, BaseAdnAdapter> map = new HashMap<>();
        // 保留每个三方相同 placementId 的最高价一条广告
        for (BaseAdnAdapter adapter : orderedAdapters) {
            // Keyed by adn id and placement id, keeping the higher price. On equal prices the
            // later adapter replaces the earlier one, since the check is strictly greater.
            String key = adapter.getAdnInfo().getAdnId() + "-" + adapter.getAdnInfo().getPlacementId();
            BaseAdnAdapter mapAdapter = map.get(key);
            if (mapAdapter != null && mapAdapter.getPrice() > adapter.getPrice()) {
                adapter = mapAdapter;
            }
            map.put(key, adapter);
        }

        // HashMap values have no rank order, so the list is re-sorted before the lowest-ranked
        // tail is cut down to count.
        List<BaseAdnAdapter> results = new ArrayList<>(map.values());
        SspFetchAdExecutor.sortAdapters(results);

        while (results.size() > count) {
            results.remove(results.size() - 1);
        }

        return results;
    }

    private static JSONObject buildRuleInput(BaseAdnAdapter adapter, double insuranceLoadRate, int index) {
        // When common params are enabled, RuleInputHelper supplies the base object; if it is
        // disabled or returns null, a fixed set of fields is built here. The load rate, pid and
        // fromInsCache flag are added either way. On an exception the partly filled object is
        // returned, or null if none was created yet.
        JSONObject jsonObject = null;
        try {
            if (RuleInputHelper.isCommonParamsEnabled(adapter.getEngine().getSlotKey())) {
                jsonObject = RuleInputHelper.createAdapterInputData(adapter);
            }

            if (jsonObject == null) {
                jsonObject = new JSONObject();
                jsonObject.put("slot_key", adapter.getAdnInfo().getSlotKey());
                jsonObject.put("price", adapter.getPrice());
                jsonObject.put("adn_id", adapter.getAdnInfo().getAdnId());
                jsonObject.put("idx", index);
                jsonObject.put("creative_type", adapter.getAdObject().getCreateType());
                jsonObject.put("ad_download_type", adapter.getAdObject().isDirectDownload() ? 1 : 0);

                AdvertiserInfo advertiserInfo = adapter.getAdObject().getAdnExtra();
                if (advertiserInfo != null) {
                    jsonObject.put("industry", advertiserInfo.industry);
                }

                // spl_sens is left out when it is -1.
                if (adapter.getAdObject().getSplSens() != -1) {
                    jsonObject.put("spl_sens", adapter.getAdObject().getSplSens());
                }
            }

            jsonObject.put("insurance_load_rate", insuranceLoadRate);
            jsonObject.put("pid", adapter.getAdnInfo().getPlacementId());
            jsonObject.put("fromInsCache", adapter.getAdObject().getFromInsCache() > 0 ? 1 : 0);

        } catch (Throwable e) {
            RunLog.e("Noah-RuleEngine", "gen exl input from rule, input data error", e);
        }
        return jsonObject;
    }

    public static void sendInsurance(AdRequest request, List<BaseAdnAdapter> orderedWyAdns, List<BaseAdnAdapter> orderedAdapters, SendCallback callback) {
        // Filters orderedAdapters in place. When the list is empty to begin with, or nothing
        // survives the filters, the callback gets an empty list right away.
        List<AdCacheEntry> sendList = new ArrayList<AdCacheEntry>();
        if (!orderedAdapters.isEmpty()) {

            JSONArray schedules = request.getAdContext().getSdkConfig().getSchedules(request.getSlotKey());

            Iterator<BaseAdnAdapter> iter = orderedAdapters.iterator();
            while (iter.hasNext()) {
                BaseAdnAdapter adapter = iter.next();
                // Removal checks run in order: secondary price below 100, placement not enabled in
                // the schedules, price below floor, unsupported adn. Only the first matching
                // reason is logged for an adapter.
                if (adapter.getAdObject().getSecondaryPrice() < 100) {
                    RunLog.i("Noah-Insurance", "insurance send remove by priority: " + adapter.getAdnInfo().getAdnId() + " " + adapter.getAdnInfo().getPlacementId());
                    iter.remove();
                } else if (!isPlacementEnabled(adapter.getAdnInfo().getPlacementId(), schedules)) {
                    RunLog.i("Noah-Insurance", "insurance send remove by invalid pid: " + adapter.getAdnInfo().getAdnId() + " " + adapter.getAdnInfo().getPlacementId());

                    iter.remove();
                } else if (adapter.getAdObject().getPrice() < adapter.getAdObject().getFloorPrice()) {
                    RunLog.i("Noah-Insurance", "insurance send remove by floor price: " + adapter.getAdnInfo().getAdnId() + " " + adapter.getAdnInfo().getPlacementId());
                    iter.remove();
                } else {
                    // A true result from isUnsupportedExlSend removes the adapter.
                    boolean isSendable = isUnsupportedExlSend(adapter);
                    if (isSendable) {
                        RunLog.i("Noah-Insurance", "insurance send remove by unsupport exl send: " + adapter.getAdnInfo().getAdnId());
                        iter.remove();
                    }
                }

            }

            if (!orderedAdapters.isEmpty()) {
                // 对过滤后的集合再进行排序
                SspFetchAdExecutor.sortAdapters(orderedAdapters);

                int enable = request.getAdContext().getSdkConfig().getIntValue(request.getSlotKey(), "exload_rule_enable", 0);
                // exload_rule_enable 1 picks the rule-engine path, which can still fall back to
                // buildSendList when the engine or model is unavailable.
                if (enable == 1) {// 是否使用规则引擎
                    dispatchByRuleEngine(request, orderedWyAdns, orderedAdapters, callback);
                } else {
                    dispatchSend(request, orderedWyAdns, orderedAdapters, callback);
                }

            } else {
                callback.onResult(sendList);
            }
        } else {
            callback.onResult(sendList);
        }
    }

}
