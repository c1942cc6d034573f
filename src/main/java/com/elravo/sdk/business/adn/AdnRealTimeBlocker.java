/*
 * Decides which ad networks of a request may be created, using two comma-separated id blacklists
 * from the server config (init and send) and the block list that RealTimeConfigManager holds after
 * its real-time config request. When the manager says the slot need not wait, networks are
 * filtered at once against the manager's current block list. Otherwise, networks on the init
 * blacklist are held back until checkRequest reports, and the rest are delivered right away. One
 * process-wide instance holds the volatile blocking flag, which is set each time a wait begins.
 */
package com.elravo.sdk.business.adn;

import android.text.TextUtils;
import android.util.Log;

import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.config.RealTimeConfigManager;
import com.elravo.sdk.service.AdContextProvider;

import java.util.ArrayList;
import java.util.List;

public class AdnRealTimeBlocker {

    /**
     * Set to true each time a request has to wait for the real-time config check; volatile so that
     * a write is visible to threads that read it through isBlocking.
     */
    private volatile boolean blocking;

    /**
     * The instance is built lazily when getInstance first touches this holder, which relies on JVM
     * class initialization to create it once.
     */
    private static class SingletonHolder {
        static final AdnRealTimeBlocker INSTANCE = new AdnRealTimeBlocker();
    }

    public static AdnRealTimeBlocker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Each of these four queries re-reads and re-parses the server config string on every call, so
     * they reflect config changes and keep no cached list.
     */
    public boolean hasInitBlockList() {
        return getBlackList(true).size() > 0;
    }

    public boolean isInitBlockedAdn(int adnId) {
        return getBlackList(true).contains(adnId);
    }

    public boolean hasSendBlockList() {
        return getBlackList(false).size() > 0;
    }

    public boolean isSendBlockedAdn(int adnId) {
        return getBlackList(false).contains(adnId);
    }

    public boolean isBlocking() {
        return blocking;
    }

    /**
     * 将不在阻塞名单中的adn先回调；名单中的adn等实时配置请求结束后，过滤掉被屏蔽的再回调
     */
    public void createAdnConcurrently(final AdRequest adRequest, final List<AdnInfo> adnInfos, final AdnListCallback callback) {
        // When no wait is needed for this slot, every network is delivered in a single callback,
        // minus those on the manager's current block list; realTimeBlockAbort only changes logging
        // here.
        if (!RealTimeConfigManager.getInstance().checkShouldWait(adRequest.getSlotKey())) {
            List<AdnInfo> notBlockAdnInfos = filterBlockedAdns(adnInfos);
            if (adRequest.getRequestInfo().realTimeBlockAbort) {
                Log.d("RealTimeConfigManager", "request has finished, not block adn, " + adRequest.getSlotKey()
                        + ", level: " + describeAdnLevel(notBlockAdnInfos));
            }
            callback.onAdnsReady(notBlockAdnInfos);
            return;
        }
        //将不需要等待阻塞的优先请求
        final List<AdnInfo> blockList = new ArrayList<>();
        final List<AdnInfo> notBlockList = new ArrayList<>();
        List<Integer> adnBlackList = getBlackList(true);
        for (AdnInfo adnInfo : adnInfos) {
            if (adnBlackList.size() > 0 && adnBlackList.contains(adnInfo.getAdnId())) {
                blockList.add(adnInfo);
            } else {
                notBlockList.add(adnInfo);
            }
        }
        if (notBlockList.size() > 0) {
            List<AdnInfo> notBlockAdnInfos = filterBlockedAdns(notBlockList);
            Log.d("RealTimeConfigManager", "not block, createADNConCurrentlyInner " + adRequest.getSlotKey() + ", "
                    + describeAdnLevel(notBlockAdnInfos));
            callback.onAdnsReady(notBlockAdnInfos);
        }
        if (blockList.size() > 0) {
            // The wait condition is checked again after the first group was delivered; if it no
            // longer holds, the held group is filtered against the current block list and
            // delivered without a request.
            if (!RealTimeConfigManager.getInstance().checkShouldWait(adRequest.getSlotKey())) {
                List<AdnInfo> notBlockAdnInfos = filterBlockedAdns(blockList);
                Log.d("RealTimeConfigManager", "request has finished, not block ," + adRequest.getSlotKey() + ",adn level: "
                        + describeAdnLevel(notBlockAdnInfos));
                callback.onAdnsReady(notBlockAdnInfos);
                return;
            }
            blocking = true;
            RealTimeConfigManager.getInstance().onBlocked();
            Log.d("RealTimeConfigManager", "checkRequestFromInit mHasBlock, "
                            + adRequest.getSlotKey() + ", level: " + describeAdnLevel(blockList));
            RealTimeConfigManager.getInstance().checkRequest(adRequest.getSlotKey(), new RealTimeConfigManager.BlockCheckCallback() {
                @Override
                public void onCheckResult(ArrayList<Integer> blockAdnIds) {
                    List<AdnInfo> newAdnEntries = new ArrayList<>();
                    // Only ids in the reported list are removed, and a null or empty report lets
                    // the whole held group through; if every held network is removed, the callback
                    // is not called for this group.
                    if (blockAdnIds != null && blockAdnIds.size() > 0) {
                        for (AdnInfo info : blockList) {
                            if (!blockAdnIds.contains(info.getAdnId())) {
                                newAdnEntries.add(info);
                            }
                        }
                    } else {
                        newAdnEntries = blockList;
                    }
                    if (newAdnEntries.size() == 0) {
                        Log.d("RealTimeConfigManager", "newAdnEntries 0 return " + newAdnEntries.size());
                        return;
                    }

                    Log.d("RealTimeConfigManager", "after request, adn createADNConCurrentlyInner "
                                    + adRequest.getSlotKey() + ", " + describeAdnLevel(newAdnEntries));
                    callback.onAdnsReady(newAdnEntries);
                }

                @Override
                public void onCheckFail() {
                    Log.d("RealTimeConfigManager", "checkTaskAdnConfig onFail");
                    // On a failed check the held group is delivered unfiltered.
                    callback.onAdnsReady(blockList);
                }
            });
        }
    }

