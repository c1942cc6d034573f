/*
 * Abstract accessors for one user's profile values, all strings except the boolean getIsTravel.
 */
package com.g.is;

public abstract class UserInfo {
    public abstract String getUserId();

    public abstract String getGender();

    public abstract String getCreateTime();

    public abstract String getYid();

    public abstract String getAge();

    public abstract boolean getIsTravel();
}
