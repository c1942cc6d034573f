package com.elravo.sdk.business.download;

/**
 * How a model file download ended: type 1 success, 2 cancelled, else failed with a code and reason.
 */
public class DownloadResult {

    /**
     * Any value other than 1 or 2 is a failure, described by errorCode and errorReason.
     */
    public int type;
    public int errorCode;
    public String errorReason;
    public String modelName;
    public String url;
    public long timeCost;
}
