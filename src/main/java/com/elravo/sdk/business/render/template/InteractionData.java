/*
 * Each instance draws fresh random figures from a new Random, so showing the same numbers again
 * requires reusing the same instance.
 */
package com.elravo.sdk.business.render.template;

import com.elravo.api.bean.TemplateExpand;

import java.util.Locale;
import java.util.Random;

/**
 * 模板互动文案里的数字：评分、下载量、阅读量、点击量
 */
public class InteractionData {

    public final String starRate;
    public final String downloadCount;
    public final String readerCount;
    public final String clickCount;

    public InteractionData(TemplateExpand expand) {
        Random random = new Random();
        // nextInt(5) / 10 gives 0.0 to 0.4, so the rating runs from 4.5 to 4.9; for example, 3
        // gives "4.8". Locale.getDefault may print a comma as the decimal separator.
        starRate = String.format(Locale.getDefault(), "%.1f", 4.5f + random.nextInt(5) / 10f);
        // The ranges are downloads 10 to 99万, readers 1 to 99万, and clicks 1000 to 9999.
        downloadCount = (10 + random.nextInt(90)) + "万";
        readerCount = (1 + random.nextInt(99)) + "万";
        clickCount = (1000 + random.nextInt(9000)) + "";
    }
}
