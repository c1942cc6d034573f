/*
 * Immutable wrapper that passes one TemplateExpand, the button texts, to a template; null is not
 * rejected.
 */
package com.elravo.api.bean;

public class TemplateParameter {

    private final TemplateExpand expand;

    public TemplateParameter(TemplateExpand expand) {
        this.expand = expand;
    }

    public TemplateExpand getExpand() {
        return expand;
    }
}
