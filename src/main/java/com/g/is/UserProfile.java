/*
 * Adds abstract ids to DeviceInfoProvider; getUser returns the inherited getUserInfo result.
 */
package com.g.is;

public abstract class UserProfile extends DeviceInfoProvider {
    public abstract String getOaid();

    public abstract String getSmId();

    public UserInfo getUser() {
        return getUserInfo();
    }
}
