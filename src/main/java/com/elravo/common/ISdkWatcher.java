package com.elravo.common;

/**
 * A page of the host app that shows ads and is watched for how long it was open.
 */
public interface ISdkWatcher {

    String getWatchId();

    String getSlotKey();

    long getEntryTime();

    long getRenderTime();

    long getExitTime();
}
