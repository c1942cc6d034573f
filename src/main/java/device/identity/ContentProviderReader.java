/*
 * Reads one string column from a content provider and hands it to a callback. queryChannel first
 * looks up a package by decoded name, ignoring the result and any failure. It then queries a
 * decoded URI with a single decoded selection argument and passes the cursor to readValue. The
 * cursor is closed whether or not the query or the callback threw.
 */
package device.identity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ContentProviderReader {
    private final Context context;

    public ContentProviderReader(Context context) {
        this.context = context;
    }

    private String readValue(Cursor cursor) {
        String stringValue = null;
        if (cursor != null && !cursor.isClosed()) {
            // moveToFirst's result is not checked; on an empty cursor getString throws, which
            // queryChannel catches, so no callback runs.
            cursor.moveToFirst();
            String str = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
            int index = cursor.getColumnIndex(str);
            // Only an index above 0 counts as found; both -1 (absent) and 0 leave stringValue
            // null.
            if (index > 0) {
                stringValue = cursor.getString(index);
            }
            String str2 = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
            int index2 = cursor.getColumnIndex(str2);
            if (index2 > 0) {
                cursor.getInt(index2);
            }
            String str3 = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
            int index3 = cursor.getColumnIndex(str3);
            if (index3 > 0) {
                cursor.getLong(index3);
            }
            return stringValue;
        }
        return null;
    }

    public void queryChannel(RomIdentifier.IdCallback callback) {
        try {
            String str = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
            this.context.getPackageManager().getPackageInfo(str, 0);
        } catch (Exception e) {
        }
        String str2 = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
        Uri uri = Uri.parse(str2);
        Cursor cursor = null;
        ContentResolver resolver = this.context.getContentResolver();
        try {
            String str3 = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
            cursor = resolver.query(uri, null, null, new String[]{str3}, null);
            String id = readValue(cursor);
            // The callback can receive null when the cursor is null or closed, or the column is
            // not found.
            if (callback != null) {
                callback.onIdResolved(id);
            }
        } catch (Throwable th) {
        }
        // Closing sits outside the try, so it also runs after a thrown query or callback; a null
        // cursor is skipped.
        if (cursor != null) {
            cursor.close();
        }
    }
}
