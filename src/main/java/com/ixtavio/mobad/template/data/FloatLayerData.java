/*
 * The icon and texts of the floating layer shown over the ad.
 */
package com.ixtavio.mobad.template.data;

public class FloatLayerData {
    public ImageData icon;
    public String title;
    public String desc;
    public String buttonTitle;
}
