package com.lannevel.adx.sdk.entity;

/**
 * What a bidding loss notice reports: the price and the winning source.
 */
public final class BiddingReportData {
    /**
     * Defaults to 0.0 when never set, which a report cannot tell apart from a real zero price.
     */
    private double reportCpm;
    private String source;

    public double getReportCpm() {
        return reportCpm;
    }

    public void setReportCpm(double reportCpm) {
        this.reportCpm = reportCpm;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
