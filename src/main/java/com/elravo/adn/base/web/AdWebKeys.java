/*
 * String constants naming the keys for a page title, URL, data, and ad attributes such as app
 * name, logo, package, pid, account id, source type and a scene name, plus a flag that blocks
 * downloads started by the page. The class holds no state or behavior, and callers use the
 * constants only as shared key names.
 */
package com.elravo.adn.base.web;

public class AdWebKeys {

  public final static String TITLE = "title";
  public final static String URL = "url";

  public final static String DATA = "data";
  public final static String KEY_AD_DSP_ID = "";
  public final static String KEY_OTHER_SRC_AD_ID = "other_source_ad_id";

  /*
   * 是否禁止页面直接发起下载
   */
  public final static String FORBID_PAGE_DL_KEY = "forbid_page_dl";
  /*
   * 微信的appId
   */
  public final static String WX_APP_ID_KEY = "wx_app_id";
  /*
   * 广告的APP名称
   */
  public final static String AD_APP_NAME_KEY = "ad_app_name";
  /*
   * 广告的logo图标
   */
  public final static String AD_APP_LOGO_KEY = "ad_app_logo";
  /*
   * 广告的APP包名
   */
  public final static String AD_APP_PKG_KEY = "ad_app_pkg";
  /*
   * 广告的pid
   */
  public final static String AD_PID_KEY = "ad_pid";
  /*
   * 广告的account_id
   */
  public final static String ACCOUNT_ID_KEY = "account_id";
  /*
   * 广告的ad_source_type
   */
  public final static String AD_SOURCE_TYPE_KEY = "ad_source_type";
  /**
   * 业务app场景名
   */
  public final static String APP_SCENE_NAME_KEY = "app_scene_name";

  public final static String RESERVED_KEY_1 = "";
  public final static String RESERVED_KEY_2 = "";
  public final static String RESERVED_KEY_3 = "";
  public final static String RESERVED_KEY_4 = "";
}
