/*
 * Sets up a single shared reporter that sends event logs to Aliyun Log Service through the SLS
 * Android producer. initialize creates the shared instance and runs init, which hands the context
 * to several helper holders, checks that project and log store are set, builds the producer with
 * its buffering and persistence settings, and then makes sure credentials are present. Credentials
 * come from a JSON entry cached in the "d_data" preferences. When that entry is missing, expired,
 * incomplete or unreadable, they come from SlsReporter.requestSlsConfig instead, and either way
 * they are pushed into the producer config. sendEvent and sendEventWithPriority each build one log
 * from the caller's fields plus device, app and user fields, then queue it on the producer client.
 */
package com.g.is;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.deviceid.util.AppContextHolder;
import app.deviceid.util.IdentityProvider;

public class ReportEngine {
    private static final String TAG = "AppReportEngine";
    /**
     * Shared instance. initialize creates it with double-checked locking and getInstance creates
     * it without locking. Credential callbacks reach it through peekInstance.
     */
    private static ReportEngine instance = null;
    /**
     * Assigned in init before the project and log store checks, so it is set even when those
     * checks throw. sendEvent reads channel, sdkVersion and user info from it, and the producer
     * callback reads it too.
     */
    public ReportConfigBuilder config;
    private Context context;
    /**
     * Stays null until initProducer builds it. updateSecurityToken writes credentials into it and
     * does nothing while it is null.
     */
    private LogProducerConfig producerConfig;
    /**
     * Stays null when init has not run or the producer constructor threw. The two send methods
     * return early in that case, so no event is queued.
     */
    private LogProducerClient producerClient;

    /**
     * The order of steps matters: argument checks, then the context holders, then config
     * validation, then the producer (which needs project and log store), and credentials last so
     * they find a built producer config.
     */
    private void init(Context context, ReportConfigBuilder cBuilder) {
        if (context == null) {
            throw new RuntimeException("context is not null");
        }
        if (cBuilder == null) {
            throw new RuntimeException("cBuilder is not null");
        }

        // Each helper keeps its own context reference, and later calls such as the device lookups
        // in sendEvent rely on these being set here.
        AesUtils.getInstance().setContext(context);
        Log.i(TAG, "context :" + context.hashCode());
        this.context = context;
        ContextProvider.init(this.context);
        Log.i(TAG, "mContext :" + this.context.hashCode());
        AppContextHolder.context = this.context;
        if (AppContextHolder.context == null) {
            Log.d("Devis", "SPUtil.context=" + AppContextHolder.context);
            AppContextHolder.context = ContextProvider.getContext();
            Log.d("Devis", "SPUtil.context2=" + AppContextHolder.context.hashCode());
        }
        DeviceInfo.setContext(context);
        this.config = cBuilder;
        // An empty channel is only logged, not rejected, so events then carry that empty or null
        // value as channel_name.
        if (TextUtils.isEmpty(cBuilder.channel)) {
            Log.i(TAG, "channel is null");
        }
        // project and logStoreName are required because initProducer passes both to the producer
        // config. The RuntimeException stops init before any producer is built.
        if (TextUtils.isEmpty(this.config.project)) {
            throw new RuntimeException("project is not null");
        }
        if (TextUtils.isEmpty(this.config.logStoreName)) {
            throw new RuntimeException("logStoreName is not null");
        }

        // The producer must exist before ensureToken runs; otherwise updateSecurityToken would see
        // a null producerConfig and drop the restored credentials.
        initProducer(context);
        ensureToken();
        Log.i(TAG, "AppReportEngine init successfully");
    }


    /**
     * restoreCachedToken returns true when a network refresh is needed and false when cached
     * credentials were applied.
     */
    public void ensureToken() {
        boolean needRefresh = restoreCachedToken();
        if (needRefresh) {
            refreshToken();
        } else {
            Log.d(SlsReporter.TAG, "缓存中的sls token有效,复用缓存");
        }
    }

    /**
     * Credentials arrive through the callback and go to whatever instance peekInstance returns at
     * that moment. They are discarded if no instance exists then.
     */
    public void refreshToken() {
        SlsReporter.requestSlsConfig(new SlsReporter.CredentialsCallback() {
            @Override
            public void onCredentials(String accessKeyId, String accessKeySecret, String securityToken) {
                Log.d(SlsReporter.TAG, "refreshSLSToken...");
                if (peekInstance() != null) {
                    peekInstance().updateSecurityToken(accessKeyId, accessKeySecret, securityToken);
                }
            }
        });
    }

