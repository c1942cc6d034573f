package com.elravo.sdk.business.render.container;

import android.content.Context;

import com.elravo.api.DownloadApkInfo;
import com.elravo.api.SdkRenderRequestInfo;
import com.elravo.api.delegate.ISdkTemplateContainer;
import com.elravo.sdk.business.render.RenderBase;

/**
 * Template container contract: subclasses resolve a layout resource id for a context and create
 * the RenderBase that draws an ad request into that template.
 */
public abstract class BaseTemplateContainer implements ISdkTemplateContainer {
    protected abstract int getLayoutId(Context c);

    public abstract RenderBase createRender(SdkRenderRequestInfo adRequestInfo, DownloadApkInfo downloadApkInfo);
}
