/*
 * Builds an ad template view from a template container and sizes it for the current screen and
 * request. The constructor first obtains the template view and applies its style through a
 * TemplateDelegate, then runs applyLayout. The delegate fills child views by numeric view id and
 * stores the media, action bar and root views in the inherited fields, so applyLayout can read
 * mediaLayout for templates 1, 9 and 10. Afterwards bindAdView recolors the bound view for the
 * night or default style and applies the voucher colors for templates 3, 6 and 14.
 */
package com.elravo.sdk.business.render.template;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravo.api.AdRenderParam;
import com.elravo.api.DownloadApkInfo;
import com.elravo.api.RequestInfo;
import com.elravo.api.SdkRenderRequestInfo;
import com.elravo.api.bean.TemplateExpand;
import com.elravo.api.bean.TemplateParameter;
import com.elravo.api.bean.TemplateStyleBean;
import com.elravo.api.delegate.ISdkTemplateContainer;
import com.elravo.common.INativeAssets;
import com.elravo.common.Image;
import com.elravo.common.LiveInfo;
import com.elravo.sdk.business.render.DynamicRenderService;
import com.elravo.sdk.business.render.RenderBase;
import com.elravo.sdk.util.ResourceUtil;
import com.elravo.sdk.business.render.SdkConfigManager;
import com.elravo.sdk.business.render.SdkRenderUtil;
import com.elravo.sdk.business.render.TemplateExpandCache;
import com.elravo.sdk.business.render.TemplateLayoutUtil;
import com.elravo.sdk.business.render.delegate.RenderDelegate;

import java.util.Locale;

public class TemplateRenderer extends RenderBase {
    /**
     * Fallback ad name for the source labels when the asset has no Chinese ad name.
     */
    private static final String DEFAULT_AD_NAME = "汇川";
    private final String titleSuffixKey = "template_title_sufixx";
    /**
     * Set in setupTemplateView; later read by bindAdView for styling and by the delegate's
     * getImageCount.
     */
    private TemplateStyleBean templateStyleBean;

    /**
     * Style must be applied before layout. applyLayout reads mediaLayout for templates 1, 9 and
     * 10, and in this class that field is only set by the delegate's bindView for view id 604.
     */
    public TemplateRenderer(ISdkTemplateContainer adTemplate, SdkRenderRequestInfo requestInfo, DownloadApkInfo downloadApkInfo) {
        setupTemplateView(adTemplate, requestInfo, new TemplateDelegate(requestInfo, downloadApkInfo));

        applyLayout(requestInfo);
    }

    @Override
    public View getRootView() {
        // When setupTemplateView created a margin wrapper, the wrapper rather than the template
        // view is what callers attach and post runnables on.
        if (wrapperLayout != null) {
            return wrapperLayout;
        }
        return templateView;
    }

    /**
     * Reads the template id, view and style bean from the container in that order, because
     * applyStyle and needsMarginWrapper depend on templateId and templateView being set.
     */
    protected void setupTemplateView(ISdkTemplateContainer adTemplate, SdkRenderRequestInfo requestInfo,
                                     RenderDelegate renderDelegate) {
        templateId = adTemplate.getTemplateId();
        templateView = adTemplate.getTemplateView(DynamicRenderService.getContext());
        templateStyleBean = adTemplate.getTemplateStyleBean();
        applyStyle(templateStyleBean, renderDelegate);
        if (needsMarginWrapper(requestInfo.adRequestInfo)) { // 针对特定模板，增加margin外壳
            // The wrapper is transparent, full width and wraps its height, with the template
            // centered inside. Clicks are registered on the wrapper, so the margin area around the
            // template also counts as a click.
            wrapperLayout = new FrameLayout(DynamicRenderService.getContext());
            FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            wrapperLayout.setLayoutParams(rootParams);
            wrapperLayout.setBackgroundColor(Color.TRANSPARENT);
            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentParams.gravity = Gravity.CENTER;
            wrapperLayout.addView(templateView, contentParams);
            addClickView(wrapperLayout);
        } else {
            addClickView(templateView);
        }
    }

    /**
     * True only when the request enables the wrapper and the template is 1, 9 or 10. applyLayout
     * calls this again to add top and bottom margins.
     */
    private boolean needsMarginWrapper(RequestInfo requestInfo) {
        return requestInfo.enableMarginWrapper && (templateId == 1
                || templateId == 9
                || templateId == 10);
    }

