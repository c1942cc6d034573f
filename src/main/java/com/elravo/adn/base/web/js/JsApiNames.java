/*
 * String names for JavaScript API methods, each a dot-separated namespace and method such as
 * biz.share. They are kept as constants so code handling JS API calls can refer to one shared name
 * for each method.
 */
package com.elravo.adn.base.web.js;

public class JsApiNames {
    public static final String SHARE = "biz.share";//分享
    public static final String COPY_TO_CLIPBOARD = "base.copyToClipboard";//复制文本到剪切板
    public static final String GET_LOGIN_MASK_PHONE = "account.getLoginMaskPhone";//返回脱敏的手机号
    public static final String GET_PHONE_LOGIN_TOKEN = "account.getPhoneLoginToken";//返回手机号登录token
    public static final String NOTIFY_PHONE_COMMIT = "noah.notifyPhoneCommit";
    public static final String UC_PARAMS = "biz.ucparams";//UC参数获取
    public static final String IS_SUPPORT_UC_LINK = "biz.isSupportUCLink";//判断是否支持UC链接
    public static final String SUBSCRIBE_APP = "noah.subscribeApp";//订阅应用
    public static final String TRIGGER_SEND_BOTTOM_MARGIN_UPDATE_EVENT = "biz.triggerSendBottomMarginUpdateEvent";//触发发送底部边距更新事件
}
