/*
 * Empty class: no fields or methods, only the default constructor.
 */
package com.elravo.oss.model;

public class OssRequest {
}
