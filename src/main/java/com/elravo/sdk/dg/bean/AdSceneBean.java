/*
 * An outer class with no members of its own. Its nested ContentDTO holds one ad type name, fixed
 * at construction.
 */
package com.elravo.sdk.dg.bean;

/**
 * 广告场景：其中每项内容为一种广告类型
 */
public class AdSceneBean {

    public static class ContentDTO {

        private final String adTypeName;

        public ContentDTO(String adTypeName) {
            this.adTypeName = adTypeName;
        }

        public String getAdTypeName() {
            return adTypeName;
        }
    }
}
