/*
 * Told when SDK setup succeeds, or when it fails with a reason and a code.
 */
package com.elravo.api;

public interface InitCallback {

    void success();

    void fail(int reason, String errCode);
}
