package com.uc.browser;

// Aliases the app name string of the build module's resources
final public class R {
    public static final class string {
        public static final int appName = com.elravo.build.R.string.app_name;
    }
}
