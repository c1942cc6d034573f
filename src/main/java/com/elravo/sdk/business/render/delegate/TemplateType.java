package com.elravo.sdk.business.render.delegate;

/**
 * Names the template ids that have a known layout type, each with a Chinese display name. toString
 * gives "id:name", e.g. "3:左图右文", and NO_TEMPLATE uses -1 for self-rendering.
 */
public enum TemplateType {

  NO_TEMPLATE(-1, "自渲染"),
  ABOVE_PICTURE_BELOW(1, "上图下文"),
  LEFT_IMAGE_RIGHT_TEXT(3, "左图右文"),
  VERTICAL(5, "竖版"),
  THREE_IMAGE(6, "三图"),
  LIVE(9, "上图下文直播"),
  ABOVE_PICTURE_BUBBLE(10, "上图下文气泡");

  private int id;
  private String mName;

  TemplateType(int id, String name) {
    this.mName = name;
    this.id = id;

  }

  public int getId() {
    return this.id;
  }

  public String getName() {
    return this.mName;
  }

  @Override
  public String toString() {
    return this.id + ":" + this.mName;
  }


  /**
   * The method checks each constant's id in turn and returns null for other ids, such as 16 or 17,
   * which InsideTemplateStyle still maps to layouts.
   */
  public static TemplateType fromId(int id) {
    if (id == NO_TEMPLATE.getId()) {
      return NO_TEMPLATE;
    } else if (id == ABOVE_PICTURE_BELOW.getId()) {
      return ABOVE_PICTURE_BELOW;
    } else if (id == LEFT_IMAGE_RIGHT_TEXT.getId()) {
      return LEFT_IMAGE_RIGHT_TEXT;
    } else if (id == VERTICAL.getId()) {
      return VERTICAL;
    } else if (id == THREE_IMAGE.getId()) {
      return THREE_IMAGE;
    } else if (id == LIVE.getId()) {
      return LIVE;
    } else if (id == ABOVE_PICTURE_BUBBLE.getId()) {
      return ABOVE_PICTURE_BUBBLE;
    }
    return null;
  }


}
