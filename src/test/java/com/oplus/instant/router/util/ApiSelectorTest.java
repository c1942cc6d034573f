/*
 * Checks that ApiSelector.selectUrl returns the new url only once the platform package is
 * installed at versionCode 40100 or above and the new url is not empty.
 */
package com.oplus.instant.router.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiSelectorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void installPlatform(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = RequestExecutor.PLATFORM_PACKAGE;
        info.versionCode = versionCode;
        // Registers the platform's package at this versionCode with Robolectric's package manager.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void newUrlOnlyFromPlatformVersion40100() {
        assertEquals("old", ApiSelector.selectUrl(context, "old", "new"));
        installPlatform(40099);
        assertEquals("old", ApiSelector.selectUrl(context, "old", "new"));
        installPlatform(40100);
        assertEquals("new", ApiSelector.selectUrl(context, "old", "new"));
        // An empty new url falls back to the old one even at 40100.
        assertEquals("old", ApiSelector.selectUrl(context, "old", ""));
    }
}
