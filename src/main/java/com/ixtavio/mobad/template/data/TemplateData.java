/*
 * Immutable bundle of the five data parts that a template's render receives. Each getter returns
 * the object passed to the constructor, which may be null. The contents of the parts can still
 * change, since the parts expose public fields.
 */
package com.ixtavio.mobad.template.data;

public class TemplateData {
    private final ShowData showData;
    private final MaterialData materialData;
    private final VideoData videoData;
    private final CardData cardData;
    private final FloatLayerData floatLayerData;

    public TemplateData(ShowData showData, MaterialData materialData, VideoData videoData, CardData cardData,
                        FloatLayerData floatLayerData) {
        this.showData = showData;
        this.materialData = materialData;
        this.videoData = videoData;
        this.cardData = cardData;
        this.floatLayerData = floatLayerData;
    }

    public ShowData getShowData() {
        return showData;
    }

    public MaterialData getMaterialData() {
        return materialData;
    }

    public VideoData getVideoData() {
        return videoData;
    }

    public CardData getCardData() {
        return cardData;
    }

    public FloatLayerData getFloatLayerData() {
        return floatLayerData;
    }
}
