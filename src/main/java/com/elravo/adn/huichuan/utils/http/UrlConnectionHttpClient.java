/*
 * Blocking HttpURLConnection client that does all its work on the calling thread.
 * connectWithRedirects follows 3xx responses recursively until a 2xx yields a ConnectionResult,
 * and request then reads the whole stream and reports it. Any exception on the way ends in
 * notifyError with one fixed code, including an unexpected status, too many redirects or a
 * redirect back to the previous url. The finally block closes the stream and disconnects.
 */
package com.elravo.adn.huichuan.utils.http;

import android.text.TextUtils;

import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.huichuan.api.HuichuanConfig;
import com.elravo.adn.huichuan.utils.StreamUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UrlConnectionHttpClient extends AbstractHttpClient {

    private static final String METHOD_POST = "POST";
    private static final String METHOD_GET = "GET";
    private static final int MAX_REDIRECTS = 5;

    /**
     * All connections are opened through this factory; the default one casts url.openConnection()
     * to HttpURLConnection.
     */
    private ConnectionFactory connectionFactory = new DefaultConnectionFactory();

    @Override
    public void post(String url, int conTimeoutMills, Map<String, String> headers, byte[] body, HttpListener listener) {
        request(METHOD_POST, url, conTimeoutMills, headers, body, listener);
    }

    /**
     * requestData is not used on this path, and the timeout is always DEFAULT_TIMEOUT.
     */
    @Override
    public void get(String url, Map<String, String> headers, Map<String, Object> requestData, HttpListener listener) {
        request(METHOD_GET, url, HttpManager.DEFAULT_TIMEOUT, headers, null, listener);
    }

    private void request(String method, String url, int conTimoutMills, Map<String, String> headers, byte[] body, HttpListener listener) {
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            ConnectionResult connectionResult = connectWithRedirects(new URL(url), conTimoutMills, method, 0, null, headers, body);
            if (connectionResult == null) {
                return;
            }

            inputStream = connectionResult.inputStream;
            connection = connectionResult.connection;
            // The response is read fully into memory, and a null result is reported as an error
            // with no throwable.
            byte[] bytes = CommonUtils.readBytes(inputStream);
            if (bytes != null) {
                notifyBody(listener, connection.getResponseCode(), bytes, bytes.length);
            } else {
                notifyError(listener, null, "CONNECTION_ERROR_RESPONSE_CODE_IO_EXCEPTION");
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(listener, e, "CONNECTION_ERROR_RESPONSE_CODE_IO_EXCEPTION");
        } finally {
            CommonUtils.closeQuietly(inputStream);
            disconnectQuietly(connection);
        }
    }

    /**
     * Recurses once per redirect, passing redirects+1 and the current url as from. Calls with
     * counts 0 to 4 proceed and a call with 5 throws, so at most four redirects are followed. The
     * loop check compares only against the immediately preceding url, and is skipped when either
     * url cannot become a URI.
     */
    private ConnectionResult connectWithRedirects(URL url, int connTimeout, String method, int redirects, URL from, Map<String, String> headers, byte[] body) throws Exception {
        if (redirects >= MAX_REDIRECTS) {
            throw new Exception("Too many (> " + MAX_REDIRECTS + ") redirects!");
        }
        try {
            if (from != null && url.toURI().equals(from.toURI())) {
                throw new Exception("In re-direct loop");
            }
        } catch (URISyntaxException ignore) {
            //ignore
        }

        HttpURLConnection connection = connectionFactory.openConnection(url);
        // addUserAgent writes into the caller's map when one was given, and the returned map is
        // passed on to every redirect hop.
        headers = addUserAgent(headers);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }

        connection.setRequestMethod(method);
        // A non-positive timeout falls back to 25000 ms, and the same value serves as both connect
        // and read timeout.
        connection.setConnectTimeout(connTimeout > 0 ? connTimeout : HttpManager.DEFAULT_TIMEOUT);
        connection.setReadTimeout(connTimeout > 0 ? connTimeout : HttpManager.DEFAULT_TIMEOUT);
        connection.setUseCaches(false);
        connection.setDoInput(true);

        // The body is written before connect(), and a redirect sends the same method and body
        // again to the new url.
        if (TextUtils.equals(method, METHOD_POST)) {
            connection.setDoOutput(true);
            writeBody(connection, body);
        }

        try {
            connection.connect();

            final int statusCode = connection.getResponseCode();
            // Handle resource that resides elsewhere
            if (statusCode / 100 == 2) {
                InputStream is = getResponseStream(connection);
                return new ConnectionResult(connection, is);
            } else if (statusCode / 100 == 3) {
                String stringLocation = connection.getHeaderField("Location");
                disconnectQuietly(connection);

                if (TextUtils.isEmpty(stringLocation)) {
                    throw new Exception("Received empty or null redirect url");
                }
                URL newUrl = new URL(url, stringLocation);
                return connectWithRedirects(newUrl, connTimeout, method, redirects + 1, url, headers, body);
            } else if (statusCode == -1) {
                // getResponseCode returns -1 when no status code can be read from the response.
                disconnectQuietly(connection);
                throw new Exception(String.valueOf(statusCode));
            } else {
                disconnectQuietly(connection);
                throw new Exception(connection.getResponseMessage());
            }
        } catch (Exception e) {
            // Disconnects on any failure before rethrowing; disconnectQuietly tolerates the repeat
            // call after the branches above have already disconnected.
            disconnectQuietly(connection);
            throw e;
        }
    }

    private void disconnectQuietly(HttpURLConnection connection) {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                if (HuichuanConfig.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null body sends nothing. An IOException while writing is printed and swallowed, so the
     * request still goes on to connect().
     */
    private void writeBody(HttpURLConnection connection, byte[] body) {
        if (body == null) {
            return;
        }
        try {
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.write(body);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no Content-Encoding header, the raw stream and the declared length go to
     * StreamUtils.readStream; the length is -1 when unknown. With an encoding present, the raw
     * stream is returned as is.
     */
    private InputStream getResponseStream(HttpURLConnection connection) throws IOException {
        InputStream inputStream;
        if (TextUtils.isEmpty(connection.getContentEncoding())) {
            int length = connection.getContentLength();
            inputStream = StreamUtils.readStream(connection.getInputStream(), length);
        } else {
            inputStream = connection.getInputStream();
        }
        return inputStream;
    }

    /**
     * Adds User-Agent from HuichuanConfig only when the caller did not set that exact key, and
     * replaces a null map with a new HashMap.
     */
    private Map<String, String> addUserAgent(Map<String, String> headers) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        if (!headers.containsKey("User-Agent")) {
            headers.put("User-Agent", HuichuanConfig.getAppIdentifier());
        }
        return headers;
    }

    /**
     * Pairs the open connection with its response stream, so request can read the body, take the
     * status code and close both.
     */
    private static class ConnectionResult {

        HttpURLConnection connection;
        InputStream inputStream;

        private ConnectionResult(HttpURLConnection connection, InputStream inputStream) {
            this.connection = connection;
            this.inputStream = inputStream;
        }
    }

    private static class DefaultConnectionFactory implements ConnectionFactory {
        @Override
        public HttpURLConnection openConnection(URL url) throws IOException {
            return (HttpURLConnection) url.openConnection();
        }
    }

    interface ConnectionFactory {

        HttpURLConnection openConnection(URL url) throws IOException;
    }
}
