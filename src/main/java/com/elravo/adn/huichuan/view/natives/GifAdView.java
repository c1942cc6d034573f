/*
 * Shows an animated ad image in a child ImageView fitted inside the frame, handing the actual
 * loading to an injected IGlideLoader. The frame draws its children first and then the optional
 * mask, which lays a translucent dark layer over the animation.
 */
package com.elravo.adn.huichuan.view.natives;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.elravo.adn.huichuan.data.AdData;
import com.elravo.api.IAdInteractionListener;
import com.elravo.api.IGlideLoader;
import com.elravo.api.bean.GifConfig;
import com.elravo.api.delegate.IGlidLoaderListener;
import com.elravo.baseutil.StringUtil;
import com.elravo.logger.NHLogger;

public class GifAdView extends BaseAdView {

    private final ImageView imageView;

    public GifAdView(boolean mask, Context context, IAdInteractionListener listener, AdData adData) {
        super(mask, context, listener, adData);
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);
    }

    /**
     * Does nothing when the URL is empty or the loader is null, and loadNum becomes the loop count
     * in GifConfig. Any throwable raised while setting up the load is sent to NHLogger instead of
     * reaching the caller.
     */
    public void loadGif(String url, int loadNum, IGlideLoader gifLoader) {
        try {
            if (StringUtil.isEmpty(url)) {
                return;
            }
            if (gifLoader != null) {
                GifConfig gifConfig = new GifConfig(imageView, url);
                gifConfig.setGifLoopCount(loadNum);
                gifLoader.loadGif(getContext(), gifConfig, new IGlidLoaderListener() {
                    @Override
                    public boolean onLoadFailed() {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady() {
                        return false;
                    }
                });
            }
        } catch (Throwable e) {
            NHLogger.sendException(e);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The mask is drawn after super.dispatchDraw so it sits above the image, using a black
        // fill with low alpha across the full width and height.
        if (showMask) {
            // drawMaskView
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x33000000);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
