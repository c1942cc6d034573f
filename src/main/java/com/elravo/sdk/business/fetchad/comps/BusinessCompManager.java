/*
 * Keeps one lazily created BusinessComp per type string and runs it for a request, turning a
 * missing or disabled component into a failed result with a status code.
 */
package com.elravo.sdk.business.fetchad.comps;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class BusinessCompManager {

    public static final String TAG = "BusinessCompManager";

    private final ConcurrentHashMap<String, BusinessComp> componentMap = new ConcurrentHashMap<>();

    public static BusinessCompManager getInstance() {
        return BusinessCompManager.BusinessCompManagerHolder.INSTANCE;
    }

    /**
     * A missing component gives CODE_NOT_FOUND and a disabled one gives CODE_NOT_ALLOWED, both
     * with success false. Otherwise the component's own result replaces the default, and that
     * result is what gets logged and returned.
     */
    public BusinessCompResult handleBusiness(String type, AdRequest request, List<BaseAdnAdapter> adapters) {
        BusinessCompResult result = new BusinessCompResult();
        BusinessComp comp = getComponent(type, request);
        if (comp == null) {
            result.success = false;
            result.code = BusinessCompResult.CODE_NOT_FOUND;
        } else if (!comp.isEnabled(request)) {
            result.success = false;
            result.code = BusinessCompResult.CODE_NOT_ALLOWED;
        } else {
            result = comp.process(request, adapters);
        }
        RunLog.i(TAG, String.format(Locale.getDefault(),
                "handleBusiness: %s, result:%s, code:%d", type, result.success, result.code));
        return result;
    }

    public BusinessComp getComponent(String type, AdRequest request) {
        // Only ModifyPriceAndPriorityComp.MODIFY_TYPE maps to a component. Any other type caches
        // nothing, so the switch runs again on every call and null is returned. The request
        // argument is not used here.
        if (!componentMap.containsKey(type)) {
            BusinessComp comp = null;
            switch (type) {
                case ModifyPriceAndPriorityComp.MODIFY_TYPE:
                    comp = new ModifyPriceAndPriorityComp();
                default:
                    break;
            }
            if (comp != null) {
                componentMap.put(type, comp);
            }
        }
        return componentMap.get(type);
    }

    private static final class BusinessCompManagerHolder {
        private static final BusinessCompManager INSTANCE = new BusinessCompManager();
    }

}
