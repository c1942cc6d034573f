/*
 * Plain holder of the creative's texts, images and display switches that templates render from.
 * All fields are public, and any field left unset keeps its Java default of null, zero or false.
 * AppInfo adds the app's developer and version name.
 */
package com.ixtavio.mobad.template.data;

import java.util.List;

public class MaterialData {
    public String title;
    public String desc;
    public String buttonText;
    public String hostName;
    public String hostGreetings;
    public String logoText;
    public String downloadCount;
    public String appSize;
    public String rewardTips;
    public List<ImageData> images;
    public List<ImageData> floatLayerImages;
    public ImageData icon;
    public ImageData logo;
    public int hostIconResId;
    public int vipType;
    public boolean feedbackVisible;
    public boolean logoVisible;
    public boolean muteVisible;
    public int closeDelayTime;
    public AppInfo appInfo;

    public static class AppInfo {
        public String developer;
        public String versionName;
    }
}
