/*
 * Turns a TemplateStyleBean into a concrete template container. The constructor caches the
 * template id and the apk flag, getLayoutId maps the id to a layout resource name that
 * ResourceUtil resolves, getTemplateView inflates that layout through SdkConfigManager's inflater,
 * and createRender passes this container to a TemplateRenderer together with the request and
 * download info.
 */
package com.elravo.sdk.business.render.container;

import android.content.Context;
import android.view.View;

import com.elravo.api.DownloadApkInfo;
import com.elravo.api.SdkRenderRequestInfo;
import com.elravo.api.bean.TemplateStyleBean;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.render.RenderBase;
import com.elravo.sdk.util.ResourceUtil;
import com.elravo.sdk.business.render.SdkConfigManager;
import com.elravo.sdk.business.render.template.TemplateRenderer;

public class InsideTemplateStyle extends BaseTemplateContainer {
  private boolean apkStyle;

  private int templateId;

  private static final String TAG = "SdkInsideTemplateStyle";
  private TemplateStyleBean templateStyleBean;

  /**
   * templateStyleBean must be non-null, and its id is read once here, so getTemplateId returns
   * this cached copy.
   */
  public InsideTemplateStyle(TemplateStyleBean templateStyleBean, boolean apkStyle) {
    this.apkStyle = apkStyle;
    templateId = templateStyleBean.getTemplateId();
    this.templateStyleBean = templateStyleBean;
  }

  @Override
  public int getTemplateId() {
    return templateId;
  }

  @Override
  protected int getLayoutId(Context context) {
    // The default equals the case-1 layout, so unmapped ids such as 2 or 7 render the native ad
    // layout.
    String layoutName = "noah_sdk_template_native_ad_layout";
    switch (templateId) {
      case 1:
        layoutName = "noah_sdk_template_native_ad_layout";
        break;
      case 3:
        // Template 3 is the only id whose layout depends on apkStyle.
        if (apkStyle) {
          layoutName = "noah_sdk_template_banner_apk_layout";
        } else {
          layoutName = "noah_sdk_template_banner_ad_layout";
        }
        break;
      case 16:
        layoutName = "noah_sdk_template_mt_banner_ad_layout";
        break;
      case 17:
        layoutName = "noah_sdk_template_three_combine_layout";
        break;
      case 5:
        layoutName = "noah_sdk_template_native_app_info_ad_layout";
        break;
      case 6:
        layoutName = "noah_sdk_template_banner_three_ad_layout";
        break;
      case 9:
        layoutName = "noah_sdk_template_native_live_layout";
        break;
      case 10:
        layoutName = "noah_sdk_template_native_bubble_layout";
        break;
      case 11:
        layoutName = "noah_sdk_template_native_ad_tv1_layout";
        break;
      case 12:
        layoutName = "noah_sdk_template_native_ad_tv2_layout";
        break;
      case 13:
        layoutName = "noah_sdk_template_native_live_tv_layout";
        break;
      case 14:
        layoutName = "noah_sdk_template_banner_live_layout";
        break;
      case 15:
        layoutName = "noah_sdk_template_rect_shape";
        break;
      default:
        break;
    }
    RunLog.d(TAG, "使用渲染模版 template id :" + layoutName);
    return ResourceUtil.getLayoutId(layoutName);
  }

  @Override
  public RenderBase createRender(SdkRenderRequestInfo adRequestInfo, DownloadApkInfo downloadApkInfo) {
    return new TemplateRenderer(this, adRequestInfo, downloadApkInfo);
  }

  @Override
  public TemplateStyleBean getTemplateStyleBean() {
    return templateStyleBean;
  }

  @Override
  public View getTemplateView(Context context) {
    // Each call inflates a new view with no parent, so no parent layout params are applied, and
    // uses SdkConfigManager's inflater rather than one obtained from the context directly.
    return SdkConfigManager.getInstance().openLayoutInflater(context).inflate(getLayoutId(context), null);
  }
}
