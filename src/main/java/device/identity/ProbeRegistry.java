/*
 * Binds numeric operation ids to ReflectionCall handlers and copies asset trees to the file
 * system. registerProbes gives ids 65537 to 65543 one reader each, maps 196609 to 196611 to a
 * single shared HttpRequester, and maps 131073 and 131074 to one monitor that also becomes the
 * process-wide MonitorBase. copyAssets walks an asset path recursively, creating directories for
 * folders and streaming file content.
 */
package device.identity;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class ProbeRegistry {
    public static void registerProbes() {
        ReflectionHelper.register(65537, new PackageNameReader());
        ReflectionHelper.register(65538, new DelegatingIdProvider());
        ReflectionHelper.register(65539, new ExtraInfoReader());
        ReflectionHelper.register(65540, new WifiDnsProvider());
        ReflectionHelper.register(65541, new AssetFileExtractor());
        ReflectionHelper.register(65542, new ManifestMetaReader());
        ReflectionHelper.register(65543, new ReflectiveProbe());
        HttpRequester httpRequester = new HttpRequester();
        ReflectionHelper.register(196609, httpRequester);
        ReflectionHelper.register(196610, httpRequester);
        ReflectionHelper.register(196611, httpRequester);
        // MonitorReporter is chosen when ApkSigningBlockReader.isSupported() is true and
        // DefaultMonitor otherwise; the same object is set as the global monitor and registered
        // under both ids.
        MonitorBase monitorBase = !ApkSigningBlockReader.isSupported() ? new DefaultMonitor() : new MonitorReporter();
        MonitorBase.setMonitor(monitorBase);
        ReflectionHelper.register(131073, monitorBase);
        ReflectionHelper.register(131074, monitorBase);
        StringBuilder append = new StringBuilder().append((String) Strings.decode(16777217, 0, 0L, "", new byte[0]));
        String monitorClass = monitorBase.getClass().toString();
        String str = append.append(monitorClass).toString();
    }

    static boolean copyAssets(Context ctx, String srcDir, String destDir) {
        boolean ok = true;
        try {
            String[] files = ctx.getAssets().list(srcDir);
            // AssetManager.list returns an empty array for a plain file, so only a non-empty
            // listing is treated as a directory.
            if (files.length > 0) {
                new File(destDir).mkdirs();
                // Each child is joined to both paths with decoded separators and copied
                // depth-first; this branch returns true whatever the children's copies return.
                for (String file : files) {
                    StringBuilder append = new StringBuilder().append(srcDir);
                    String str = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
                    copyAssets(ctx, append.append(str).append(file).toString(), destDir + ((String) Strings.decode(16777217, 0, 0L, "", new byte[0])) + file);
                }
                return true;
            }
            // A path without entries is a file: its content is copied to destDir
            InputStream in = null;
            OutputStream out = null;
            try {
                in = ctx.getAssets().open(srcDir);
                out = new FileOutputStream(destDir);
                ChecksUtil.copy(in, out);
            } finally {
                ChecksUtil.closeQuietly(in);
                ChecksUtil.closeQuietly(out);
            }
        } catch (Exception e) {
            String str3 = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
            ok = false;
        }
        return ok;
    }
}