    /**
     * Returns true (refresh needed) on a missing entry, unparsable JSON, an expired token, or an
     * empty key id, secret or token. Returns false once the cache is accepted, even if applying it
     * throws.
     */
    public boolean restoreCachedToken() {
        String keyId;
        String keySecret;
        String token;
        try {
            // AppContextHolder.initialize runs before its context is used to open the preferences.
            AppContextHolder.initialize();
            SharedPreferences settings = AppContextHolder.context.getSharedPreferences("d_data", Context.MODE_PRIVATE);
            String credentialsJson = settings.getString("report_sdk_sls_config", "");
            if (TextUtils.isEmpty(credentialsJson)) {
                return true;
            }
            JSONObject jsonObject = new JSONObject(credentialsJson);
            keyId = jsonObject.optString("access_key_id", "");
            keySecret = jsonObject.optString("access_key_secret", "");
            token = jsonObject.optString("token", "");
            // These two statics are overwritten from the cache before the validity checks, so they
            // keep the cached values even when the method then asks for a refresh.
            SlsReporter.serverTime = jsonObject.optLong("current_time", 0);
            SlsReporter.tokenExpireTime = jsonObject.optLong("token_expire_time", 0);
            Log.d(SlsReporter.TAG, "token_expire_time:" + SlsReporter.tokenExpireTime + " current_time:" + SlsReporter.serverTime);
            // Expiry is judged on the sum of the two cached numbers. For example, current_time
            // 1000 and token_expire_time 3600 pass 4600 to isExpired.
            if (SlsReporter.isExpired(SlsReporter.serverTime + SlsReporter.tokenExpireTime)
                    || TextUtils.isEmpty(keyId) || TextUtils.isEmpty(keySecret)) return true;
            if (TextUtils.isEmpty(token)) {
                return true;
            }
        } catch (Exception e) {
            return true;
        }

        try {
            // The three credential parts are joined with "&" into debugInfo. The producer callback
            // later serialises this map to JSON when a send fails.
            SlsReporter.debugInfo.put("slsCache", keyId + "&" + keySecret + "&" + token);

            // The credentials are applied to the shared instance, which may differ from this
            // object if getInstance was used.
            ReportEngine instance = peekInstance();
            if (instance != null) {
                instance.updateSecurityToken(keyId, keySecret, token);
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Lazily creates the shared instance without locking and without running init. The result has
     * no config or producer until initialize is called, so sending through it returns early.
     */
    public static ReportEngine getInstance() {
        if (instance == null) instance = new ReportEngine();
        return instance;
    }

    /**
     * Endpoint, project and log store are passed to the constructor and then set again through the
     * setters at the end of the block.
     */
    private void initProducer(Context context) {
        String endpoint = Urls.SLS_ENDPOINT;
        String Project = config.project;
        String Logstore = config.logStoreName;

        try {
            // The config is built with the stored context, while the persistence path below uses
            // the parameter. init passes the same object for both.
            producerConfig = new LogProducerConfig(this.context, endpoint, Project, Logstore);
            // 可选参数，具体含义请参考下列描述
            // 发送包最大大小，超出后会立刻发送，单位是字节
            producerConfig.setPacketLogBytes(1024 * 1024);
            // 发送包最大容量，超出后会阻塞调用者，单位是日志条目数量
            producerConfig.setPacketLogCount(1024);
            // 发送包默认超时时间，超出后线程会被唤醒，单位是毫秒
            producerConfig.setPacketTimeout(3000);
            // 客户端内存最大缓存量，超出后会阻塞调用者，单位是字节
            producerConfig.setMaxBufferLimit(64 * 1024 * 1024);
            // 向服务器发送日志的并发数
            producerConfig.setSendThreadCount(1);
            // 网络连接超时
            producerConfig.setConnectTimeoutSec(10);
            // 网络发送超时
            producerConfig.setSendTimeoutSec(10);
            // 销毁客户端等待发送结束的超时时间（包括销毁Producer实例时的等待超时时间）
            producerConfig.setDestroyFlusherWaitSec(2);
            // 销毁客户端等待会话归还的超时时间
            producerConfig.setDestroySenderWaitSec(2);
            // 日志压缩类型支持LZ4（1）和不压缩（0）两种
            producerConfig.setCompressType(1);
            // NTP服务器同步误差容忍度
            producerConfig.setNtpTimeOffset(3);
            // 最大日志存活时间，超出后会被自动删除，单位是秒，0表示不删除
            producerConfig.setMaxLogDelayTime(7 * 24 * 60 * 60);
            // 是否丢弃超过最大存活时间的数据
            producerConfig.setDropDelayLog(0);
            // 是否丢弃未授权的数据
            producerConfig.setDropUnauthorizedLog(0);
            // 是否在封包线程调用回调函数，回调函数不能阻塞或调用耗时函数，否则会影响存储性能
            producerConfig.setCallbackFromSenderThread(true);
            // 是否打开持久化开关
            producerConfig.setPersistent(1);
            // 持久化文件的名称，多个Project和Logstore不能共用该文件
            producerConfig.setPersistentFilePath(context.getFilesDir() + String.format("%slog_data.dat", File.separator));
            // 日志存储在SD上的配置策略，打开时必须定期调用flush
            producerConfig.setPersistentForceFlush(0);
            // 持久化单个文件的最大保存个数
            producerConfig.setPersistentMaxFileCount(10);
            // 持久化单个文件的最大大小，单位是字节
            producerConfig.setPersistentMaxFileSize(1024 * 1024);
            // 持久化数据的最大数量，不能小于发送端的存储容量
            producerConfig.setPersistentMaxLogCount(64 * 1024);
            // 设置endpoint、project、logstore，必填项
            producerConfig.setEndpoint(endpoint);
            producerConfig.setProject(Project);
            producerConfig.setLogstore(Logstore);

            // The callback runs on the sender thread. Unauthorized and invalid-parameter results
            // go to SlsReporter.reportSlsError. Any result that is not OK also reaches the user
            // info listener with the code, log byte count, message and the debugInfo JSON.
            producerClient = new LogProducerClient(producerConfig, new LogProducerCallback() {
                @Override
                public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
                    Log.d(TAG, String.format("resultCode: %s, reqId: %s, errorMessage: %s, logBytes：%d, compressBytes: %d",
                            LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes));
                    if (LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED.equals(LogProducerResult.fromInt(resultCode))
                            || LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID.equals(LogProducerResult.fromInt(resultCode)))
                        SlsReporter.reportSlsError(LogProducerResult.fromInt(resultCode), reqId, errorMessage);
                    if (!LogProducerResult.LOG_PRODUCER_OK.equals(LogProducerResult.fromInt(resultCode))) {
                        // With no user info set, a failed send is reported only through the log
                        // line above and, for the two codes, reportSlsError.
                        if (config.getUserInfo() != null) {
                            try {
                                String info = new JSONObject(SlsReporter.debugInfo).toString();
                                config.getUserInfo().onLoginResult(resultCode, logBytes, errorMessage, info);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (LogProducerException e) {
            // The exception is only printed, so producerClient stays null and both send methods
            // become no-ops. The success message below is still logged.
            e.printStackTrace();
        }
        Log.i(TAG, "init aliyun SLS successfully");
    }

    /**
     * Every call re-runs init, even when the instance already exists. A second call rebuilds the
     * producer and replaces config.
     */
    public static void initialize(Context context, ReportConfigBuilder cBuilder) {
        if (instance == null) {
            synchronized (ReportEngine.class) {
                if (instance == null) {
                    instance = new ReportEngine();
                }
            }
        }
        // init runs outside the lock, so concurrent calls may initialise the same instance twice.
        instance.init(context, cBuilder);
    }

    /**
     * Returns the instance without creating it, so it is null until initialize or getInstance has
     * run.
     */
    public static ReportEngine peekInstance() {
        return instance;
    }

    /**
     * The key id and secret are set directly and then passed again with the token to
     * resetSecurityToken.
     */
    public void updateSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        if (producerConfig != null) {
            producerConfig.setAccessKeyId(accessKeyId);
            producerConfig.setAccessKeySecret(accessKeySecret);
            producerConfig.resetSecurityToken(accessKeyId, accessKeySecret, securityToken);
        }
    }

    /**
     * Returns quietly when the producer is missing or the event name is empty. checkTokenExpiry
     * runs before every log is built, and caller entries are added before the built-in fields.
     */
    public void sendEvent(String eventName, Map<String, String> loginParams) {
        try {
            if (this.producerClient == null || TextUtils.isEmpty(eventName)) return;
            SlsReporter.checkTokenExpiry();
            com.aliyun.sls.android.producer.Log log = new com.aliyun.sls.android.producer.Log();

            log.putContent("event_name", eventName);

            if (loginParams != null) {
                Set<Map.Entry<String, String>> entrySet = loginParams.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    String key = entry.getKey();
                    // Concatenating with "" turns a null map value into the text "null" instead of
                    // failing.
                    String value = "" + entry.getValue();
                    log.putContent(key, value);
                }
            }

            // report_id and event_id each get a separate fresh UUID, so the two values differ
            // within one log.
            String rid = DeviceInfo.generateUuid();
            log.putContent("report_id", rid);

            String madr = DeviceInfo.getEmptyValue();
            try {
                // The value is Base64-encoded with NO_WRAP, so no line breaks are added. If
                // encoding throws, for example on a null value, the raw value is kept.
                madr = Base64.encodeToString(madr.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            } catch (Exception ee) {

            }
            log.putContent("madr", madr);
            String ii = IdentityProvider.getEncodedId();
            log.putContent("ii", ii);

            String aid = DeviceInfo.getChannelId();
            // The same encode-or-keep-raw rule applies here.
            try {
                aid = Base64.encodeToString(aid.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            } catch (Exception ee) {

            }
            log.putContent("aid", aid);

            log.putContent("device_id", DeviceInfo.getDeviceIdText());
            log.putContent("version_name", DeviceInfo.getAppKey());
            log.putContent("version_code", DeviceInfo.getVersionCode());
            log.putContent("phone_model", DeviceInfo.getModel());
            log.putContent("phone_brand", DeviceInfo.getBrand());
            log.putContent("phone_manufacturer", DeviceInfo.getManufacturer());
            log.putContent("system_version", DeviceInfo.getOsVersion());
            log.putContent("cpu_info", DeviceInfo.getAppChannel());
            log.putContent("cpu_core_num", DeviceInfo.getChannelCode());
            log.putContent("total_ram", DeviceInfo.getAppId());
            log.putContent("display_metrics", DeviceInfo.getAppName());
            String wmd = DeviceInfo.getFallbackValue();
            // The same encode-or-keep-raw rule applies here.
            try {
                wmd = Base64.encodeToString(wmd.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            } catch (Exception ee) {

            }
            log.putContent("wmr", wmd);
            log.putContent("device_serial", DeviceInfo.getDefaultValue());
            log.putContent("network_operator", DeviceInfo.getOperatorName());
            // Network type and both storage figures are read from the stored context each time an
            // event is sent.
            log.putContent("network_type", NetworkUtils.getNetworkType(this.context));
            log.putContent("remain_capacity", DeviceInfo.getAvailableStorage(context));
            log.putContent("total_capacity", DeviceInfo.getTotalStorageSize(context));
            log.putContent("channel_name", config.channel);
            log.putContent("package_name", context.getPackageName());
            log.putContent("sdk_version", config.sdkVersion);
            log.putContent("timestamp", String.valueOf(System.currentTimeMillis()));
            log.putContent("event_id", DeviceInfo.generateUuid());
            // User fields are added only when user info is set. Exceptions thrown while reading
            // the user object are swallowed, so the fields added so far stay and the log is still
            // sent.
            if (config.getUserInfo() != null) {
                log.putContent("oaid", config.getUserInfo().getOaid());
                log.putContent("sm_id", config.getUserInfo().getSmId());
                if (config.getUserInfo().getUser() != null) {
                    try {
                        log.putContent("user_id", config.getUserInfo().getUser().getUserId());
                        log.putContent("gender", config.getUserInfo().getUser().getGender());
                        log.putContent("create_time", config.getUserInfo().getUser().getCreateTime());
                        log.putContent("yid", config.getUserInfo().getUser().getYid());
                        // Appending "" converts the travel flag to text.
                        log.putContent("is_travel", config.getUserInfo().getUser().getIsTravel() + "");
                        log.putContent("age", config.getUserInfo().getUser().getAge());
                    } catch (Exception e) {

                    }
                }
            }
            // This fixed SDK version string is separate from config.sdkVersion, which is sent as
            // sdk_version.
            log.putContent("report_sdk_ver", "1.1.9");
            // addLog only queues the log. Sending happens on the producer's thread once a packet
            // reaches 1 MB or 1024 logs, or after 3000 ms.
            producerClient.addLog(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按优先级用
     */
    public void sendEventWithPriority(String eventName, Map<String, String> loginParams) {
        // Builds exactly the same fields as sendEvent and differs only in queuing the log with
        // priority 1.
        try {
            if (this.producerClient == null || TextUtils.isEmpty(eventName)) return;
            SlsReporter.checkTokenExpiry();
            com.aliyun.sls.android.producer.Log log = new com.aliyun.sls.android.producer.Log();

            log.putContent("event_name", eventName);

            if (loginParams != null) {
                Set<Map.Entry<String, String>> entrySet = loginParams.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    String key = entry.getKey();
                    // A null value becomes "null" here as well.
                    String value = "" + entry.getValue();
                    log.putContent(key, value);
                }
            }

            String rid = DeviceInfo.generateUuid();
            log.putContent("report_id", rid);

            String madr = DeviceInfo.getEmptyValue();
            try {
                // The same encode-or-keep-raw rule applies to all three encoded fields in this
                // method.
                madr = Base64.encodeToString(madr.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            } catch (Exception ee) {

            }
            log.putContent("madr", madr);
            String ii = IdentityProvider.getEncodedId();
            log.putContent("ii", ii);

            String aid = DeviceInfo.getChannelId();
            try {
                aid = Base64.encodeToString(aid.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            } catch (Exception ee) {

            }
            log.putContent("aid", aid);

            log.putContent("device_id", DeviceInfo.getDeviceIdText());
            log.putContent("version_name", DeviceInfo.getAppKey());
            log.putContent("version_code", DeviceInfo.getVersionCode());
            log.putContent("phone_model", DeviceInfo.getModel());
            log.putContent("phone_brand", DeviceInfo.getBrand());
            log.putContent("phone_manufacturer", DeviceInfo.getManufacturer());
            log.putContent("system_version", DeviceInfo.getOsVersion());
            log.putContent("cpu_info", DeviceInfo.getAppChannel());
            log.putContent("cpu_core_num", DeviceInfo.getChannelCode());
            log.putContent("total_ram", DeviceInfo.getAppId());
            log.putContent("display_metrics", DeviceInfo.getAppName());
            String wmd = DeviceInfo.getFallbackValue();
            try {
                wmd = Base64.encodeToString(wmd.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            } catch (Exception ee) {

            }
            log.putContent("wmr", wmd);
            log.putContent("device_serial", DeviceInfo.getDefaultValue());
            log.putContent("network_operator", DeviceInfo.getOperatorName());
            log.putContent("network_type", NetworkUtils.getNetworkType(this.context));
            log.putContent("remain_capacity", DeviceInfo.getAvailableStorage(context));
            log.putContent("total_capacity", DeviceInfo.getTotalStorageSize(context));
            log.putContent("channel_name", config.channel);
            log.putContent("package_name", context.getPackageName());
            log.putContent("sdk_version", config.sdkVersion);
            log.putContent("timestamp", String.valueOf(System.currentTimeMillis()));
            // This second UUID is generated independently of report_id.
            log.putContent("event_id", DeviceInfo.generateUuid());
            if (config.getUserInfo() != null) {
                log.putContent("oaid", config.getUserInfo().getOaid());
                log.putContent("sm_id", config.getUserInfo().getSmId());
                if (config.getUserInfo().getUser() != null) {
                    // Failures here are swallowed so that the event is still queued.
                    try {
                        log.putContent("user_id", config.getUserInfo().getUser().getUserId());
                        log.putContent("gender", config.getUserInfo().getUser().getGender());
                        log.putContent("create_time", config.getUserInfo().getUser().getCreateTime());
                        log.putContent("yid", config.getUserInfo().getUser().getYid());
                        log.putContent("is_travel", config.getUserInfo().getUser().getIsTravel() + "");
                        log.putContent("age", config.getUserInfo().getUser().getAge());
                    } catch (Exception e) {

                    }
                }
            }
            // The priority argument passed to addLog below is the only difference from sendEvent.
            log.putContent("report_sdk_ver", "1.1.9");
            //优先级为1的
            producerClient.addLog(log, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A plain holder whose setters return this for chaining. It has no build step, so init reads
     * its fields directly, including the private ones.
     */
    public static class ReportConfigBuilder {
        public String channel;
        private boolean debug;
        public String sdkVersion;
        private UserProfile userInfo;
        /**
         * Required: init throws when it is empty.
         */
        private String logStoreName;
        /**
         * Required: init throws when it is empty.
         */
        private String project;

        public ReportConfigBuilder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public UserProfile getUserInfo() {
            return userInfo;
        }

        /**
         * The same object supplies the oaid, sm_id and user fields for every event and receives
         * send-failure notifications.
         */
        public ReportConfigBuilder setUserInfo(UserProfile userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public ReportConfigBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public ReportConfigBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public ReportConfigBuilder setLogStoreName(String logStoreName) {
            this.logStoreName = logStoreName;
            return this;
        }

        public ReportConfigBuilder setProject(String project) {
            this.project = project;
            return this;
        }

    }


}
