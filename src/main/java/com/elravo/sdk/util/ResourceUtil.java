/*
 * Finds resource ids by name and type in the host app's package, where 0 means not found, and
 * builds strings, drawables and bitmaps from them. Overloads without a Context look up through the
 * application from ContextUtil, and a null application gives 0.
 */
package com.elravo.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Looks the SDK's resources up by name in the app's package.
 */
public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        // A null context or name gives 0, the same as a missing resource.
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static int getIdentifier(String name, String type) {
        return getIdentifier(ContextUtil.getApplication(), name, type);
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getViewId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getViewId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    /**
     * getViewId, getIdId and getIdByName all run the same id lookup.
     */
    public static int getIdId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getIdByName(String name) {
        return getIdentifier(name, "id");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    public static String getString(String name) {
        int id = getStringId(name);
        // A missing string gives an empty string, not null.
        return id == 0 ? "" : ContextUtil.getApplication().getString(id);
    }

    public static Drawable getDrawable(String name) {
        int id = getDrawableId(name);
        return id == 0 ? null : ContextUtil.getApplication().getResources().getDrawable(id);
    }

    public static Bitmap getBitmap(String name) {
        int id = getDrawableId(name);
        if (id == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(ContextUtil.getApplication().getResources(), id);
        // BitmapFactory decodes only image files, so an XML drawable such as a vector or shape
        // gives null here and is drawn into a new bitmap instead.
        return bitmap != null ? bitmap : decodeBitmap(getDrawable(name));
    }

    public static Bitmap decodeBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap rather than drawing a new one.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1. Clamping to 1 keeps createBitmap from
        // getting a zero or negative size, so a sizeless shape becomes a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
