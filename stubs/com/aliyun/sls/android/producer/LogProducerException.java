// Stand-in for the Aliyun SLS Android log producer: its exception for a config or client it can't make.
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}
