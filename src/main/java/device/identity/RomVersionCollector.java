/*
 * Fills a JSON header with two ROM descriptions. The first value is a prefix chosen by ROM family
 * followed by Build.VERSION.INCREMENTAL, and it is always written. The second, stored as
 * rom_version, comes from a chain of checks on RomInfo, system properties read through
 * PropertyReader, and Build.DISPLAY; it is written only when non-empty. load returns true unless a
 * put throws.
 */
package device.identity;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class RomVersionCollector extends HeaderLoader {
    RomVersionCollector() {
        super(true, false);
    }

    protected boolean load(JSONObject jsonObject) throws JSONException {
        StringBuilder romVersion = new StringBuilder(16);
        boolean isAOSPOrPixelExperience = RomInfo.isAospLike();
        boolean is360 = false;
        String str;
        if (isAOSPOrPixelExperience) {
            str = "";
            romVersion.append(str);
        } else if (!RomInfo.isFlyme()) {
            String uiString = RomInfo.getUiString();
            String euiOrMagicVersionName;
            // An empty UI string is read once more before the EMUI test.
            if (TextUtils.isEmpty(uiString)) {
                euiOrMagicVersionName = RomInfo.getUiString();
            } else {
                euiOrMagicVersionName = uiString;
            }
            boolean isEmui;
            // EMUI is assumed when the UI string names EmotionUI or MagicUI; otherwise brand,
            // manufacturer and RomInfo.isBrandMatch decide.
            if (TextUtils.isEmpty(euiOrMagicVersionName)
                    || !euiOrMagicVersionName.toLowerCase().contains("emotionui")
                    && !euiOrMagicVersionName.toLowerCase().contains("magicui")) {
                String brand = Build.BRAND;
                boolean brandMatches;
                if (TextUtils.isEmpty(brand) || !brand.toLowerCase().startsWith("")) {
                    String manufacturer = Build.MANUFACTURER;
                    brandMatches = !TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().startsWith("");
                } else {
                    brandMatches = true;
                }
                isEmui = brandMatches || RomInfo.isBrandMatch();
            } else {
                isEmui = true;
            }
            if (isEmui) {
                romVersion.append("EMUI-");
                // Example: a UI string of EmotionUI_10.0 and an incremental build of 123 give
                // EMUI-EmotionUI_10.0-123 at the put below, while an empty UI string gives
                // EMUI-123.
                if (!TextUtils.isEmpty(uiString)) {
                    romVersion.append(uiString).append("-");
                }
            }
        } else {
            str = "FLYME-";
            romVersion.append(str);
        }
        // ROMs that are neither EMUI, Flyme nor AOSP-like get just the incremental build string
        // here.
        jsonObject.put("", romVersion.append(Build.VERSION.INCREMENTAL).toString());
        String romVersionName = "";
        if (RomInfo.isAospLike()) {
            if (RomInfo.isAospLike()) {
                romVersionName = "" + (String) PropertyReader.get("") + "_" + Build.VERSION.INCREMENTAL;
            }
        } else if (RomInfo.isColorOs()) {
            if (RomInfo.isColorOs()) {
                // Example: ColorOS gives coloros_, then the ro.build.version.opporom value, an
                // underscore and Build.DISPLAY.
                romVersionName = "coloros_" + (String) PropertyReader.get("ro.build.version.opporom") + "_" + Build.DISPLAY;
            }
        } else {
            String euiOrMagicVersionName = RomInfo.getUiString();
            String display;
            // EMUI and MagicUI names win over all later checks: for EmotionUI_10.0 the value is
            // EmotionUI_10.0_ followed by Build.DISPLAY.
            if (euiOrMagicVersionName != null && (euiOrMagicVersionName.toLowerCase().contains("emotionui")
                    || euiOrMagicVersionName.toLowerCase().contains("magicui"))) {
                display = euiOrMagicVersionName + "_" + Build.DISPLAY;
            } else {
                display = "";
            }
            // Without an EMUI name the checks run in this order: vivo display id, Flyme, an amigo
            // display, the vendor test, the letv release property, and finally Build.DISPLAY
            // itself.
            if (TextUtils.isEmpty(display)) {
                if (!TextUtils.isEmpty((String) PropertyReader.get("ro.vivo.os.build.display.id"))) {
                    romVersionName = (String) PropertyReader.get("ro.vivo.os.build.display.id") + "_"
                            + (String) PropertyReader.get("ro.vivo.product.version");
                } else if (RomInfo.isFlyme()) {
                    display = Build.DISPLAY;
                    // On Flyme, a display without flyme in it leaves rom_version empty, so it is
                    // not written.
                    if (display != null && display.toLowerCase().contains("flyme")) {
                        romVersionName = display;
                    }
                } else {
                    display = Build.DISPLAY;
                    if (!TextUtils.isEmpty(display) && display.toLowerCase().contains("amigo")) {
                        romVersionName = display + "_" + (String) PropertyReader.get("");
                    } else {
                        String vendor = Build.MANUFACTURER + Build.BRAND;
                        if (!TextUtils.isEmpty(vendor)) {
                            String lowerVendor = vendor.toLowerCase();
                            if (lowerVendor.contains("360") || lowerVendor.contains("")) {
                                is360 = true;
                            }
                        }
                        if (is360) {
                            romVersionName = (String) PropertyReader.get("ro.build.uiversion") + "_" + display;
                        } else {
                            if (!TextUtils.isEmpty((String) PropertyReader.get("ro.letv.release.version"))) {
                                romVersionName = "" + (String) PropertyReader.get("ro.letv.release.version") + "_" + display;
                            }
                            // When no letv version is set, the plain display string is used.
                            if (TextUtils.isEmpty(romVersionName)) {
                                romVersionName = display;
                            }
                        }
                    }
                }
            } else {
                romVersionName = display;
            }
        }
        // An empty result, for example an empty display on the last fallback, skips the key rather
        // than writing an empty value.
        if (!TextUtils.isEmpty(romVersionName)) {
            jsonObject.put("rom_version", romVersionName);
        }
        return true;
    }
}
