package com.ixtavio.mob.template.dynamic.engine.callback.image;

import android.graphics.Bitmap;

public interface BitmapCallback {
    // err is 0 when the bitmap was loaded
    void onResult(int err, Bitmap bitmap);
}
