/*
 * A template exposes its id, its style bean, and a view it builds for a given Context.
 */
package com.elravo.api.delegate;

import android.content.Context;
import android.view.View;

import com.elravo.api.bean.TemplateStyleBean;

public interface ISdkTemplateContainer {

    int getTemplateId();

    TemplateStyleBean getTemplateStyleBean();

    View getTemplateView(Context context);
}
