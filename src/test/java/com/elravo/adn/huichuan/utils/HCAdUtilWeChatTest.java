/*
 * Checks PackageUtils.isAppInstalled and HCAdUtil.getWxSupportApi for the package com.tencent.mm,
 * both before and after that package is added to Robolectric's package manager.
 */
package com.elravo.adn.huichuan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.elravo.adn.base.utils.PackageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// HCAdUtil's WeChat checks before a mini-program jump, answered by the device's packages and the WeChat OpenSDK.
@RunWith(RobolectricTestRunner.class)
public class HCAdUtilWeChatTest {

    @Test
    public void weChatIsSeenInstalledButTheOpenSdkTrustsOnlyATencentSignedOne() {
        Application app = RuntimeEnvironment.getApplication();
        // With nothing installed, the package is not seen, and getWxSupportApi answers 0 for the
        // app id "wx-app".
        assertFalse(PackageUtils.isAppInstalled("com.tencent.mm", app));
        assertEquals(0, HCAdUtil.getWxSupportApi(app, "wx-app"));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.versionCode = 2000;
        weChat.signatures = new Signature[]{new Signature("0a0b0c0d")};
        // ShadowPackageManager.installPackage makes the package visible with version code 2000 and
        // a single signature, yet getWxSupportApi still answers 0.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        assertTrue(PackageUtils.isAppInstalled("com.tencent.mm", app));
        assertEquals(0, HCAdUtil.getWxSupportApi(app, "wx-app"));
    }
}
