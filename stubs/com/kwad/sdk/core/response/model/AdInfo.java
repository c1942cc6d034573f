// Stand-in for the Kuaishou ad SDK (com.kwad.sdk): the data of one ad (text, app, download link, material).
package com.kwad.sdk.core.response.model;

import java.util.ArrayList;
import java.util.List;

public class AdInfo {
    public AdBaseInfo adBaseInfo = new AdBaseInfo();
    public AdConversionInfo adConversionInfo = new AdConversionInfo();
    public AdMaterialInfo adMaterialInfo = new AdMaterialInfo();

    public static class AdBaseInfo {
        public String adDescription = "";
        public String appPackageName = "";
        public String appName = "";
        /** 1: the ad downloads an app, 2: it opens a landing page. */
        public int adOperationType;
        public String appCategory = "";
        public String appVersion = "";
        public String corporationName = "";
        public String appIconUrl = "";
    }

    public static class AdConversionInfo {
        public String appDownloadUrl = "";
    }

    public static class AdMaterialInfo {
        public List<MaterialFeature> materialFeatureList = new ArrayList<MaterialFeature>();

        public static class MaterialFeature {
            public String coverUrl = "";
            public String materialUrl = "";
            /** In seconds. */
            public int videoDuration;
        }
    }
}
