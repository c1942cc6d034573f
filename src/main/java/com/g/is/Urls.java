package com.g.is;

public class Urls {
    public static class Domain {
        public static  String DOMAIN = "telemetry.example";
    }
}
