package com.elravo.api;

/**
 * Details of a served ad that the host app may read.
 */
public class SdkAdDetail {
}
