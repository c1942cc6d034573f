/*
 * Publishes two plugins in the debug global plugin_remote_mda under the app key. Both entries list
 * the MD5 of the render bytes, so only render.apk matches its entry. A recording PluginClassLoader
 * is installed as the use-loader and runDownload is called. The test then waits until the shell
 * has received both plugins in list order and checks which plugin file exists. A second
 * runDownload right after must not reach the shell again.
 */
package com.elravo.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elravo.api.NoahTestEnv;
import com.elravo.remote.RemoteUseLoaderManager;

import noahservice.ConfigServer;
import noahservice.DownloadServer;
import noahshell.PluginClassLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The plugins the server config lists for the app are handed to a shell that supports plugins for download and
 * install; a plugin whose file fails its MD5 is not installed, and no second round runs within the interval.
 */
@RunWith(RobolectricTestRunner.class)
public class NoahPluginDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAppsPluginsAreDownloadedThroughTheShellOncePerInterval() throws Exception {
        DownloadServer downloadServer = new DownloadServer();
        String base = downloadServer.start();
        byte[] plugin = {4, 5, 6};
        downloadServer.putFile("/render.apk", plugin);
        // broken.apk serves a byte that differs from the MD5 listed for it, so its check fails and
        // no file is kept for it.
        downloadServer.putFile("/broken.apk", new byte[]{7});
        JSONArray plugins = new JSONArray()
                .put(new JSONObject().put("plugin_name", "dynamic_render").put("url", base + "/render.apk")
                        .put("md5", PluginClassLoader.md5(plugin)))
                .put(new JSONObject().put("plugin_name", "broken").put("url", base + "/broken.apk")
                        .put("md5", PluginClassLoader.md5(plugin)));
        ConfigServer configServer = NoahTestEnv.startConfigServer(app);
        NoahTestEnv.putDebugGlobal(app, "plugin_remote_mda",
                new JSONObject().put(NoahTestEnv.APP_KEY, plugins).toString());
        NoahTestEnv.init(app);
        final PluginClassLoader shell = new PluginClassLoader();
        // The shell is installed after init and before runDownload, so the downloader hands both
        // plugins to this recorder.
        RemoteUseLoaderManager.updateUseLoader(shell);

        PluginDownloader.getInstance().runDownload();
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return shell.downloads.size() == 2;
            }
        });
        assertEquals(Arrays.asList("dynamic_render", "broken"), shell.downloads);
        assertTrue(shell.pluginFile("dynamic_render").isFile());
        assertFalse(shell.pluginFile("broken").exists());

        PluginDownloader.getInstance().runDownload();
        // A call that must not happen cannot be awaited, so the test sleeps half a second before
        // checking that the count is still 2.
        Thread.sleep(500);
        assertEquals(2, shell.downloads.size());
        configServer.stop();
        downloadServer.stop();
    }
}
