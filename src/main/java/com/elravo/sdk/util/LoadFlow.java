package com.elravo.sdk.util;

/**
 * The load stages an SDK context runs a request through, in order.
 */
public class LoadFlow {

    public static final String[] STAGES = {"slot_key", "config", "fetch_ad"};
}
