/*
 * Base class whose hooks return null or do nothing by default; subclasses override the ones they
 * supply.
 */
package com.g.is;

public abstract class DeviceInfoProvider {
    public String getAccessToken() {
        return null;
    }

    public String getAccountId() {
        return null;
    }

    public void onLoginResult(int userId, int status, String accountId, String accessToken) {
    }

    public UserInfo getUserInfo() {
        return null;
    }
}
