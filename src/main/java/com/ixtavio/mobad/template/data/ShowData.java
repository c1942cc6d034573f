/*
 * Display settings for an ad; here only the template's URL.
 */
package com.ixtavio.mobad.template.data;

public class ShowData {
    public String templateUrl;
}
