package com.elravo.adn.huichuan.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Extra facts the server sends with a slot's ads; a flag value of "1" turns on shake interaction for the slot.
 */
public class AdExtInfo {

    /**
     * Filled from JSON key flag_value; null when the server leaves it out.
     */
    @JSONField(name = "flag_value")
    public String flagValue;
}
