/*
 * CONFME_URL is built from DOMAIN when Domain initialises, so changing DOMAIN afterwards leaves it
 * as it was.
 */
package com.g.is;

public class Urls {
    public static String SLS_ENDPOINT = "cn-beijing.log.aliyuncs.com";

    public static class Domain {
        public static  String DOMAIN = "telemetry.example";
        public static String CONFME_URL = "https://confme." + DOMAIN;
    }
}
