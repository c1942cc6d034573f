package com.elravo.sdk.common.net.request;

/**
 * errorCode separates the failure kinds. The message is the url for ERROR_BAD_URL and the I/O
 * message otherwise.
 */
public class RequestError extends Exception {

    /** The connection failed or broke off. */
    public static final int ERROR_IO = 3001;
    /** The request had no usable url. */
    public static final int ERROR_BAD_URL = 3002;

    private final int errorCode;

    public RequestError(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
