/*
 * Places an adapter's media view into a host container and layers optional extras around it: a
 * shake view, shake or slide hint images, a service view and a blurred background. bindMediaView
 * drives the whole sequence and keeps a reference to each view it adds. destroy uses those
 * references to detach the views and hands the media view back to the adapter through
 * destroyMediaView. The container must be set, through the constructor or setContainer, before
 * binding. Hint images are sized only after the container's first layout, through a one-shot
 * global layout listener.
 */
package com.elravo.sdk.business.ad;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elravo.api.INativeAdImageLayout;
import com.elravo.api.ISdkViewTouchService;
import com.elravo.api.MediaViewInfo;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.adn.adapter.NativeAdnAdapter;
import com.elravo.sdk.service.AtmosphereParams;
import com.elravo.sdk.ui.BlurBackgroundView;
import com.elravo.sdk.util.ResourceUtil;

public class MediaViewDecorator {
    private static final String TAG = "MediaViewDecorator";
    /**
     * Set only once the media view has been added; removeMediaView needs both this and mediaView,
     * and it clears this field.
     */
    private NativeAdnAdapter adapter;

    private View mediaView;
    private BlurBackgroundView blurBackgroundView;

    private View shakeView;
    private View slideView;
    private View serviceView;

    private ViewGroup container;

    public MediaViewDecorator(ViewGroup container) {
        this.container = container;
    }

