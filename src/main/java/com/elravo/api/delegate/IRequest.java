package com.elravo.api.delegate;

import java.util.Map;

/**
 * An HTTP request as the SDK's HTTP client reads it.
 */
public interface IRequest {

    /**
     * A view of a request for reading. Only headers and the cache flag can be changed through it.
     */
    String getMethod();

    String getUrl();

    boolean getFollowRedirects();

    long getConnectTimeout();

    long getReadTimeout();

    Map<String, String> getHeaders();

    String getHeader(String name);

    void setHeader(String name, String value);

    byte[] getBody();

    Map<String, Object> getRequestData();

    void setUseCaches(boolean userCaches);

    boolean isUseCaches();
}
