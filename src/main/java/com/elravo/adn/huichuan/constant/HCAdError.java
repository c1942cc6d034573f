/*
 * Gives nine HcErrorCode values a second name under HCAdError. Each constant is the very same
 * object as the HcErrorCode field of its name, so comparing with == against either name gives the
 * same answer. A code added to HcErrorCode is not reachable here until a matching constant is
 * added.
 */
package com.elravo.adn.huichuan.constant;

/**
 * The request errors under the names the loaders import; the same values as {@link HcErrorCode}.
 */
public class HCAdError {

    public static final HcErrorCode AD_HCADSLOT_IS_NULL = HcErrorCode.AD_HCADSLOT_IS_NULL;
    public static final HcErrorCode AD_SLOTID_IS_EMPTY = HcErrorCode.AD_SLOTID_IS_EMPTY;
    public static final HcErrorCode AD_RESPONSE_DATA_NULL = HcErrorCode.AD_RESPONSE_DATA_NULL;
    public static final HcErrorCode AD_HTTP_PROTOCOL_ERROR = HcErrorCode.AD_HTTP_PROTOCOL_ERROR;
    public static final HcErrorCode AD_HTTP_PROTOCOL_TIMEOUT = HcErrorCode.AD_HTTP_PROTOCOL_TIMEOUT;
    public static final HcErrorCode AD_RESPONSE_DATA_SLOTADLIST_NULL = HcErrorCode.AD_RESPONSE_DATA_SLOTADLIST_NULL;
    public static final HcErrorCode AD_RESPONSE_DATA_SLOTAD_NULL = HcErrorCode.AD_RESPONSE_DATA_SLOTAD_NULL;
    public static final HcErrorCode AD_RESPONSE_DATA_ADLIST_NULL = HcErrorCode.AD_RESPONSE_DATA_ADLIST_NULL;
    public static final HcErrorCode AD_IMAGE_DOWNLOAD_ERROR = HcErrorCode.AD_IMAGE_DOWNLOAD_ERROR;
}
