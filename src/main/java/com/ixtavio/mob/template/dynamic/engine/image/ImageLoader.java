/*
 * Loads images into views off the UI thread. Each request goes to the work executor and asks the
 * DynamicEngine's image fetcher for a bitmap. When the fetch reports code 0, the view update is
 * handed to the main executor. A single lazily created instance serves every caller and keeps no
 * state of its own. A non-zero result code leaves the target view as it was.
 */
package com.ixtavio.mob.template.dynamic.engine.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.ImageView;

import com.ixtavio.mob.template.dynamic.engine.executor.ExecutorProvider;

public class ImageLoader {
    private ImageLoader(){
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * then, and class initialization ensures this happens once.
     */
    private static class InstanceHolder{
        static ImageLoader INSTANCE = new ImageLoader();
    }

    public static ImageLoader getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * Uses the fetcher's nine-patch path; the context is needed only to supply Resources for the
     * drawable.
     */
    public void loadImage(final Context context, final String url, final String cacheKey, final ImageView imageView){
        ExecutorProvider.getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                com.ixtavio.mob.template.dynamic.engine.DynamicEngine.getInstance().getImageFetcher().fetchNinePatchImage(url, cacheKey, new com.ixtavio.mob.template.dynamic.engine.callback.image.BitmapCallback() {
                    @Override
                    public void onResult(int err, final Bitmap bitmap) {
                        if(err ==0){
                            // Views may only be changed on the UI thread, so the bitmap is handed
                            // to the main executor instead of being set inside the fetch callback.
                            ExecutorProvider.getMainExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Bitmaps carrying a nine-patch chunk are shown as stretchable drawables
                                    byte[] chunk = bitmap.getNinePatchChunk();
                                    if(NinePatch.isNinePatchChunk(chunk)){
                                        // The empty Rect gives the drawable zero padding.
                                        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
                                        imageView.setImageDrawable(ninePatchDrawable);
                                    }else{
                                        imageView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as loadImage, but with the plain fetch, and the result is always set as a plain
     * bitmap.
     */
    public void loadImageView(final String url, final String cacheKey, final ImageView imageView){
        ExecutorProvider.getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                com.ixtavio.mob.template.dynamic.engine.DynamicEngine.getInstance().getImageFetcher().fetchImage(url, cacheKey, new com.ixtavio.mob.template.dynamic.engine.callback.image.BitmapCallback() {
                    @Override
                    public void onResult(int err, final Bitmap bitmap) {
                        if(err ==0){
                            ExecutorProvider.getMainExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * The caller's callback gets the error code and bitmap directly, on whatever thread the
     * fetcher calls it from; no main-executor hop happens here.
     */
    public void loadImageWithCallback(final String url, final String cacheKey, com.ixtavio.mob.template.dynamic.engine.callback.image.BitmapCallback callback){
        ExecutorProvider.getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                com.ixtavio.mob.template.dynamic.engine.DynamicEngine.getInstance().getImageFetcher().fetchImage(url, cacheKey, callback);
            }
        });
    }
}
