/*
 * Gives the remote config and height of the extra click area and whether a click came through it.
 * It can also unbind the area or refresh it, with or without match parameters.
 */
package com.elravo.api;

import android.util.Pair;

import com.elravo.sdk.service.AdMatchParams;

import org.json.JSONObject;

/**
 * The extended click area below a native ad.
 */
public interface ISdkExTouchAreaService {

    JSONObject getRemoteConfig();

    Pair<Double, Integer> getExtendHeightInfo();

    double getExtendHeight();

    boolean isExaClick();

    void unbindExtendArea();

    void updateService();

    void updateService(AdMatchParams params);
}
