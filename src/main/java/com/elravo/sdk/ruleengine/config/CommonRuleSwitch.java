/*
 * Tracks whether common rules are on, using the server config key "common_rule_enable", and tells
 * registered listeners when the value flips. The single instance is built lazily on the first
 * getInstance call. It reads the current value once and registers a key observer. From then on the
 * observer re-reads the config and, only on a real change, notifies listeners with the old and new
 * values before storing the new one, so isEnable() still returns the old value inside a listener
 * callback.
 */
package com.elravo.sdk.ruleengine.config;

import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.service.AdContextProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 公共规则开关，并且监听其变化
 */
public class CommonRuleSwitch {

    // 公共规则是否可用标识
    private boolean isEnable;

    /**
     * Copy-on-write, so a listener can be added or removed while a notification loop runs without
     * breaking the iteration.
     */
    private List<EnableListener> listeners = new CopyOnWriteArrayList<>();

    public CommonRuleSwitch() {
        isEnable = isCommonRuleEnabled();
        AdContextProvider.getAdContext().getServerConfig().registerKeyObserver(new ConfigStore.KeyObserver("common_rule_enable") {
            @Override
            public void onChanged(String key, Object value) {
                if ("common_rule_enable".equals(key)) {
                    boolean newEnable = isCommonRuleEnabled();
                    if (isEnable != newEnable) {
                        notifyEnableChanged(isEnable, newEnable);
                        isEnable = newEnable;
                    }
                }
            }
        });
    }

    public static CommonRuleSwitch getInstance() {
        return CommonRuleSwitch.InstanceHolder.instance;
    }

    public boolean isEnable() {
        return isEnable;
    }

    /**
     * Any value other than 1 counts as disabled, including a missing key (default 0); for example,
     * a value of 2 gives false.
     */
    private boolean isCommonRuleEnabled() {
        // 目前逻辑只有可用和不可用两种情况，1为可用
        return AdContextProvider.getAdContext().getServerConfig().getIntWithDefault("common_rule_enable", 0) == 1;
    }

    public void addListener(EnableListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(EnableListener listener) {
        listeners.remove(listener);
    }

    private void notifyEnableChanged(boolean oldEnable, boolean newEnable) {
        for (EnableListener listener : listeners) {
            listener.onEnableChanged(oldEnable, newEnable);
        }
    }

    public interface EnableListener {
        void onEnableChanged(boolean oldEnable, boolean newEnable);
    }

    private static final class InstanceHolder {
        private static final CommonRuleSwitch instance = new CommonRuleSwitch();
    }
}
