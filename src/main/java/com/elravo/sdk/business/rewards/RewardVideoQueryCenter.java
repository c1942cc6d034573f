/*
 * Keeps earned rewards per slot in memory, answers reward queries by combining them with fresh
 * results from ad networks, and removes them when they are consumed. onRewardEarned and successful
 * network answers both store records through addRewardQueryBean. A RewardQueryTask fans a query
 * out through AsyncRewardsQuery, waits for every network to answer or for 30 seconds to pass, and
 * then reports all rewarded records of the slot. consumeReward deletes records by session id or by
 * whole slot, and every addition and removal is sent to the stats tracker.
 */
package com.elravo.sdk.business.rewards;

import android.util.Log;

import com.elravo.api.IRewardConsumeCallback;
import com.elravo.api.IRewardsQueryCallback;
import com.elravo.baseutil.CollectionUtil;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.service.AdContextProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardVideoQueryCenter {
    private static final String TAG = "RewardVideoQueryCenter";

    /**
     * Records per slot key. Each list holds at most one record per sid, because addRewardQueryBean
     * replaces duplicates. Records stay here until consumeReward removes them.
     */
    private Map<String /* slotKey */, List<RewardQueryBean>> rewardQueryMap = new ConcurrentHashMap<>();

    private final AsyncRewardsQuery asyncQuery;

    private RewardVideoQueryCenter() {
        asyncQuery = new AsyncRewardsQuery();
    }

    /**
     * The holder class is initialized only on the first getInstance call, and class initialization
     * runs once, so only one instance is ever built.
     */
    private static class SingletonHolder {
        private static final RewardVideoQueryCenter INSTANCE = new RewardVideoQueryCenter();
    }

    public final static RewardVideoQueryCenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void queryRewards(AdRequest context) {
        new RewardQueryTask(context).execute();
    }

    /**
     * adnCount is the number of network answers to wait for; it stays 0 until AsyncRewardsQuery
     * returns.
     */
    private class RewardQueryTask {

        private AdRequest context;

        private int adnCount;

        public RewardQueryTask(AdRequest context) {
            this.context = context;
        }

        public void execute() {
            final IRewardsQueryCallback callback = context.getRewardsQueryCallback();
            if (callback == null) {
                RunLog.e(TAG, "queryRewards: callback is null");
                return;
            }

            // callbackCount counts network answers, and finished ensures the caller gets one
            // result, whether it comes from the last answer, the no-network path or the timeout.
            // Only the first getAndSet(true) proceeds.
            final AtomicInteger callbackCount = new AtomicInteger(0);
            final AtomicBoolean finished = new AtomicBoolean(false);
            IRewardsQueryCallback wrappedCallback = new IRewardsQueryCallback() {
                @Override
                public void onResult(int code, int rewardType, Map<String, Object> map) {
                    callbackCount.incrementAndGet();
                    // Only successful answers (code 0) that carry a RewardQueryBean under
                    // reward_bean are stored. The bean is removed from the map so it is not passed
                    // on to the caller.
                    if (map != null && map.get("reward_bean") instanceof RewardQueryBean && code == 0) {
                        RewardQueryBean rqb = (RewardQueryBean) map.remove("reward_bean");
                        addRewardQueryBean(rqb);
                    }

                    // The result uses the code, reward type and map of the answer that completes
                    // the count. For example, with 3 networks the third answer's values are passed
                    // on, merged with all stored rewards of the slot.
                    if (callbackCount.get() >= adnCount && !finished.getAndSet(true)) {
                        notifyResult(code, rewardType, map, callback);
                    }
                }
            };

            adnCount = asyncQuery.queryRewards(context, wrappedCallback);
            Log.i(TAG, "query \u5f02\u6b65\u8bf7\u6c42adn\u4e2a\u6570:" + adnCount);

            if (adnCount <= 0 && !finished.getAndSet(true)) {
                notifyResult(3, -1, null, callback);
            }

            // 为防止adn没有回调，加一个超时回调
            ThreadUtil.postDelayed(1, new Runnable() {
                @Override
                public void run() {
                    // If nothing has answered the caller after 30000 ms, the caller receives code
                    // -2 with no map and no stored rewards. Any network answer arriving later is
                    // then ignored because finished is already set.
                    if (finished.getAndSet(true)) {
                        return;
                    }
                    callback.onResult(-2, -1, null);
                }
            }, 30000L);
        }

        /**
         * Builds the final result from the records stored for the slot, not only from the
         * answering network's map. It removes nothing, so the same rewards are reported again on
         * every query until they are consumed.
         */
        private void notifyResult(int code, int rewardType, Map<String, Object> map, IRewardsQueryCallback callback) {

            JSONArray array = new JSONArray();
            StringBuilder sidStringBuilder = new StringBuilder();

            String slotKey = context.getSlotKey();
            List<RewardQueryBean> rewardQueryBeanList = rewardQueryMap.get(slotKey);

            long rewardCompleteTime = 0L;
            int bestRewardType = -1;
            if (!CollectionUtil.isEmpty(rewardQueryBeanList)) {
                for (RewardQueryBean rewardQueryBean : rewardQueryBeanList) {
                    if (rewardQueryBean.rewarded) {
                        JSONObject jsonObject = RewardQueryBean.toJson(rewardQueryBean);
                        array.put(jsonObject);
                        // Sids are joined with a trailing comma, so records a and b give "a,b,",
                        // which is the comma-separated form consumeReward splits.
                        sidStringBuilder.append(rewardQueryBean.sid).append(",");

                        //取列表中最后一个有效的奖励时间作为本次回调的完成时间
                        if (rewardQueryBean.rewardTime > 0) {
                            rewardCompleteTime = rewardQueryBean.rewardTime;
                        }

                        //取最大的rewardType
                        if (rewardQueryBean.rewardType >= 0 && rewardQueryBean.rewardType >= bestRewardType) {
                            bestRewardType = rewardQueryBean.rewardType;
                        }
                    }
                }
            }

            // Starts from the network's map, then sets reward_data, completeTime and code when any
            // rewarded record exists. completeTime stays 0 if no rewarded record has a positive
            // rewardTime.
            Map<String, Object> rewardQueryBackMap = new HashMap<>();

            if (map != null) {
                rewardQueryBackMap.putAll(map);
            }

            if (array.length() > 0) {
                JSONObject reward_data = new JSONObject();
                try {
                    reward_data.put("reward_success_id", sidStringBuilder.toString());
                    reward_data.put("reward_info_list", array);

                    if (bestRewardType >= 0) {
                        reward_data.put("reward_type", bestRewardType);
                    }

                    rewardQueryBackMap.put("reward_data", reward_data);
                    rewardQueryBackMap.put("completeTime", rewardCompleteTime);
                    rewardQueryBackMap.put("code", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Code 0 means at least one rewarded record exists and code 1 means none. The
                // reward type argument comes from the completing answer, while the highest stored
                // type goes inside reward_data.
                callback.onResult(0, rewardType, rewardQueryBackMap);
            } else {
                callback.onResult(1, rewardType, rewardQueryBackMap);
            }
        }
    }

    /**
     * The record is stored even when rewarded is false, but only rewarded records appear in query
     * results.
     */
    public void onRewardEarned(BaseAdnAdapter adnAdapter, boolean rewarded) {
        if (adnAdapter == null) {
            return;
        }

        RewardQueryBean rqb = RewardQueryBean.fromAdapter(adnAdapter);
        rqb.rewarded = rewarded;
        rqb.rewardTime = System.currentTimeMillis();
        rqb.rewardType = adnAdapter.getAdObject().getRewardType();
        addRewardQueryBean(rqb);
    }

    private static int parseRewardType(Object extra) {
        if (extra instanceof HashMap) {
            Object rewardTypeObj = ((HashMap<?, ?>) extra).get("reward_type");
            return rewardTypeObj instanceof Integer ? (Integer) rewardTypeObj : -1;
        }
        return -1;
    }

    /**
     * A record with the same sid replaces the earlier one and moves to the end of the list, so
     * adding sid s1 twice leaves a single, newest s1 entry. Each call is reported as an addition.
     */
    private void addRewardQueryBean(RewardQueryBean rqb) {
        if (rqb == null) {
            return;
        }

        String key = rqb.slotKey;
        if (rewardQueryMap.containsKey(key)) {
            List<RewardQueryBean> rewardQueryBeanList = rewardQueryMap.get(key);
            if (rewardQueryBeanList != null) {
                RewardQueryBean rqbUnSame = null;
                for (RewardQueryBean r : rewardQueryBeanList) {
                    if (StringUtil.equals(r.sid, rqb.sid)) {
                        rqbUnSame = r;
                        break;
                    }
                }
                if (rqbUnSame != null) {
                    rewardQueryBeanList.remove(rqbUnSame);
                }
                rewardQueryBeanList.add(rqb);
                reportRewardQuery(rqb, true);
                Log.i(TAG, "add rewardQueryBean:" + rqb.slotKey + " sid:" + rqb.sid);
            }
        } else {
            List<RewardQueryBean> rewardQueryBeanList = new ArrayList<>();
            rewardQueryBeanList.add(rqb);
            rewardQueryMap.put(key, rewardQueryBeanList);
            reportRewardQuery(rqb, true);
            Log.i(TAG, "add rewardQueryBean:" + rqb.slotKey + " sid:" + rqb.sid);
        }
    }

    /**
     * The callback gets 1 when at least one listed sid was removed, and 0 otherwise, including
     * when the slot has nothing stored.
     */
    public void consumeReward(String slotKey, String sid, final IRewardConsumeCallback callback) {

        List<RewardQueryBean> rewardQueryBeanList = rewardQueryMap.get(slotKey);
        if (CollectionUtil.isEmpty(rewardQueryBeanList)) {
            Log.i(TAG, "rewardConsumeSuccess \u672c\u5730\u65e0\u7f13\u5b58slot\uff1a" + slotKey);
            if (callback != null) {
                callback.onResult(0);
            }
            return;
        }

        if (!StringUtil.isEmpty(sid)) {

            // sid can hold several comma-separated ids, such as "a,b". Ids that are not stored are
            // ignored. Matches are collected first and removed afterwards, so the list is not
            // changed while it is being iterated.
            List<String> sidList = Arrays.asList(StringUtil.split(sid, ","));

            List<RewardQueryBean> removeList = new ArrayList<>();
            boolean removed = false;
            for (RewardQueryBean rewardQueryBean : rewardQueryBeanList) {
                String unionSid = rewardQueryBean.sid;
                if (sidList.contains(unionSid)) {
                    reportRewardQuery(rewardQueryBean, false);
                    Log.i(TAG, "rewardConsumeSuccess \u9886\u5956\u5b8c\u6d88\u8d39\u5355\u4e2asid\uff1a" + unionSid);
                    removed = true;
                    removeList.add(rewardQueryBean);
                }
            }

            for (RewardQueryBean rqb : removeList) {
                rewardQueryBeanList.remove(rqb);
            }

            if (callback != null) {
                if (removed) {
                    callback.onResult(1);
                } else {
                    callback.onResult(0);
                }
            }
        } else {
            // An empty sid clears the whole slot and reports each removed record as a consumption.
            Log.i(TAG, "rewardConsumeSuccess \u9886\u5956\u5b8c\u6d88\u8d39\u6574\u4e2aslotkey\uff1a" + slotKey);

            rewardQueryBeanList = rewardQueryMap.remove(slotKey);
            if (rewardQueryBeanList != null) {
                for (RewardQueryBean rewardQueryBean : rewardQueryBeanList) {
                    reportRewardQuery(rewardQueryBean, false);
                }

                if (callback != null) {
                    callback.onResult(0);
                }
            }
        }
    }

    /**
     * Sends the record's JSON fields as strings, plus the aliases pub, placement_id and
     * session_id. adn_id and reward_type are rewritten with the same bean values, and isAdd
     * separates additions from consumptions.
     */
    private void reportRewardQuery(RewardQueryBean rqb, boolean isAddReward) {
        if (rqb == null) {
            return;
        }

        Map<String, String> args = new HashMap<>();
        JSONObject jsonObject = RewardQueryBean.toJson(rqb);
        if (jsonObject != null) {
            try {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.get(key);
                    if (value instanceof String) {
                        args.put(key, (String) value);
                    } else {
                        args.put(key, String.valueOf(value));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        args.put("pub", rqb.slotKey);
        args.put("placement_id", rqb.placementId);
        args.put("session_id", rqb.sid);
        args.put("adn_id", String.valueOf(rqb.adnId));
        args.put("reward_type", String.valueOf(rqb.rewardType));
        args.put("isAdd", String.valueOf(isAddReward));
        AdContextProvider.getAdContext().getWaStatsManager().track("fetchad", "reward_query", args);
    }
}
