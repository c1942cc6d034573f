/*
 * Reports a decode result for a URL, with a success flag and the bitmap.
 */
package com.elravo.api.delegate;

import android.graphics.Bitmap;

public interface SimpleImageDecodeListener {

    void onImageDecoded(String url, boolean success, Bitmap bitmap);
}
