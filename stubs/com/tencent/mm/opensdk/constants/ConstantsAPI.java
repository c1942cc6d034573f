// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): the command types of requests and responses.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_LAUNCH_WX_MINIPROGRAM = 3;
    public static final int COMMAND_OPEN_BUSINESS_VIEW = 4;
}
