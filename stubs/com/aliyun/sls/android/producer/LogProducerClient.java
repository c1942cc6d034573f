// Stand-in for the Aliyun SLS Android log producer: the client. It keeps each log it is given and a sender thread posts it as JSON to
// <endpoint>/logstores/<logstore> (an endpoint without a scheme is taken as https://<project>.<endpoint>) with the
// credentials it holds; the HTTP answer becomes the result handed to the callback.
package com.aliyun.sls.android.producer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private final OkHttpClient http;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("config is null");
        }
        this.config = config;
        this.callback = callback;
        this.http = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeoutSec, TimeUnit.SECONDS)
                .readTimeout(config.sendTimeoutSec, TimeUnit.SECONDS)
                .build();
    }

    public LogProducerResult addLog(Log log) {
        return addLog(log, 0);
    }

    /**
     * The priority argument is ignored, and each log is posted at once in its own request on one
     * sender thread, with no batching, retry or request signature. The SLS producer, by contrast,
     * batches logs and signs its requests with the access key secret.
     */
    public LogProducerResult addLog(final Log log, final int priority) {
        if (log == null) {
            return LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                send(log);
            }
        });
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    private void send(Log log) {
        String payload;
        try {
            payload = new JSONObject().put("__logs__", new JSONArray().put(new JSONObject(log.getContent()))).toString();
        } catch (Exception e) {
            report(LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID, "", e.getMessage(), 0);
            return;
        }
        String base = config.endpoint.contains("://") ? config.endpoint : "https://" + config.project + "." + config.endpoint;
        Request.Builder request = new Request.Builder()
                .url(base + "/logstores/" + config.logstore)
                .post(RequestBody.create(MediaType.parse("application/json"), payload));
        if (config.accessKeyId != null) {
            request.header("x-log-accesskeyid", config.accessKeyId);
        }
        if (config.securityToken != null) {
            request.header("x-acs-security-token", config.securityToken);
        }
        int bytes = payload.length();
        try (Response response = http.newCall(request.build()).execute()) {
            String reqId = response.header("x-log-requestid", "");
            if (response.isSuccessful()) {
                report(LogProducerResult.LOG_PRODUCER_OK, reqId, "", bytes);
            } else if (response.code() == 401 || response.code() == 403) {
                report(LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED, reqId, response.body().string(), bytes);
            } else if (response.code() == 400) {
                report(LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID, reqId, response.body().string(), bytes);
            } else {
                report(LogProducerResult.LOG_PRODUCER_SEND_SERVER_ERROR, reqId, response.body().string(), bytes);
            }
        } catch (Exception e) {
            report(LogProducerResult.LOG_PRODUCER_SEND_NETWORK_ERROR, "", e.getMessage(), bytes);
        }
    }

    private void report(LogProducerResult result, String reqId, String message, int bytes) {
        if (callback == null) {
            return;
        }
        try {
            callback.onCall(result.ordinal(), reqId, message, bytes, bytes);
        } catch (Throwable e) {
            android.util.Log.e("LogProducerClient", "callback failed", e);
        }
    }
}
