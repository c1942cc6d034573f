package com.elravo.remote;

import android.content.Context;

import com.elravo.api.GlobalConfig;
import com.elravo.api.SdkConfig;

/**
 * The SDK context as the shell sees it.
 */
public interface ShellAdContext {

    /**
     * The application context, not an activity, so it can be kept beyond any screen.
     */
    Context getAppContext();

    GlobalConfig getShellGlobalConfig();

    SdkConfig getSdkConfig();
}
