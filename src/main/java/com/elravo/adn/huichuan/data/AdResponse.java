package com.elravo.adn.huichuan.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The ad server's answer to a {@link BidRequest}: the ads of each requested slot ({@code slot_ad}) and the id of the
 * answer ({@code sid}). The loaders read the list as {@link #bundles}, {@link #slotAdList} or {@link #adBundles},
 * and the id as {@link #sid} or {@link #sessionId}.
 */
public class AdResponse {

    /**
     * deserialize = false keeps fastjson off these fields; they are filled only by the setters
     * below.
     */
    @JSONField(deserialize = false)
    public List<AdBundle> bundles;

    @JSONField(deserialize = false)
    public List<AdBundle> slotAdList;

    @JSONField(deserialize = false)
    public List<AdBundle> adBundles;

    @JSONField(deserialize = false)
    public String sid;

    @JSONField(deserialize = false)
    public String sessionId;

    @JSONField(name = "slot_ad")
    public void setSlotAd(List<AdBundle> slotAd) {
        // All three names point at one list, not copies, so a change through one is seen through
        // the others.
        bundles = slotAd;
        slotAdList = slotAd;
        adBundles = slotAd;
    }

    @JSONField(name = "sid")
    public void setResponseId(String sid) {
        // sid and sessionId always match after parsing; both stay null when the answer has no sid.
        this.sid = sid;
        this.sessionId = sid;
    }
}
