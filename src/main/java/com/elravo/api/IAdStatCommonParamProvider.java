/*
 * Gives common string key-value parameters that are added to the SDK's statistics.
 */
package com.elravo.api;

import java.util.Map;

public interface IAdStatCommonParamProvider {

    Map<String, String> getStatCommonParams();
}
