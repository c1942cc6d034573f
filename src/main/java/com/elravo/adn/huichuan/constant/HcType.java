/*
 * Maps a feedback type number to a short name for log lines.
 */
package com.elravo.adn.huichuan.constant;

/**
 * Names of the feedback types that FeedBackManager sends, for its log lines.
 */
public class HcType {

    public static String getTypeName(int type) {
        switch (type) {
            case 1:
                return "expose";
            case 2:
                return "click";
            case 3:
                return "render_fail";
            case 4:
            // Types 4 through 8 all log as video_play, so the name alone can't tell them apart;
            // any number outside 1 to 13 gives unknown.
            case 5:
            case 6:
            case 7:
            case 8:
                return "video_play";
            case 9:
                return "scheme";
            case 10:
                return "win_notice";
            case 11:
                return "download_start";
            case 12:
                return "download_finish";
            case 13:
                return "appcall_success";
            default:
                return "unknown";
        }
    }
}
