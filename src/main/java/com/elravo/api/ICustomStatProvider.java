/*
 * Receives one custom statistics event by name, with its string parameters.
 */
package com.elravo.api;

import java.util.HashMap;

public interface ICustomStatProvider {

    void stat(String event, HashMap<String, String> params);
}
