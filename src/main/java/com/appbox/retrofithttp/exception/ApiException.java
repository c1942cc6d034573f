package com.appbox.retrofithttp.exception;

public class ApiException extends Exception {
    // no HTTP answer: the request could not be made or was cut off
    public static final int ERROR_NETWORK = -1;

    private final int code;

    /**
     * Used for a thrown cause, such as an IOException, with ERROR_NETWORK as the code.
     */
    public ApiException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
    }

    /**
     * Used for an HTTP error, with message "HTTP " plus the status and the status as the code.
     */
    public ApiException(String message, int code) {
        super(message);
        this.code = code;
    }

    // the HTTP status of the answer, or ERROR_NETWORK
    public int getCode() {
        return code;
    }
}
