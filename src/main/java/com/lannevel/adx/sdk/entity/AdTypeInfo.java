/*
 * Plain mutable holder for one candidate a slot can be loaded from: its unit, placement, source
 * name, prices, order and timing. It has no constructor logic and no validation, so every string
 * starts null and every number zero until a setter runs. Nothing stops a caller from storing an
 * empty or non-numeric price.
 */
package com.lannevel.adx.sdk.entity;

/**
 * The ad network, unit and prices a slot is loaded with.
 */
public final class AdTypeInfo {
    private String unitId;
    private String placementId;
    private String source;
    private String videoAdType;
    /**
     * cpm and rpm are kept as text, so a null or blank value must be handled before any numeric
     * use.
     */
    private String cpm;
    private String rpm;
    /**
     * wf_sort is an int here, while UnionAdSlot keeps its wf_sort as a string that defaults to
     * "-1".
     */
    private int wf_sort;
    private long valid_time;
    private int st;
    private int screenType;

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getVideoAdType() {
        return videoAdType;
    }

    public void setVideoAdType(String videoAdType) {
        this.videoAdType = videoAdType;
    }

    public String getCpm() {
        return cpm;
    }

    public void setCpm(String cpm) {
        this.cpm = cpm;
    }

    public String getRpm() {
        return rpm;
    }

    public void setRpm(String rpm) {
        this.rpm = rpm;
    }

    public int getWf_sort() {
        return wf_sort;
    }

    public void setWf_sort(int wf_sort) {
        this.wf_sort = wf_sort;
    }

    public long getValid_time() {
        return valid_time;
    }

    public void setValid_time(long valid_time) {
        this.valid_time = valid_time;
    }

    public int getSt() {
        return st;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public int getScreenType() {
        return screenType;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }
}