    public MediaViewDecorator() {
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void bindMediaView(NativeAdnAdapter adapter, MediaViewInfo mediaViewInfo) {
        if (adapter == null) {
            return;
        }
        // Binding again first tears down the previous media view, extras and blur background,
        // releasing them through the earlier adapter.
        if (mediaView != null) {
            destroy();
        }
        // A video ad that carries its own customize video is left to that video, and nothing is
        // added.
        if (hasCustomVideo(adapter)) {
            return;
        }
        // The info is passed to the adapter before getMediaView so the adapter can use it when
        // building the view; renderImageLayout also reads it back.
        if (mediaViewInfo != null) {
            adapter.setMediaViewInfo(mediaViewInfo);
        }
        View innerMediaView = adapter.getMediaView();
        if (innerMediaView == null) {
            return;
        }
        adapter.getAdAssets().getCreateType();
        mediaView = innerMediaView;
        renderImageLayout(mediaView, adapter);
        // Layout params are chosen in this order: the caller's mediaViewLayoutParams, then the
        // view's own params, then a centered MATCH_PARENT FrameLayout.LayoutParams.
        ViewGroup.LayoutParams lp = mediaViewInfo != null ? mediaViewInfo.mediaViewLayoutParams : null;
        if (lp == null) {
            lp = mediaView.getLayoutParams();
            if (lp == null) {
                FrameLayout.LayoutParams defaultFLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                defaultFLP.gravity = Gravity.CENTER;
                lp = defaultFLP;
            }
        }
        mediaView.setLayoutParams(lp);
        container.addView(mediaView);
        this.adapter = adapter;
        this.adapter.setNativeAdToMediaView(mediaView);

        // Shake params come only from the caller's info; null lets addShakeView fall back to its
        // own centered WRAP_CONTENT default.
        lp = mediaViewInfo != null ? mediaViewInfo.shakeLayoutParams : null;
        addShakeView(adapter, lp);

        // Runs after this.adapter is assigned above, since applySlideStyle does nothing without
        // it.
        applySlideStyle();
        addServiceView(adapter);
        addBlurBackground(adapter, mediaViewInfo);
    }

    /**
     * Static and usable with any BaseAdnAdapter; views that do not implement INativeAdImageLayout
     * are left untouched.
     */
    public static void renderImageLayout(View mediaView, BaseAdnAdapter adapter) {
        if (mediaView instanceof INativeAdImageLayout) {
            INativeAdImageLayout imgLayout = (INativeAdImageLayout) mediaView;
            int templateId = adapter.getAdAssets().getTemplateId();
            int createType = adapter.getAdAssets().getCreateType();
            // Stays 0 unless the creative type is one of the two vertical types, in which case the
            // request's verticalTypeDisplayRate is used instead.
            double verRate = 0;
            // 竖版创意类型
            if (createType == 9 || createType == 5) {
                verRate = adapter.getEngine().getRequestInfo().verticalTypeDisplayRate;
            }
            // Only a NativeAdnAdapter supplies MediaViewInfo, so other adapters render with a null
            // bitmap option.
            MediaViewInfo info = null;
            if (adapter instanceof NativeAdnAdapter) {
                info = ((NativeAdnAdapter) adapter).getMediaViewInfo();
            }
            imgLayout.render(verRate, createType, templateId, info != null ? info.extImageBitmapOption : null);
        }
    }

    public View getCurrentView() {
        return mediaView;
    }

    private void addBlurBackground(NativeAdnAdapter adapter, MediaViewInfo mediaViewInfo) {
        // At most one blur view exists until removeBlurBackground clears this field.
        if (blurBackgroundView != null) {
            return;
        }

        // Blur needs both the per-slot switch enable_blur_bg, which is on by default (1), and
        // enableBlurBackground in the caller's info; if either is off, the blur is skipped.
        boolean enableBlur = adapter.getEngine().getAdContext().getSdkConfig().getIntConfig(adapter.getEngine().getSlotKey(), "enable_blur_bg", 1) == 1;
        boolean isSet = mediaViewInfo != null && mediaViewInfo.enableBlurBackground;

        if (!enableBlur || !isSet) {
            return;
        }

        blurBackgroundView = new BlurBackgroundView(mediaViewInfo.mediaView.getContext(), adapter, mediaViewInfo.blurBackgroundBitmapOption);

        // Index 0 puts the blur view behind every other child of the caller's mediaView group, and
        // it fills that group entirely.
        mediaViewInfo.mediaView.addView(blurBackgroundView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void addShakeView(NativeAdnAdapter adapter, ViewGroup.LayoutParams lp) {
        removeShakeView();
        shakeView = adapter.getShakeView();
        if (shakeView != null) {
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER);
            }
            // When the shake view already has params, its width and height overwrite those in lp,
            // which may be the caller's shakeLayoutParams object.
            ViewGroup.LayoutParams shakeViewLp = shakeView.getLayoutParams();
            if (shakeViewLp != null) {
                lp.width = shakeView.getLayoutParams().width;
                lp.height = shakeView.getLayoutParams().height;
            }
            this.container.addView(shakeView, lp);
            addShakeImage(adapter);
        }
    }

    private void addShakeImage(NativeAdnAdapter adapter) {
        int slideType = adapter.getAdAssets().getSlideType();
        if (slideType == 1) {
            // The hint image goes into the tagged content view when one is found under the
            // container, otherwise into the container itself.
            ViewGroup sdkContentView = container.findViewWithTag(604);
            RunLog.i(TAG, "addSlideViewIfNeed sdkContentView = " + sdkContentView);
            addShakeImage(sdkContentView != null ? sdkContentView : container, "noah_hc_shake_bg", 0.8f);
        }
    }

    private void addShakeImage(ViewGroup container, final String tag, final float scale) {
        if (container == null) {
            return;
        }
        if (!container.getViewTreeObserver().isAlive()) {
            return;
        }
        // Sizing waits for layout because getWidth and getHeight return 0 before the container is
        // measured.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // The image is half the shorter side wide and that width times scale tall: a
                    // 1080 by 600 container gives 300 by 240 at scale 0.8, or 300 by 201 at 0.67.
                    int length = container.getWidth() > container.getHeight() ? container.getHeight() : container.getWidth();
                    int widthHeight = (int) (length * 0.5);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthHeight, (int) (widthHeight * scale), Gravity.CENTER);
                    ImageView imageView = new ImageView(container.getContext());
                    imageView.setImageResource(ResourceUtil.getDrawableId(tag));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setTag(tag);
                    // Removing any earlier image with the same tag keeps repeated binding from
                    // stacking copies.
                    View oldImage = container.findViewWithTag(tag);
                    if (oldImage != null && oldImage.getParent() instanceof ViewGroup) {
                        ((ViewGroup) oldImage.getParent()).removeView(oldImage);
                    }
                    container.addView(imageView, layoutParams);
                    // The listener removes itself after one successful placement; an exception
                    // skips this step, so the next layout pass tries again.
                    if (container.getViewTreeObserver().isAlive()) {
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                } catch (Exception e) {
                    RunLog.e(TAG, "addShakeViewAdjustParent error", e);
                }
            }
        });
    }

    private void applySlideStyle() {
        if (adapter != null) {
            ISdkViewTouchService srv = adapter.getAdAssets().getViewTouchService();
            // The middle slide style replaces the remembered slide view with the adapter's and
            // adds the slide hint image; any other style hides the text view looked up by resource
            // name from the root view.
            if (srv != null && srv.isSlideStyleMiddle()) {
                removeSlideView();
                slideView = adapter.getSlideView();
                if (slideView != null) {
                    srv.hideSlideViewIfNeed();
                }
                addShakeImage(container, "noah_hc_slide_bg", 0.67f);
            } else {
                if (container != null && container.getRootView() != null) {
                    int containerId = ResourceUtil.getViewId("noah_slide_eagle_tv");
                    View eagleTextView = container.getRootView().findViewById(containerId);
                    if (eagleTextView != null) {
                        eagleTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void addServiceView(NativeAdnAdapter adapter) {
        removeServiceView();
        AtmosphereParams params = adapter.getAdAssets().getAtmosphereParams();
        if (params != null) {
            serviceView = params.createView(container.getContext(), adapter.getAdAssets());
            if (serviceView != null) {
                container.addView(serviceView);
            }
        }
    }

    private boolean hasCustomVideo(BaseAdnAdapter adapter) {
        return adapter.getAdAssets().isVideo() && adapter.getAdAssets().getCustomizeVideo() != null;
    }

    /**
     * Each remover checks its own field first, so calling destroy twice, or before any binding,
     * does nothing.
     */
    public void destroy() {
        removeMediaView();
        removeBlurBackground();
        removeShakeView();
        removeServiceView();
    }

    private void removeMediaView() {
        if (adapter == null || mediaView == null) {
            return;
        }
        adapter.destroyMediaView(mediaView);
        adapter = null;
        ViewParent parent = mediaView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mediaView);
        }
        mediaView = null;
    }

    private void removeBlurBackground() {
        if (blurBackgroundView != null) {
            ViewParent parent = blurBackgroundView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(blurBackgroundView);
            }
            blurBackgroundView.destroy();
            blurBackgroundView = null;
        }
    }

    private void removeShakeView() {
        if (shakeView != null) {
            ViewParent parent = shakeView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(shakeView);
            }
            shakeView = null;
        }
    }

    private void removeSlideView() {
        if (slideView != null) {
            ViewParent parent = slideView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(slideView);
            }
            slideView = null;
        }
    }

    private void removeServiceView() {
        if (serviceView != null) {
            ViewParent parent = serviceView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(serviceView);
            }
            serviceView = null;
        }
    }
}
