/*
 * Performs HTTP GET and POST requests and returns each outcome as a two-element array holding the
 * status code as a string and the body bytes. The three public fetch methods all funnel into
 * doRequest. They differ only in whether a body is posted, which optional headers are set, and
 * whether the response goes to a file. HTTPS connections share one lazily built SSLSocketFactory,
 * which is wrapped in TlsSocketFactory on older platform levels. Each request feeds a
 * MonitorBase.Report with the URL and with the response or the failure.
 */
package device.identity;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class HttpRequester extends AbstractIdProvider {
    /**
     * Built on the first HTTPS request under a lock on the class. If building it throws, it stays
     * null and connections keep their default factory.
     */
    private SSLSocketFactory sslSocketFactory;

    /**
     * 统一请求方法
     */
    private Object[] doRequest(String url, byte[] body, String key, String value, String savePath, boolean isPost) {
        MonitorBase.Report report = new MonitorBase.Report();
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        // Stays -1 when no code was read, for example on a malformed URL or a failed connect, so
        // the caller gets "-1".
        int responseCode = -1;
        byte[] bytes = null;

        try {
            URL nsp = new URL(url);
            conn = (HttpURLConnection) nsp.openConnection();
            if (conn instanceof HttpsURLConnection) {
                try {
                    // 兼容4.4和以下系统
                    if (sslSocketFactory == null) {
                        // The null check is repeated inside the lock so that concurrent first
                        // requests build the factory only once.
                        synchronized (HttpRequester.class) {
                            if (sslSocketFactory == null) {
                                SSLContext sslContext = SSLContext.getInstance((String) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? Strings.decode(16777217, 0, 0L, "", new byte[]{}) : Strings.decode(16777217, 0, 0L, "", new byte[]{})));
                                sslContext.init(null, null, null);
                                sslSocketFactory = sslContext.getSocketFactory();
                            }
                        }
                    }
                    // Below KITKAT_WATCH (API 20) the factory is wrapped so every socket gets the
                    // TlsSocketFactory protocol list; newer levels use it unchanged.
                    if (sslSocketFactory != null) {
                        ((HttpsURLConnection) conn).setSSLSocketFactory(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ? new TlsSocketFactory(sslSocketFactory) : sslSocketFactory);
                    }
                } catch (Exception e) {
                    // 设置失败时沿用默认的 SSLSocketFactory
                }
            }
            // Connecting may take up to 10 000 ms and each read up to 5 000 ms; a timeout ends up
            // in the catch block.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.setRequestProperty((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}), (String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
            conn.setRequestProperty((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}), (String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
            conn.setRequestProperty((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}), (String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
            conn.setRequestProperty((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}), (String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
            // A null or blank key or value is skipped, so these headers are set only when there is
            // something to send.
            if (key != null && key.trim().length() > 0) {
                conn.setRequestProperty((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}), String.format((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}), key));
            }
            if (value != null && value.trim().length() > 0) {
                conn.setRequestProperty((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}), value);
            }
            report.recordUrl(url);
            // Only POST sends a body. A null body makes write throw, and the catch turns that into
            // a failed result.
            if (isPost) {
                conn.setRequestMethod((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
                conn.setDoOutput(true);
                os = new DataOutputStream(conn.getOutputStream());
                os.write(body);
                os.flush();
            }
            responseCode = conn.getResponseCode();
            report.recordResponse(conn.getHeaderField((String) Strings.decode(16777217, 0, 0L, "", new byte[]{})), responseCode);
            // Only a 200 response is read; any other status comes back with its code and null
            // bytes.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = new BufferedInputStream(conn.getInputStream());
                OutputStream bos;
                // With savePath set, the body streams to that file and the returned bytes stay
                // null; otherwise it is collected in memory.
                if (savePath != null) {
                    bos = new FileOutputStream(savePath);
                } else {
                    bos = new ByteArrayOutputStream();
                }
                byte[] buff = new byte[256];
                int rc;
                // Copies in 256-byte chunks until read reports end of stream.
                while ((rc = is.read(buff)) > 0) {
                    bos.write(buff, 0, rc);
                }
                bos.flush();
                if (bos instanceof ByteArrayOutputStream) {
                    bytes = ((ByteArrayOutputStream) bos).toByteArray();
                }
                bos.close();
            }
        } catch (Exception ex) {
            Strings.decode(16777217, 0, 0L, "", new byte[]{});
            // On any failure the bytes are dropped, so the caller sees the last code read with
            // null bytes, e.g. {"200", null} if reading broke midway.
            bytes = null;
            String header = conn != null ? conn.getHeaderField((String) Strings.decode(16777217, 0, 0L, "", new byte[]{})) : null;
            report.recordFinal(header, responseCode);
        } finally {
            // Streams are closed and the connection disconnected whether or not the request
            // succeeded; a failure in disconnect is swallowed.
            closeQuietly(is);
            closeQuietly(os);
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                    Strings.decode(16777217, 0, 0L, "", new byte[]{});
                }
            }
        }
        // For example, a 404 gives {"404", null} and a 200 read into memory gives {"200", body}.
        return new Object[]{String.valueOf(responseCode), bytes};
    }

    /**
     * 响应内容写入 path 指定的文件
     */
    @Override
    public Object[] fetchTriple(String url, String path, String providerTag) {
        // Plain GET that writes the body to path; providerTag is sent as the value header and no
        // key header is sent.
        return doRequest(url, null, null, providerTag, path, false);
    }

    @Override
    public Object[] fetchPair(String url, String key, String value) {
        // GET that returns the body in memory, with key and value as optional headers.
        return doRequest(url, null, key, value, null, false);
    }

    @Override
    public Object[] fetchWithBytes(String url, byte[] body, String key, String value) {
        String rsp = (String) Strings.decode(16777217, 0, 0L, "", new byte[]{}) + url;
        // The only POST path; the body must be non-null, or the request fails inside doRequest.
        return doRequest(url, body, key, value, null, true);
    }
}
