/*
 * Empty class with two type parameters, Request and Result, and no members.
 */
package com.elravo.oss.callback;

public class RequestCallback<Request, Result> {
}
