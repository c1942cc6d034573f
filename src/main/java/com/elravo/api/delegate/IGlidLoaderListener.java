/*
 * Reports an image load's success or failure back, each callback returning a boolean.
 */
package com.elravo.api.delegate;

public interface IGlidLoaderListener {

    boolean onResourceReady();

    boolean onLoadFailed();
}
