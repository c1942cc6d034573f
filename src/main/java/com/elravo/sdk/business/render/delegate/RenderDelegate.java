package com.elravo.sdk.business.render.delegate;

import android.view.View;

import com.elravo.api.bean.TemplateParameter;
import com.elravo.common.Image;
import com.elravo.remote.IViewTag;

/**
 * Bridge between a template renderer and one ad: the read side exposes ad attributes such as adn
 * id, logo, video and clickability, and the write side binds views by IViewTag id with template
 * parameters and updates the slot's state and style.
 */
public interface RenderDelegate {

  int getAdnId();

  int getCreateType();

  boolean hasLogo();

  Image getLogoImage();

  String getSlotKey();

  boolean isVideoAd();

  int getImageCount();

  boolean isClickable();

  boolean isSkipAble();

  void bindView(@IViewTag int id, View view, TemplateParameter templateParameter);

  void setSlotState(int state);

  void setSlotStyle(int style);
}
