/*
 * Immutable holder of a template id, set once by the constructor.
 */
package com.elravo.api.bean;

public class TemplateStyleBean {

    private final int templateId;

    public TemplateStyleBean(int templateId) {
        this.templateId = templateId;
    }

    public int getTemplateId() {
        return templateId;
    }
}
