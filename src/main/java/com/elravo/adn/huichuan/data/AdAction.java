package com.elravo.adn.huichuan.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * What a click on the ad does: open a page ("tab") or download an app ("download").
 */
public class AdAction {

    @JSONField(name = "action")
    public String action;

    /**
     * Filled from the JSON key action_type; stays null when the key is absent.
     */
    @JSONField(name = "action_type")
    public String actionType;
}