    /**
     * Answers for a single network, immediately when no wait is needed and otherwise after
     * checkRequest completes. Both paths read the manager's block list rather than the list passed
     * to onCheckResult, and a failed check reports not blocked. Unlike createAdnConcurrently, this
     * method does not call onBlocked.
     */
    public void checkAdnBlocked(final AdRequest adRequest, final AdnInfo adnInfo, final BlockResultCallback resultCallback) {
        if (!RealTimeConfigManager.getInstance().checkShouldWait(adRequest.getSlotKey())) {
            boolean isBlock = isAdnBlocked(adnInfo.getAdnId());
            resultCallback.onResult(isBlock);
            return;
        }
        blocking = true;
        RealTimeConfigManager.getInstance().checkRequest(adRequest.getSlotKey(), new RealTimeConfigManager.BlockCheckCallback() {
            @Override
            public void onCheckResult(ArrayList<Integer> blockList) {
                boolean isBlock = isAdnBlocked(adnInfo.getAdnId());
                Log.d("RealTimeConfigManager", String.format("after request finished, slot:%s, level:%s, adn:%s blocked:%s",
                        adRequest.getSlotKey(), adnInfo.getAdnRetryCount(),adnInfo.getAdnId(), isBlock));
                resultCallback.onResult(isBlock);
            }
            @Override
            public void onCheckFail() {
                resultCallback.onResult(false);
            }
        });
    }

    /**
     * Parses the init or send blacklist, so "3,7,12" gives [3, 7, 12] and a null or empty string
     * gives an empty list. Entries are parsed as they are, so an entry that is not a plain
     * integer, such as " 7", ends parsing and only the ids before it are kept.
     */
    private List<Integer> getBlackList(boolean isInit) {
        List<Integer> blockIdList = new ArrayList<>();
        String blackList = isInit ? AdContextProvider.getAdContext().getServerConfig().getRealTimeBlockInitBlackList()
                : AdContextProvider.getAdContext().getServerConfig().getRealTimeBlockSendBlackList();
        if (!TextUtils.isEmpty(blackList)) {
            try {
                String[] split = blackList.split(",");
                for (String s : split) {
                    blockIdList.add(Integer.parseInt(s));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return blockIdList;
    }

    /**
     * Returns the input list itself when the manager's block list is empty; otherwise returns a
     * new list without the blocked ids, in the original order.
     */
    private List<AdnInfo> filterBlockedAdns(List<AdnInfo> list) {
        ArrayList<Integer> blockList = RealTimeConfigManager.getInstance().getBlockAdnList();
        if (blockList.size() == 0) {
            return list;
        } else {
            List<AdnInfo> adnInfos = new ArrayList<>();
            for (AdnInfo info : list) {
                if (!blockList.contains(info.getAdnId())) {
                    adnInfos.add(info);
                }
            }
            return adnInfos;
        }
    }

    private boolean isAdnBlocked(int adnId) {
        ArrayList<Integer> blockList = RealTimeConfigManager.getInstance().getBlockAdnList();
        if (blockList.size() == 0) {
            return false;
        } else {
            return blockList.contains(adnId);
        }
    }

    /**
     * Builds a log label from the first entry's retry count, the list size and the ids, so ids 3
     * and 7 with retry count 2 give "2_2:,3,7"; an empty list gives an empty string.
     */
    private String describeAdnLevel(List<AdnInfo> list) {
        String str = "";
        int size = list.size();
        if (size > 0) {
            for (AdnInfo info : list) {
                str += "," + info.getAdnId();
            }
            return list.get(0).getAdnRetryCount() + "_" + list.size() + ":" + str;
        }
        return str;
    }

    public interface AdnListCallback {
        void onAdnsReady(List<AdnInfo> adnInfos);
    }

    public interface BlockResultCallback {
        void onResult(boolean isBlock);
    }

}
