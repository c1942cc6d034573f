/*
 * Always-enabled price rule for its model, reusing PriceRuler's input unchanged.
 */
package com.elravo.sdk.business.ruleengine;

public class ModifyPriceAndPriorityRuler extends PriceRuler {

    public static final String MODEL_NAME = "modify_price_and_priority_model";

    @Override
    protected String getModelName() {
        return MODEL_NAME;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
