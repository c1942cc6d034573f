/*
 * Creates the SDK's optional services by reflection and keeps them in static fields for later
 * lookup. initServices builds the dynamic render service first, then the DAI service, then the
 * rule engine service. Each goes through createInstance, which loads the class by name and calls
 * its no-argument constructor; the result is initialised only if it implements the expected
 * interface. The render service can be built twice: once from the host class loader and again from
 * the plugin after its asynchronous load succeeds. The getters return null for any service that
 * could not be created.
 */
package com.elravo.sdk.service;

import com.elravo.api.IDynamicRenderService;
import com.elravo.api.INoahDAIService;
import com.elravo.api.SdkLoadPluginInput;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.remote.ISdkClassLoader;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.ruleengine.RuleEngineService;

import java.lang.reflect.Constructor;

public class ServiceBootstrap {
    private static IDynamicRenderService renderService;

    private static final String daiServiceClassName = "com.elravo.dai.imp.NoahDAIServiceImpl";
    private static INoahDAIService daiService;

    private static final String ruleEngineServiceClassName = "com.elravo.sdk.ruleengine.impl.NoahRuleEngineServiceImpl";
    private static RuleEngineService ruleEngineService;

    public static final String dynamicRenderPluginName = "dynamic_render";
    public static final String dynamicRenderServiceClassName = "com.elravo.sdk.business.render.DynamicRenderService";

    public static void initServices() {
        loadDynamicRenderPlugin();
        initDaiService();
        initRuleEngineService();

    }

    /**
     * isFromPlugin chooses the SDK loader instead of this class's own class loader, and
     * setAccessible lets a private constructor be used. Any failure, from a missing class to a
     * throwing constructor, is printed and turns into null.
     */
    private static Object createInstance(boolean isFromPlugin, String className) {
        try {
            Class<?> loadClass = null;
            if (isFromPlugin) {
                loadClass = AdSdkBase.getUseLoader().loadClass(className);
            } else {
                loadClass = ServiceBootstrap.class.getClassLoader().loadClass(className);
            }
            if (loadClass != null) {
                Constructor<?> constructor = loadClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * 加载渲染插件
     */
    private static void loadDynamicRenderPlugin() {
        // Building the host copy first gives getRenderService an instance before the plugin loads,
        // if the host has that class.
        initRenderService(false);

        SdkLoadPluginInput input = new SdkLoadPluginInput();
        input.async = true;
        input.executer = ThreadUtil.SDK_EXECUTOR;
        input.pluginName = dynamicRenderPluginName;
        input.pluginLoadNotify = new ISdkClassLoader.ILoadPluginCallBack() {
            @Override
            public void onLoadFinish(boolean success) {
                if (success) {
                    // A successful plugin load replaces the host instance; if the load fails, any
                    // host instance stays.
                    initRenderService(true);
                }
            }
        };
        AdSdkBase.getUseLoader().loadPlugin(input);
    }

    private static void initRenderService(boolean isFromPlugin) {
        Object createRenderInstanceResult = createInstance(isFromPlugin, dynamicRenderServiceClassName);
        // A null or wrong-typed result leaves the previous renderService in place.
        if (createRenderInstanceResult instanceof IDynamicRenderService) {
            renderService = (IDynamicRenderService) createRenderInstanceResult;
            renderService.init(AdSdkBase.getApplicationContext(), DynamicRenderBridge.getInstance());
        }
    }

    public static IDynamicRenderService getRenderService() {
        return renderService;
    }


    private static void initDaiService() {
        // createInstance already catches its own errors, so this catch covers exceptions thrown by
        // init(), and the field stays assigned even then; the rule engine below follows the same
        // pattern.
        try {
            Object createDaiInstanceResult = createInstance(false, daiServiceClassName);
            if (createDaiInstanceResult instanceof INoahDAIService) {
                daiService = (INoahDAIService) createDaiInstanceResult;
                daiService.init();
            }
        } catch (Throwable throwable) {
            RunLog.e("Noah-DAI", "start dai service error", throwable, new Object[0]);
        }
    }

    private static void initRuleEngineService() {
        try {
            Object createRuleEngineServiceResult = createInstance(false, ruleEngineServiceClassName);
            if (createRuleEngineServiceResult instanceof RuleEngineService) {
                ruleEngineService = (RuleEngineService) createRuleEngineServiceResult;
                ruleEngineService.init();
            }
        } catch (Throwable throwable) {
            RunLog.e("rule_engine", "start rule engine init service error", throwable, new Object[0]);
        }
    }

    public static RuleEngineService getRuleEngineService() {
        return ruleEngineService;
    }

}
