// Stands in for the OPPO quick-app platform, a host program on the device: the ContentProvider that takes the
// router's requests (insert on .../preload or .../request) and answers each at its callback URI, then notifies it.
package com.oplus.instant.platform;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RouterProvider extends ContentProvider {
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String target = values.getAsString("uri");
        String callback = values.getAsString("callback");
        if (target == null || callback == null) {
            return null;
        }
        int code = "hap".equals(Uri.parse(target).getScheme()) ? 0 : 1;
        answers.put(callback, new Object[]{code, uri.getLastPathSegment(), target});
        getContext().getContentResolver().notifyChange(Uri.parse(callback), null);
        return Uri.parse(callback);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"code", "action", "uri"});
        Object[] answer = answers.remove(uri.toString());
        if (answer != null) {
            cursor.addRow(answer);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
