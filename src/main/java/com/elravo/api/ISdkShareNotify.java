/*
 * Hands the host app a JSON object of parameters for a share notification.
 */
package com.elravo.api;

import org.json.JSONObject;

public interface ISdkShareNotify {

    void notifyShareWeiXin(JSONObject params);
}
