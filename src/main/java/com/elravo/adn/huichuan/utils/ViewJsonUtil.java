/*
 * Two view helpers. parseJsonObject turns text into an org.json object and returns null for empty
 * input or malformed JSON, printing the stack trace in the malformed case. setMarquee makes a
 * TextView scroll its single line endlessly.
 */
package com.elravo.adn.huichuan.utils;

import android.text.TextUtils;
import android.widget.TextView;

import com.elravo.baseutil.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewJsonUtil {

    public static JSONObject parseJsonObject(String jsonString) {
        if (!StringUtil.isEmpty(jsonString)) {
            try {
                return new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    public static void setMarquee(TextView tv) {

        if (tv == null) {
            return;
        }
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv.setSingleLine();
        // 设置循环滚动次数为永久循环
        tv.setMarqueeRepeatLimit(-1);
        // Selecting the view lets the marquee run even when focus goes elsewhere.
        tv.setSelected(true);
        tv.requestFocus();
    }

}
