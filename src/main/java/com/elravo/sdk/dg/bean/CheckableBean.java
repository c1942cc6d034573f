/*
 * An immutable pair: the key that is saved and the label that is shown. Both are fixed at
 * construction.
 */
package com.elravo.sdk.dg.bean;

/**
 * 可勾选的一项：key 为保存的值，label 为显示的文字
 */
public class CheckableBean {

    private final String key;
    private final String label;

    public CheckableBean(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}
