/*
 * Copies bundled app assets into temporary files and returns their paths. The tag is first given a
 * fixed prefix if it lacks one. Then every top-level asset whose name ends with that tag is
 * streamed into a newly created temp file. Only copies that wrote at least one byte are returned,
 * as absolute paths in listing order.
 */
package device.identity;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

final class AssetFileExtractor extends ReflectionHelper.ReflectionCall {
    @Override
    protected Object invoke(int code, long arg, String tag, Object extra) throws Throwable {
        AssetManager assets = AppHolder.getInstance().getContext().getAssets();

        // Make sure the tag carries the expected prefix.
        if (!tag.startsWith((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}))) {
            // After this step the endsWith test below always compares against the prefixed form,
            // whether or not the caller passed it.
            tag = (String) Strings.decode(16777217, 0, 0L, "", new byte[]{}) + tag;
        }

        // Copy every asset whose name ends with the tag into a temp file.
        String[] assetFiles = assets.list("");
        ArrayList<String> extractedAssets = new ArrayList<>();
        for (int i = 0; i < assetFiles.length; i++) {
            if (assetFiles[i].endsWith(tag)) {
                String assetName = assetFiles[i];
                String targetPath = File.createTempFile(
                        (String) Strings.decode(16777217, 0, 0L, "", new byte[]{}), "").getAbsolutePath();
                InputStream is = null;
                FileOutputStream fs = null;
                try {
                    is = assets.open(assetName);
                    fs = new FileOutputStream(targetPath);
                    long size = ChecksUtil.copy(is, fs);
                    // A zero-byte copy is left out of the result, so an empty asset never appears
                    // in the returned paths.
                    if (size > 0) {
                        extractedAssets.add(targetPath);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    ChecksUtil.close(is);
                    ChecksUtil.close(fs);
                }
            }
        }
        return extractedAssets.toArray(new String[0]);
    }
}
