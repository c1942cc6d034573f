// Stand-in for the Pangle (CSJ) ad SDK: an express (template) ad, for feeds, banners and draw videos. Its view
// (getExpressAdView) is a plain view of the booked ad; render() calls onRenderSuccess with the slot's express size;
// attached to a window the view calls onAdShow (once) and plays a video ad (onVideoLoad, onVideoAdStartPlay,
// onVideoAdComplete); a click on it calls onAdClicked, its close control the dislike callback's onSelected. Media
// extra info ("price" in cents, "request_id") and interaction type come from the booked ad; its bidding notices (win,
// setPrice, loss) are kept on the booked ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

import adnetworks.AdBook;
import adnetworks.BookedAdView;

public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private final BookedAd booked;
    private FrameLayout view;
    private ExpressAdInteractionListener interactionListener;
    private ExpressVideoAdListener videoListener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private boolean canInterruptVideoPlay;
    private boolean destroyed;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onVideoAdComplete();
    }

    TTNativeExpressAd(Context context, AdSlot slot, BookedAd booked) {
        this.context = context;
        this.slot = slot;
        this.booked = booked;
    }

    public View getExpressAdView() {
        if (view == null && !destroyed) {
            view = booked.view(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dislikeCallback != null) {
                        dislikeCallback.onSelected(0, "close");
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (interactionListener != null) {
                        interactionListener.onAdClicked(v, booked.interactionType());
                    }
                }
            });
            BookedAdView.whenShown(view, new Runnable() {
                @Override
                public void run() {
                    shown();
                }
            });
        }
        return view;
    }

    private void shown() {
        if (destroyed) {
            return;
        }
        if (interactionListener != null) {
            interactionListener.onAdShow(view, booked.interactionType());
        }
        // This stub reports load, start and completion all at once when the view is shown; the SDK
        // reports them as the video actually plays.
        if (videoListener != null && booked.ad.hasVideo()) {
            videoListener.onVideoLoad();
            videoListener.onVideoAdStartPlay();
            videoListener.onVideoAdComplete();
        }
    }

    public void render() {
        final View adView = getExpressAdView();
        // Rendering never fails in this stub, unlike the SDK, which can call onRenderFail instead
        // of onRenderSuccess.
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                if (interactionListener != null && adView != null) {
                    interactionListener.onRenderSuccess(adView, slot.getExpressViewAcceptedWidth(),
                            slot.getExpressViewAcceptedHeight());
                }
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        interactionListener = listener;
    }

    public void setVideoAdListener(ExpressVideoAdListener listener) {
        videoListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    /** Whether the user may pause the video (kept; the stand-in's video plays through). */
    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        canInterruptVideoPlay = canInterrupt;
    }

    public void setDownloadListener(final TTAppDownloadListener listener) {
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                listener.onIdle();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        if (view != null) {
            view.removeAllViews();
        }
    }

    public Map<String, Object> getMediaExtraInfo() {
        return booked.mediaExtraInfo();
    }

    public int getInteractionType() {
        return booked.interactionType();
    }

    public void win(Double auctionPrice) {
        booked.win(auctionPrice);
    }

    public void setPrice(Double price) {
        booked.setPrice(price);
    }

    public void loss(Double price, String reason, String winBidder) {
        booked.loss(price, reason, winBidder);
    }
}
