/*
 * Fetches one string from a content provider through its call method, using a decoded URI and
 * method name. The returned Bundle carries a status int and a value. Only status 0 yields the
 * value; any other status, a null bundle, or any Exception thrown along the way returns null.
 */
package device.identity;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public class ProviderStringReader {
    private final Context context;

    public ProviderStringReader(Context context) {
        this.context = context;
    }

    public String fetchProviderString() {
        Uri uri = Uri.parse((String) Strings.decode(16777217, 0, 0L, "", new byte[0]));
        try {
            int ver = Build.VERSION.SDK_INT;
            Bundle result = null;
            // Above API 17 the call goes through an acquired ContentProviderClient, closed with
            // close() from API 24 onward and with release() before that; if no provider matches,
            // the null client throws and the catch returns null.
            if (ver > 17) {
                ContentProviderClient client = this.context.getContentResolver().acquireContentProviderClient(uri);
                String str = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
                result = client.call(str, null, null);
                if (ver >= 24) {
                    client.close();
                } else {
                    client.release();
                }
            } else {
                ContentResolver resolver = this.context.getContentResolver();
                String str2 = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
                result = resolver.call(uri, str2, null, null);
            }
            String str3 = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
            // A missing status key reads as -1, so it counts as failure.
            int status = result.getInt(str3, -1);
            if (status != 0) {
                String str4 = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
                result.getString(str4);
                return null;
            }
            String str5 = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
            String value = result.getString(str5);
            return value;
        } catch (Exception e) {
            return null;
        }
    }
}
