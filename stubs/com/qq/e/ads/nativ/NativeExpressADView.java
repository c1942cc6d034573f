// Stand-in for the Tencent GDT (YLH) ad SDK: an express native ad, a view. render() fills it (title and a close
// control) and calls onRenderSuccess; attached to a window it calls onADExposure (once); a click on it calls
// onADClicked, its close control onADClosed. Price (getECPM, cents), extra info ("request_id") and the bound data
// come from the booked ad; win/loss notices are kept on the booked ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.BookedAd;

import java.util.Map;

import adnetworks.AdBook;
import adnetworks.BookedAdView;

/**
 * An express ad view backed by a booked ad: render() fills it from that ad and reports success,
 * and the first attach to a window reports one exposure.
 */
public class NativeExpressADView extends FrameLayout {
    private final BookedAd booked;
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean rendered;
    private boolean exposed;
    private boolean destroyed;

    NativeExpressADView(Context context, ADSize size, BookedAd booked,
                        NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.booked = booked;
        this.listener = listener;
        setLayoutParams(new ViewGroup.LayoutParams(pixels(size.width, ViewGroup.LayoutParams.MATCH_PARENT),
                pixels(size.height, ViewGroup.LayoutParams.WRAP_CONTENT)));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeExpressADView.this.listener.onADClicked(NativeExpressADView.this);
            }
        });
    }

    private int pixels(int dp, int whole) {
        if (dp <= 0) {
            return whole;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void render() {
        if (!rendered) {
            rendered = true;
            BookedAdView.fill(this, booked.ad, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onADClosed(NativeExpressADView.this);
                }
            });
        }
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                listener.onRenderSuccess(NativeExpressADView.this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!exposed && !destroyed) {
            exposed = true;
            AdBook.answer(new Runnable() {
                @Override
                public void run() {
                    listener.onADExposure(NativeExpressADView.this);
                }
            });
        }
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public boolean isValid() {
        return !destroyed && booked.isValid();
    }

    public int getECPM() {
        return booked.ad.price;
    }

    public String getECPMLevel() {
        return booked.ecpmLevel();
    }

    public Map<String, Object> getExtraInfo() {
        return booked.extraInfo();
    }

    public AdData getBoundData() {
        return new AdData() {
            @Override
            public int getAdPatternType() {
                return booked.ad.hasVideo() ? AdPatternType.NATIVE_VIDEO : AdPatternType.NATIVE_2IMAGE_2TEXT;
            }

            @Override
            public int getECPM() {
                return booked.ad.price;
            }

            @Override
            public String getECPMLevel() {
                return booked.ecpmLevel();
            }
        };
    }

    public void sendWinNotification(int price) {
        booked.win(price);
    }

    public void sendWinNotification(Map<String, Object> info) {
        booked.win(info);
    }

    /**
     * The adnId argument is ignored here and only price and reason are recorded, whereas the SDK's
     * loss notice also takes the winning network's id.
     */
    public void sendLossNotification(int price, int reason, String adnId) {
        booked.loss(price, reason);
    }

    public void sendLossNotification(Map<String, Object> info) {
        booked.loss(info);
    }
}
