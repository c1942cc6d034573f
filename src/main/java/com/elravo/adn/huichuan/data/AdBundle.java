/*
 * Maps a JSON object onto fastjson-bound fields: a slot_id string, an "ad" list and an
 * "ad_ext_info" object.
 */
package com.elravo.adn.huichuan.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class AdBundle {
    @JSONField(name = "slot_id")
    public String slotId;

    @JSONField(name = "ad")
    public List<AdData> ads;

    @JSONField(name = "ad_ext_info")
    public AdExtInfo adExtInfo;
}
