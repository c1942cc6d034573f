package com.elravo.api;

import com.elravo.remote.ISdkClassLoader;

import java.util.concurrent.Executor;

/**
 * What to load through ISdkClassLoader: a named plugin, or what an ADN depends on.
 */
public class SdkLoadPluginInput {
    /**
     * Public mutable fields with no checks. Loaders read whatever the caller set.
     */
    public String pluginName;
    public boolean async;
    public Executor executer;
    public ISdkClassLoader.ILoadPluginCallBack pluginLoadNotify;
    public int adnId;
    public boolean existBusinessModule;
    public ISdkCreateAdnNotify.ILoadAdnDependResult adnDependNotify;
}
