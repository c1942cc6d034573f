// Stand-in for the Aliyun SLS Android log producer: its configuration (the settings its callers make).
package com.aliyun.sls.android.producer;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Each setter here only stores its value in this object, while the SDK's own config passes
 * settings to its native log producer.
 */
public class LogProducerConfig {
    final Map<String, Object> settings = new HashMap<String, Object>();
    String endpoint;
    String project;
    String logstore;
    volatile String accessKeyId;
    volatile String accessKeySecret;
    volatile String securityToken;
    int connectTimeoutSec = 10;
    int sendTimeoutSec = 15;

    public LogProducerConfig(Context context, String endpoint, String project, String logstore) throws LogProducerException {
        if (TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(project) || TextUtils.isEmpty(logstore)) {
            throw new LogProducerException("endpoint, project and logstore are required");
        }
        setEndpoint(endpoint);
        setProject(project);
        setLogstore(logstore);
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setLogstore(String logstore) {
        this.logstore = logstore;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public void setConnectTimeoutSec(int seconds) {
        this.connectTimeoutSec = seconds;
    }

    public void setSendTimeoutSec(int seconds) {
        this.sendTimeoutSec = seconds;
    }

    public void setPacketLogBytes(int value) {
        settings.put("packet_log_bytes", value);
    }

    public void setPacketLogCount(int value) {
        settings.put("packet_log_count", value);
    }

    public void setPacketTimeout(int value) {
        settings.put("packet_timeout", value);
    }

    public void setMaxBufferLimit(int value) {
        settings.put("max_buffer_limit", value);
    }

    public void setSendThreadCount(int value) {
        settings.put("send_thread_count", value);
    }

    public void setDestroyFlusherWaitSec(int value) {
        settings.put("destroy_flusher_wait_sec", value);
    }

    public void setDestroySenderWaitSec(int value) {
        settings.put("destroy_sender_wait_sec", value);
    }

    public void setCompressType(int value) {
        settings.put("compress_type", value);
    }

    public void setNtpTimeOffset(int value) {
        settings.put("ntp_time_offset", value);
    }

    public void setMaxLogDelayTime(int value) {
        settings.put("max_log_delay_time", value);
    }

    public void setDropDelayLog(int value) {
        settings.put("drop_delay_log", value);
    }

    public void setDropUnauthorizedLog(int value) {
        settings.put("drop_unauthorized_log", value);
    }

    public void setCallbackFromSenderThread(boolean value) {
        settings.put("callback_from_sender_thread", value);
    }

    public void setPersistent(int value) {
        settings.put("persistent", value);
    }

    public void setPersistentFilePath(String value) {
        settings.put("persistent_file_path", value);
    }

    public void setPersistentForceFlush(int value) {
        settings.put("persistent_force_flush", value);
    }

    public void setPersistentMaxFileCount(int value) {
        settings.put("persistent_max_file_count", value);
    }

    public void setPersistentMaxFileSize(int value) {
        settings.put("persistent_max_file_size", value);
    }

    public void setPersistentMaxLogCount(int value) {
        settings.put("persistent_max_log_count", value);
    }
}
