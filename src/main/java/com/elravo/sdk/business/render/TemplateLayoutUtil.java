/*
 * Walks a template view tree depth-first and hands each view whose tag is an id in 600–699 to a
 * RenderDelegate for binding. It recolors a tree for day or night by setting the root background
 * and the text color of every TextView inside it.
 */
package com.elravo.sdk.business.render;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.api.bean.TemplateStyleBean;
import com.elravo.sdk.business.render.delegate.RenderDelegate;

/**
 * 模板布局：按视图标记(600~699)把素材绑定到模板视图，切换日/夜间配色
 */
public class TemplateLayoutUtil {

    private static final int VIEW_TAG_MIN = 600;
    private static final int VIEW_TAG_MAX = 699;
    private static final int DAY_BG = Color.WHITE;
    private static final int DAY_TEXT = Color.parseColor("#333333");
    private static final int NIGHT_BG = Color.parseColor("#1F1F1F");
    private static final int NIGHT_TEXT = Color.parseColor("#8C8C8C");

    public static int dp2px(Context context, int dp) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel; for example, 10 dp
        // at density 2.75 gives 27.5 + 0.5, which truncates to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void applyTemplateStyle(TemplateStyleBean bean, View templateView, RenderDelegate delegate) {
        if (templateView == null || delegate == null) {
            return;
        }
        int viewTag = getViewTag(templateView);
        if (viewTag > 0) {
            // Binding happens before recursion, so a parent is always bound before its children;
            // views without a valid tag are only descended into.
            delegate.bindView(viewTag, templateView, null);
        }
        if (templateView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) templateView;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTemplateStyle(bean, group.getChildAt(i), delegate);
            }
        }
    }

    private static int getViewTag(View view) {
        Object tag = view.getTag();
        int value = -1;
        if (tag instanceof Integer) {
            value = (Integer) tag;
        } else if (tag instanceof String) {
            value = SdkRenderUtil.parseInt((String) tag, -1);
        }
        // A tag may be an Integer or a numeric String; for example, "650" binds as 650, while 700,
        // "abc" or no tag give -1.
        return value >= VIEW_TAG_MIN && value <= VIEW_TAG_MAX ? value : -1;
    }

    public static void applyNightStyle(String assetId, int templateId, TemplateStyleBean bean, View rootView, int creativeType) {
        applyColors(rootView, NIGHT_BG, NIGHT_TEXT);
    }

    public static void applyDefaultStyle(TemplateStyleBean bean, View rootView) {
        applyColors(rootView, DAY_BG, DAY_TEXT);
    }

    private static void applyColors(View rootView, int background, int textColor) {
        if (rootView == null) {
            return;
        }
        // Only the root's background changes, so child backgrounds keep their colors, while the
        // text color reaches every TextView at any depth.
        rootView.setBackgroundColor(background);
        applyTextColor(rootView, textColor);
    }

    private static void applyTextColor(View view, int textColor) {
        // TextView subclasses such as Button and EditText are also recolored and are not descended
        // into.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTextColor(group.getChildAt(i), textColor);
            }
        }
    }
}
