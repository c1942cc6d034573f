/*
 * Sends an HttpRequest over HttpURLConnection, either on the calling thread with execute or on a
 * ThreadUtil worker with enqueue. newCall first turns any IRequest into an HttpRequest through
 * HttpRequest.from. Each call opens one connection and reads the whole body into memory before it
 * disconnects. Every IOException becomes a RequestError with an error code.
 */
package com.elravo.sdk.common.net.request;

import com.elravo.api.delegate.IRequest;
import com.elravo.baseutil.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * The SDK's HTTP client, over HttpURLConnection.
 */
public class HttpRequestClient {

    public Call newCall(IRequest request) {
        return new Call(HttpRequest.from(request));
    }

    public static class Call {
        private final HttpRequest request;

        Call(HttpRequest request) {
            this.request = request;
        }

        public HttpResponse execute() throws RequestError {
            HttpURLConnection connection;
            try {
                // A malformed url is reported with the url itself as the message. Other open
                // failures carry the IOException's message.
                connection = (HttpURLConnection) new URL(request.url).openConnection();
            } catch (MalformedURLException e) {
                throw new RequestError(RequestError.ERROR_BAD_URL, request.url, e);
            } catch (IOException e) {
                throw new RequestError(RequestError.ERROR_IO, e.getMessage(), e);
            }
            try {
                connection.setRequestMethod(request.method);
                // The long timeouts are narrowed to int, so a value above Integer.MAX_VALUE does
                // not keep its value. 15000 passes through unchanged.
                connection.setConnectTimeout((int) request.connectTimeout);
                connection.setReadTimeout((int) request.readTimeout);
                connection.setInstanceFollowRedirects(request.followRedirects);
                connection.setUseCaches(request.useCaches);
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (request.body != null) {
                    // setDoOutput must come before getOutputStream. A request with no body sends
                    // nothing.
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(request.body);
                    out.close();
                }
                int code = connection.getResponseCode();
                // For codes 400 and up the body comes from the error stream. That stream can be
                // null, and readAll then gives an empty array.
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                return new HttpResponse(request, code, readAll(in));
            } catch (IOException e) {
                throw new RequestError(RequestError.ERROR_IO, e.getMessage(), e);
            } finally {
                // The connection is closed in every case, but only after readAll, so the response
                // keeps bytes and no open stream.
                connection.disconnect();
            }
        }

        /**
         * Runs execute on a worker thread. Either onFailure is called with this request and the
         * error, or onResponse is called, never both. A null listener just drops the result.
         */
        public void enqueue(final HttpRequestListener listener) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    HttpResponse response;
                    try {
                        response = execute();
                    } catch (RequestError error) {
                        if (listener != null) {
                            listener.onFailure(request, error);
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                }
            });
        }

        /**
         * A null stream gives an empty array. Otherwise the stream is read in 8192-byte chunks
         * until read returns -1, and then it is closed.
         */
        private static byte[] readAll(InputStream in) throws IOException {
            if (in == null) {
                return new byte[0];
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toByteArray();
        }
    }
}
