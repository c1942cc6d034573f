/*
 * Reads one Settings.Global value, whose name comes from Strings.decode, and passes it to the
 * callback on the calling thread.
 */
package device.identity;

import android.content.Context;
import android.provider.Settings;

public class SettingsIdFetcher {
    private final Context context;

    public SettingsIdFetcher(Context context) {
        this.context = context;
    }

    public void fetchId(RomIdentifier.IdCallback callback) {
        String id = null;
        try {
            id = Settings.Global.getString(context.getContentResolver(),
                    (String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
        } catch (Exception ignore) {
        }
        // The callback still runs when the read threw, receiving null.
        if (callback != null) {
            callback.onIdResolved(id);
        }
    }
}
