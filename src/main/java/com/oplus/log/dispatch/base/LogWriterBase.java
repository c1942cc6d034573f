/*
 * Declares an empty abstract base class with no members or behavior.
 */
package com.oplus.log.dispatch.base;

public abstract class LogWriterBase {

}
