/*
 * An image as a Material: its URL and its MD5 checksum.
 */
package com.ixtavio.mobad.template.data;

import com.ixtavio.mob.template.dynamic.sdk.material.Material;

public class ImageData extends Material {

    public ImageData(String url, String md5) {
        super(url, md5);
    }
}
