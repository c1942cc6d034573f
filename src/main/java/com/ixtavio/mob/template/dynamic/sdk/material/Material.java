package com.ixtavio.mob.template.dynamic.sdk.material;

// An image or other file the template shows, with the md5 it is cached under
public class Material {
    public final String url;
    /**
     * Passed unchanged with url to ImageLoader and ImageListView.
     */
    public final String md5;

    public Material(String url, String md5) {
        this.url = url;
        this.md5 = md5;
    }
}
