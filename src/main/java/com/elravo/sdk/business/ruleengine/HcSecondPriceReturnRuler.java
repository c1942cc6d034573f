/*
 * A PriceRuler bound to the hc_second_price_return_model model name that reports itself enabled in
 * every case.
 */
package com.elravo.sdk.business.ruleengine;

public class HcSecondPriceReturnRuler extends PriceRuler {

    public static final String MODEL_NAME = "hc_second_price_return_model";

    @Override
    protected String getModelName() {
        return MODEL_NAME;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