    protected void applyStyle(TemplateStyleBean bean, RenderDelegate renderDelegate) {
        TemplateLayoutUtil.applyTemplateStyle(bean, templateView, renderDelegate);
    }

    /**
     * Sizes the media area for templates 1, 9 and 10, then builds the template view's own layout
     * params per template id, and finally lets the render param override them.
     */
    protected void applyLayout(SdkRenderRequestInfo requestInfo) {
        INativeAssets assets = requestInfo.assets;
        int createType = assets.getCreateType();
        Context context = DynamicRenderService.getContext();
        AdRenderParam renderParam = requestInfo.renderParam;
        boolean isListenBook = SdkRenderUtil.isListenBookScene(requestInfo.adRequestInfo);
        // The base margin is 12dp, or 24dp in the listen-book scene. It is used for templates 1,
        // 9, 10 and the three-area combine templates.
        int marginUnit = isListenBook ? 24 : 12;
        int margin = TemplateLayoutUtil.dp2px(context, marginUnit);
        if (templateId == 1
                || templateId == 9
                || templateId == 10) {
            // The media view's existing layout params are edited in place and set back below.
            ViewGroup.LayoutParams layoutParams = mediaLayout.getLayoutParams();
            if (5 == createType || 9 == createType
                    || 13 == createType || 14 == createType) {
                // For create types 5, 9, 13 and 14, the media height changes only when
                // verticalAdMediaHeight is positive and is given in dp. Otherwise the media keeps
                // its current height.
                if (renderParam != null) {
                    if (renderParam.verticalAdMediaHeight > 0) {
                        layoutParams.height = TemplateLayoutUtil.dp2px(context, renderParam.verticalAdMediaHeight);
                    }
                }
            } else {
                int width = SdkRenderUtil.getDeviceWidth(context);
                if (renderParam != null) {
                    if (renderParam.width != 0) {
                        width = renderParam.width;
                    }
                    // A render param leftMargin other than -1 replaces the dp-converted margin as
                    // is, without dp conversion, and it also carries into the left and right
                    // margins set further down.
                    if (renderParam.leftMargin != -1) {
                        margin = renderParam.leftMargin;
                    }
                }
                int mediaWidth = (int) (width - 2 * margin);
                // Default media height is width over 1.777. For example, a width of 1080 with a
                // margin of 36 gives a mediaWidth of 1008 and a height of 567.
                layoutParams.height = (int) ((float) mediaWidth / 1.777f);
                if (3 != createType) {
                    Image coverImage = assets.getCover();
                    if (coverImage != null) {
                        double scale = coverImage.calucuteScale();
                        // For create types other than 3, a cover whose calucuteScale value exceeds
                        // 1.2 replaces the divisor. A value of 2.0 turns the 1008 example into a
                        // height of 504; values at or below 1.2 keep 567.
                        if (scale > 1.2) {
                            layoutParams.height = (int) ((float) mediaWidth / scale);
                        }
                    }
                }
            }
            mediaLayout.setLayoutParams(layoutParams);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // This width is always the device width. Any render param width is applied later by
        // applyRenderParam, which overrides params.width.
        int width = SdkRenderUtil.getDeviceWidth(context);
        if (templateId == 1
                || templateId == 9
                || templateId == 10) {
            params.leftMargin = margin;
            params.rightMargin = margin;
            // 使用margin外壳时，上下也保留同样的边距
            if (needsMarginWrapper(requestInfo.adRequestInfo)) {
                params.topMargin = params.leftMargin;
                params.bottomMargin = params.leftMargin;
            }
            // The view width leaves room for both margins, so with the 36 margin on a 1080 device
            // it is 1008, matching the media width computed above.
            params.width = width - 2 * params.leftMargin;
        } else if (templateId == 5) {
            // Template 5 uses 38dp side margins when getDeviceDpi exceeds 2.25 and 76dp otherwise,
            // and it is taller than it is wide.
            int substrActionButtonLeftMargin = SdkRenderUtil.getDeviceDpi(context) > 2.25 ? 38 : 76;
            params.leftMargin = TemplateLayoutUtil.dp2px(context, substrActionButtonLeftMargin);
            params.rightMargin = params.leftMargin;
            params.width = width - 2 * params.leftMargin;
            // If 38dp converts to 114, a 1080 device gives a width of 852 and a height of 852 ×
            // 1.777 = 1514.
            params.height = (int) (params.width * 1.777f);
        } else if (templateId == 15) {
            int fullScreenMargin = 20;
            params.leftMargin = TemplateLayoutUtil.dp2px(context, fullScreenMargin);
            params.rightMargin = params.leftMargin;
            params.width = width - 2 * params.leftMargin;
            params.height = (int) (params.width / 1.777f);
            if (3 != createType) {
                Image coverImage = assets.getCover();
                if (coverImage != null) {
                    // The divisor is at least 1.25, so the height never exceeds width over 1.25.
                    // With a width of 1000 and a cover value of 1.0 the height is 800; with a
                    // value of 2.0 it is 500.
                    double scale = Math.max(1.25, coverImage.calucuteScale());
                    params.height = (int) (params.width / scale);
                }
            }
        } else if (SdkRenderUtil.isTvTemplate(templateId)) {
            // TV templates use 56dp side margins in the listen-book scene and 12dp otherwise, and
            // they fill the parent's height.
            params.leftMargin = TemplateLayoutUtil.dp2px(context, isListenBook ? 56 : 12);
            params.rightMargin = params.leftMargin;
            params.width = width - 2 * params.leftMargin;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // 上下内边距，听书场景为0，否则取配置值
            int topPadding = TemplateLayoutUtil.dp2px(context, isListenBook ? 0
                    : SdkRenderUtil.parseInt(SdkConfigManager.getInstance().getSdkConfigFromBridge(requestInfo.slotKey, "sdk_tv_template_vel_pad", "5"), 5));
            // The same padding is applied to the top and bottom; a config value that cannot be
            // parsed falls back to 5.
            templateView.setPadding(0, topPadding, 0, topPadding);
        } else if (SdkRenderUtil.isThreeAreaCombine(templateId)) {
            // Three-area combine templates keep the MATCH_PARENT width from the constructor and
            // only gain margins and full height. Other template ids keep full width, wrap-content
            // height and no margins.
            params.leftMargin = margin;
            params.rightMargin = margin;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        params.gravity = Gravity.CENTER;
        // The render param is applied last so its explicit values win over every per-template size
        // above.
        applyRenderParam(renderParam, params);
        templateView.setLayoutParams(params);
    }

    /**
     * A width or height of 0 and a margin of -1 mean "not set". So an explicit zero margin can be
     * requested, but a zero width or height cannot. Values are copied without dp conversion, and a
     * null param leaves the params untouched.
     */
    private static void applyRenderParam(AdRenderParam adRenderParam, FrameLayout.LayoutParams params) {
        if (adRenderParam != null) {
            if (adRenderParam.width != 0) {
                params.width = adRenderParam.width;
            }
            if (adRenderParam.height != 0) {
                params.height = adRenderParam.height;
            }
            if (adRenderParam.leftMargin != -1) {
                params.leftMargin = adRenderParam.leftMargin;
            }
            if (adRenderParam.rightMargin != -1) {
                params.rightMargin = adRenderParam.rightMargin;
            }
        }
    }

    /**
     * The delegate's click handlers call this through the outer instance, so a subclass override
     * changes where the privacy, permission and function pages open.
     */
    protected void openWebPage(Context context, String title, String url, String data) {
        SdkConfigManager.getInstance().openWebPage(context, title, url, data);
    }

    /**
     * The isAd flag selects the night style, and the same flag is passed to applyVoucherTheme as
     * isNightTheme.
     */
    @Override
    public void bindAdView(boolean isAd, String assetId, View adRootView, int creativeType) {
        // If the given view contains an inner root with this resource name, styling targets that
        // inner view; otherwise it targets the view as passed.
        View realRootView = adRootView.findViewById(ResourceUtil.getIdByName("noah_native_layout_root_view"));
        if (realRootView != null) {
            adRootView = realRootView;
        }
        if (isAd) {
            TemplateLayoutUtil.applyNightStyle(assetId, templateId, templateStyleBean, adRootView, creativeType);
        } else {
            TemplateLayoutUtil.applyDefaultStyle(templateStyleBean, adRootView);
        }

        applyVoucherTheme(adRootView, isAd);
    }

    /**
     * Runs only for templates 3, 6 and 14. Each child is looked up by resource name and skipped
     * when absent, so layouts lacking some coupon views still work.
     */
    private void applyVoucherTheme(View rootView, boolean isNightTheme) {
        if (templateId == 3 || templateId == 6 || templateId == 14) {
            View layoutParent = rootView.findViewById(ResourceUtil.getIdByName("noah_stencil_native_coupon_layout"));
            if (layoutParent != null) {
                // A failed drawable lookup is caught and printed, leaving the previous background
                // in place instead of aborting the remaining color updates.
                try {
                    String bgName = isNightTheme ? "noah_voucher_v2_night_bg" : "noah_voucher_v2_bg";
                    layoutParent.setBackground(ResourceUtil.getDrawable(bgName));
                } catch (Exception noDrawableException) {
                    noDrawableException.printStackTrace();
                }
            }
            TextView voucherPrice = (TextView) rootView.findViewById(ResourceUtil.getIdByName("noah_tv_stencil_native_voucher_price_total"));
            if (voucherPrice != null) {
                voucherPrice.setTextColor(isNightTheme ? Color.parseColor("#854531") : Color.parseColor("#ED6D46"));
            }

            TextView voucherStart = (TextView) rootView.findViewById(ResourceUtil.getIdByName("noah_tv_stencil_native_voucher_price"));
            if (voucherStart != null) {
                voucherStart.setTextColor(Color.parseColor(isNightTheme ? "#A6A6A6" : "#666666"));
            }

            TextView voucherTime = (TextView) rootView.findViewById(ResourceUtil.getIdByName("noah_tv_stencil_native_voucher_time"));
            if (voucherTime != null) {
                voucherTime.setTextColor(Color.parseColor(isNightTheme ? "#8C8C8C" : "#999999"));
            }

            TextView couponSource = (TextView) rootView.findViewById(ResourceUtil.getIdByName("noah_stencil_native_coupon_source"));
            if (couponSource != null) {
                // These two colors carry an alpha byte, so the source text is drawn
                // semi-transparent in both themes.
                couponSource.setTextColor(Color.parseColor(isNightTheme ? "#A6999999" : "#59999999"));
            }

            TextView couponAction = (TextView) rootView.findViewById(ResourceUtil.getIdByName("noah_stencil_native_coupon_action"));
            if (couponAction != null) {
                couponAction.setTextColor(isNightTheme ? Color.parseColor("#854531") : Color.parseColor("#ED6D46"));
                String bgShape = isNightTheme ? "noah_voucher_radius_shape_night_bg" : "noah_voucher_radius_shape_bg";

                try {
                    couponAction.setBackground(ResourceUtil.getDrawable(bgShape));
                } catch (Exception noDrawable) {
                    noDrawable.printStackTrace();
                }
            }
        }
    }

    /**
     * A non-static inner class: it writes the renderer's mediaLayout, actionBarLayout and
     * rootLayout fields and reads templateId and templateStyleBean, so it is only valid for the
     * renderer that created it.
     */
    protected class TemplateDelegate implements RenderDelegate {

        public boolean enableTitleLonger;
        SdkRenderRequestInfo requestInfo;
        private INativeAssets mAssets;
        /**
         * Cache key for the interaction data, so every bind of the same asset id reuses one
         * InteractionData.
         */
        private String assetKey;
        private boolean needRegistView;
        private LiveInfo liveInfo;
        private DownloadApkInfo downloadApkInfo;
        /**
         * When false, bindView registers each bound view as a click view because the root does not
         * take clicks.
         */
        private boolean rootViewClickable;
        /**
         * Title/description swapping needs both this slot-level flag and enableTitleLonger from
         * the request.
         */
        private boolean titleLongerThanDescription;
        /**
         * Counts above this threshold are shown in units of ten thousand with a "W" suffix.
         */
        private final int wanUnit = 10000;
        /**
         * Created once and reused, so a repeated schedule can cancel the earlier pending post.
         */
        private Runnable couponRunnable;

        public TemplateDelegate(SdkRenderRequestInfo requestInfo, DownloadApkInfo downloadApkInfo) {
            this.requestInfo = requestInfo;
            mAssets = requestInfo.assets;
            assetKey = mAssets.getAssetId();
            needRegistView = requestInfo.adRequestInfo.needRegistView;
            liveInfo = mAssets.getLiveInfo();
            this.downloadApkInfo = downloadApkInfo;
            rootViewClickable = requestInfo.adRequestInfo.enableRootViewClickable;
            titleLongerThanDescription = SdkRenderUtil.enableTitleLongerThanDescription(requestInfo.slotKey);
            enableTitleLonger = requestInfo.adRequestInfo.enableTitleLonger;
        }

        /**
         * True only for template 3 with download info present; the app info labels then drop or
         * shorten their prefixes.
         */
        private boolean isCompactLabel() {
            return isClickable();
        }

        /**
         * Dispatches on the numeric view id from the template. Most cases cast the view, so each
         * id must map to the expected view type.
         */
        @Override
        public void bindView(int viewId, View view, TemplateParameter parameter) {
            switch (viewId) {
                case 603:
                    TextView descView = ((TextView) view);
                    descView.setText(getDescription());
                    break;
                case 604:
                    mediaLayout = (ViewGroup) view;
                    break;
                case 601:
                    actionBarLayout = (ViewGroup) view;
                    break;
                case 609:
                    rootLayout = view;
                    // Returns instead of breaking, so the root layout is never passed to
                    // addClickView by the check at the end.
                    return;
                case 600:
                    ((TextView) view).setText(!TextUtils.isEmpty(mAssets.getOriginCallToAction()) ? mAssets.getOriginCallToAction() : mAssets.getCallToAction());
                    break;
                case 625:
                case 610:
                    TextView sourceView = (TextView) view;
                    String adName = SdkRenderUtil.isNotEmpty(mAssets.getAdChineseName()) ? mAssets.getAdChineseName() : DEFAULT_AD_NAME;
                    // Short-source templates append a suffix to the ad name; others put a source
                    // label before it.
                    if (SdkRenderUtil.isShortSource(templateId)) {
                        sourceView.setText(adName + "广告");
                    } else {
                        sourceView.setText("广告来源: " + adName);
                    }
                    break;
                case 602:
                    TextView tv_title = (TextView) view;
                    // Live templates show the author nickname. Without live info the title view
                    // keeps whatever text it already had, and the marquee is not applied.
                    if (SdkRenderUtil.isLiveTemplate(templateId)) {
                        if (liveInfo == null) {
                            break;
                        }
                        tv_title.setText(liveInfo.getAuthorNickName());
                    } else {
                        String title = null;
                        // The raw title decides this branch, but getTitle may return the
                        // description when swapping is enabled, so a suffixed "title" can actually
                        // be description text.
                        if (SdkRenderUtil.isNotEmpty(mAssets.getTitle())) {
                            // 追加“赞助正版章节”后缀
                            if (templateId == 1 || templateId == 5) {
                                // Templates 1 and 5 append a suffix read from slot config, with a
                                // built-in default when the slot defines none.
                                String titleSufix = SdkConfigManager.getInstance().getSdkConfigFromBridge(mAssets.getSlotKey(),
                                        "template_title_sufixx", " 赞助正版章节");
                                title = getTitle() + titleSufix;
                            } else {
                                title = getTitle();
                            }
                        } else if (SdkRenderUtil.isNotEmpty(mAssets.getDescription())) {
                            title = mAssets.getDescription();
                        }
                        if (title != null) {
                            tv_title.setText(title);
                        }
                        if (SdkRenderUtil.enableMarquee(mAssets.getSlotKey())) {
                            SdkRenderUtil.setMarquee(tv_title);
                        }
                    }
                    break;
                case 612:
                    if (liveInfo == null) {
                        break;
                    }
                    TextView followerTextView = (TextView) view;
                    int followerCount = liveInfo.getFollowerCount();
                    String followerText = String.valueOf(followerCount);
                    // Integer division truncates: 25,300 becomes "2W", while exactly 10,000 stays
                    // "10000" because the check is strict.
                    if (followerCount > wanUnit) {
                        followerText = (followerCount / wanUnit) + "W";
                    }

                    int watchCount = liveInfo.getWatchCount();
                    String watchText = String.valueOf(watchCount);
                    if (watchCount > wanUnit) {
                        watchText = (watchCount / wanUnit) + "W";
                    }

                    String watchAndFollowerText = "";
                    // Templates flagged by isOnlyShowWatchOut show only the watch count when it is
                    // positive. Otherwise the text picks followers and watchers, followers only,
                    // or watchers only, depending on which counts are positive.
                    if (SdkRenderUtil.isOnlyShowWatchOut(templateId)
                            && watchCount > 0) {
                        watchAndFollowerText = String.format("%s人正在观看", watchText);
                    } else if (followerCount > 0 && watchCount > 0) {
                        watchAndFollowerText = String.format("粉丝%s·观看%s", followerText, watchText);
                    } else if (followerCount > 0) {
                        watchAndFollowerText = String.format("粉丝%s", followerText);
                    } else if (watchCount > 0) {
                        watchAndFollowerText = String.format("观看%s", watchText);
                    }
                    if (!TextUtils.isEmpty(watchAndFollowerText)) {
                        SpannableString watchTextSpan = new SpannableString(watchAndFollowerText);
                        if (SdkRenderUtil.isSpanWatchOutColor(templateId)) {
                            // Colors the first watchText.length() characters. In the watch-only
                            // form the string starts with the count, so exactly the count is
                            // highlighted.
                            watchTextSpan.setSpan(
                                    new ForegroundColorSpan(Color.parseColor("#ed6d46")),
                                    0,
                                    watchText.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // When neither count is positive, the text is empty and the view keeps its
                        // previous content.
                        followerTextView.setText(watchTextSpan);
                    }
                    break;
                case 613:
                    showCoupon(view);
                    break;
                case 614:
                    TextView interactionView = (TextView) view;
                    if (parameter != null && parameter.getExpand() != null) {
                        TemplateExpand expand = parameter.getExpand();
                        // 同一素材复用已生成的互动数据
                        InteractionData interactionData = (InteractionData) TemplateExpandCache.getInstance().get(assetKey);
                        if (interactionData == null) {
                            interactionData = new InteractionData(expand);
                            TemplateExpandCache.getInstance().put(assetKey, interactionData);
                        }
                        String interactionText = null;
                        // App ads fill the star rate, download count and reader count
                        // placeholders; other ads fill only the click count. A missing or empty
                        // template hides the view with GONE.
                        if (mAssets.isAppAd()) {
                            String adInterDownload = expand.getAdInterDownload();
                            if (SdkRenderUtil.isNotEmpty(adInterDownload)) {
                                interactionText = adInterDownload.replace("${star_rate}", interactionData.starRate)
                                        .replace("${download_count}", interactionData.downloadCount)
                                        .replace("${reader_count}", interactionData.readerCount);
                            }
                        } else {
                            String adInterNoDownload = expand.getAdInterNoDownload();
                            if (SdkRenderUtil.isNotEmpty(adInterNoDownload)) {
                                interactionText = adInterNoDownload.replace("${click_count}", interactionData.clickCount);
                            }
                        }
                        if (SdkRenderUtil.isNotEmpty(interactionText)) {
                            interactionView.setText(interactionText);
                        } else {
                            interactionView.setVisibility(View.GONE);
                        }
                    } else {
                        interactionView.setVisibility(View.GONE);
                    }
                    break;
                case 621:
                    if (downloadApkInfo != null) {
                        ((TextView) view).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TemplateRenderer.this.openWebPage(v.getContext(), "隐私协议", downloadApkInfo.privacyAgreementUrl, null);
                            }
                        });
                    } else {
                        // INVISIBLE rather than GONE, so the row keeps its space when there is no
                        // download info; the same holds for ids 622, 626, 624, 620 and 623.
                        view.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 622:
                    if (downloadApkInfo != null) {
                        ((TextView) view).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String privacyContentHtml = null;
                                // Inline HTML is built only when there is no permission URL but a
                                // non-empty description list. Each entry becomes a numbered,
                                // HTML-encoded paragraph, so ["A","B"] yields
                                // "<p>1.A</p><p>2.B</p>".
                                if (SdkRenderUtil.isEmpty(downloadApkInfo.permissionUrl)
                                        && downloadApkInfo.permissionDescriptions != null && downloadApkInfo.permissionDescriptions.size() > 0) {
                                    StringBuffer html = new StringBuffer();
                                    int i = 0;
                                    for (Object description : downloadApkInfo.permissionDescriptions) {
                                        html.append("<p>").append(++i).append(".").append(TextUtils.htmlEncode(String.valueOf(description))).append("</p>");
                                    }
                                    privacyContentHtml = new StringBuffer()
                                            .append("<html><head><meta http-equiv='content-type' content='text/html; charset=utf-8'>")
                                            .append("<meta charset='utf-8'  content='1'></head><body style='color: black;font-size:34px;'><p></p>")
                                            .append(html)
                                            .append("</body></html>").toString();
                                }
                                // Passes the permission URL even when it is empty, together with
                                // the generated HTML, which is null when a URL exists or no
                                // descriptions are available.
                                TemplateRenderer.this.openWebPage(v.getContext(), "权限协议", downloadApkInfo.permissionUrl, privacyContentHtml);
                            }
                        });
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 626:
                    if (downloadApkInfo != null) {
                        ((TextView) view).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TemplateRenderer.this.openWebPage(v.getContext(), "产品功能", downloadApkInfo.functionDescUrl, null);
                            }
                        });
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 624:
                    // With compact labels the name is shown bare; otherwise a "name:" style prefix
                    // is added. Versions and developers follow the same pattern below.
                    if (downloadApkInfo != null) {
                        ((TextView) view).setText((isCompactLabel() ? "" : "软件名称:") + downloadApkInfo.appName);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 620:
                    if (downloadApkInfo != null) {
                        ((TextView) view).setText((isCompactLabel() ? "版本" : "版本:") + downloadApkInfo.versionName);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 623:
                    if (downloadApkInfo != null) {
                        String template = isCompactLabel() ? "" : "开发者:";
                        ((TextView) view).setText(template + downloadApkInfo.authorName);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
            // 根视图不可点击时，为绑定的视图单独处理点击
            if (!rootViewClickable) {
                TemplateRenderer.this.addClickView(view);
            }
        }

        /**
         * Without live info or a coupon the view is hidden with GONE. For templates 3, 6 and 14
         * the coupon appears only when it is open, and only after the delayed runnable runs. Other
         * templates show it at once with a start-to-expiry range.
         */
        private void showCoupon(View coupon) {
            if (liveInfo != null && liveInfo.isHasCoupon()) {
                TextView voucherStart = (TextView) coupon.findViewById(ResourceUtil.getIdByName("noah_tv_stencil_native_voucher_price"));
                TextView voucherTime = (TextView) coupon.findViewById(ResourceUtil.getIdByName("noah_tv_stencil_native_voucher_time"));
                if (templateId == 3 || templateId == 6 || templateId == 14) {
                    // A coupon that exists but is not open leaves this view's visibility unchanged
                    // for these templates.
                    if (liveInfo.isCouponOpen()) {
                        if (voucherStart != null) {
                            voucherStart.setText(liveInfo.getCouponContentForBanner());
                        }

                        TextView voucherPrice = (TextView) coupon.findViewById(ResourceUtil.getIdByName("noah_tv_stencil_native_voucher_price_total"));

                        if (voucherPrice != null) {
                            // The amount is formatted with %d in the default locale, followed by
                            // the currency sign.
                            voucherPrice.setText(String.format(Locale.getDefault(), "%d¥", liveInfo.getAmount()));
                        }

                        if (voucherTime != null) {
                            voucherTime.setText(String.format("有效期至：%s", liveInfo.getExpireTime()));
                        }

                        TextView couponSource = (TextView) coupon.findViewById(ResourceUtil.getIdByName("noah_stencil_native_coupon_source"));
                        if (couponSource != null) {
                            String adName = SdkRenderUtil.isNotEmpty(mAssets.getAdChineseName()) ? mAssets.getAdChineseName() : DEFAULT_AD_NAME;
                            if (SdkRenderUtil.isShortSource(templateId)) {
                                couponSource.setText(adName + "广告");
                            } else {
                                couponSource.setText("广告来源: " + adName);
                            }
                        }
                        // Visibility is not set here; the scheduled runnable reveals the coupon
                        // after the delay.
                        scheduleCouponShow(coupon);
                    }
                } else {
                    if (voucherStart != null) {
                        voucherStart.setText(liveInfo.getCouponContent());
                    }

                    if (voucherTime != null) {
                        voucherTime.setText(String.format("有效期：%s~%s", liveInfo.getStartTime(), liveInfo.getExpireTime()));
                    }

                    coupon.setVisibility(View.VISIBLE);
                }
            } else {
                coupon.setVisibility(View.GONE);
            }
        }

        /**
         * Only one pending show can exist: later calls remove the earlier post before posting
         * again. The runnable keeps the view passed on the first call.
         */
        private void scheduleCouponShow(final View couponView) {
            if (couponRunnable == null) {
                // 优惠券出现需要延迟一些时间
                couponRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (couponView != null) {
                            couponView.setVisibility(View.VISIBLE);
                            // Showing the coupon hides the content layout with INVISIBLE, so the
                            // coupon takes its place without the layout collapsing.
                            View avgTemp = getRootView().findViewById(ResourceUtil.getIdByName("noah_sdk_content_layout"));
                            if (avgTemp != null) {
                                avgTemp.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                };
            } else {
                getRootView().removeCallbacks(couponRunnable);
            }

            long couponStartShowTime = liveInfo.getCouponStartShowTime();
            // Posted on the root view (the wrapper when one exists) with the coupon's start-show
            // time as the delay in milliseconds.
            getRootView().postDelayed(couponRunnable, couponStartShowTime);
        }

        /**
         * With both swap flags on, template 1 shows the title here when the title is longer, and
         * other templates show it when the title is not longer. This is the mirror of getTitle, so
         * the two fields swap. With the flags off, an empty description falls back to the title.
         */
        private String getDescription() {
            String description = mAssets.getDescription();
            if (titleLongerThanDescription && enableTitleLonger) {
                if (SdkRenderUtil.isTitleLonger(mAssets)) {
                    if (templateId == 1) {
                        description = mAssets.getTitle();
                    }
                } else {
                    if (templateId != 1) {
                        description = mAssets.getTitle();
                    }
                }
            } else {
                if (SdkRenderUtil.isEmpty(description)) {
                    description = mAssets.getTitle();
                }
            }
            return description;
        }

        /**
         * Same swap rule as getDescription, but with no empty fallback: with the flags off the raw
         * title is always returned.
         */
        private String getTitle() {
            String title = mAssets.getTitle();
            if (titleLongerThanDescription && enableTitleLonger) {
                if (SdkRenderUtil.isTitleLonger(mAssets)) {
                    if (templateId == 1) {
                        title = mAssets.getDescription();
                    }
                } else {
                    if (templateId != 1) {
                        title = mAssets.getDescription();
                    }
                }
            }
            return title;
        }

        @Override
        public String getSlotKey() {
            return mAssets.getSlotKey();
        }

        @Override
        public boolean isVideoAd() {
            return needRegistView;
        }

        /**
         * Returns the style bean's template id rather than an image count.
         */
        @Override
        public int getImageCount() {
            return templateStyleBean.getTemplateId();
        }

        /**
         * setSlotState stores the cover animation style, and setSlotStyle stores the
         * call-to-action animation style.
         */
        @Override
        public void setSlotState(int animState) {
            mAssets.setCoverAnimStyle(animState);
        }

        @Override
        public void setSlotStyle(int animState) {
            mAssets.setCtaAnimStyle(animState);
        }

        @Override
        public int getAdnId() {
            return mAssets.getAdnId();
        }

        @Override
        public int getCreateType() {
            return mAssets.getCreateType();
        }

        /**
         * Reports the asset's openSdkSlideTouch value as the logo flag, and the business widget
         * image as the logo image.
         */
        @Override
        public boolean hasLogo() {
            return mAssets.openSdkSlideTouch();
        }

        @Override
        public Image getLogoImage() {
            return mAssets.getBusinessWidget();
        }

        /**
         * True when the asset has no icon or the icon URL is empty.
         */
        @Override
        public boolean isSkipAble() {
            if (mAssets.getIcon() == null || SdkRenderUtil.isEmpty(mAssets.getIcon().getUrl())) {
                return true;
            }
            return false;
        }

        /**
         * True only for template 3 with download info present; isCompactLabel relies on the same
         * result.
         */
        @Override
        public boolean isClickable() {
            if (templateId == 3 && downloadApkInfo != null) {
                return true;
            }
            return false;
        }

    }

}
