/*
 * Asks the host app, for a slot key and a type, for the logged-in phone number or a phone token.
 * Each answer comes back through its own callback, as onSuccess or as onFail with a message.
 */
package com.elravo.api;

public interface ISdkLoginPhone {

    void getLoginPhoneFromApp(String slotKey, int type, ISdkLoginPhoneGetCallback callback);

    void getPhoneTokenFromApp(String slotKey, int type, IPhoneTokenGetCallback callback);

    interface ISdkLoginPhoneGetCallback {
        /**
         * Success carries the number, its vendor, and the name and URL of a protocol.
         */
        void onSuccess(String phoneNumber, String vendor, String protocolName, String protocolUrl);

        void onFail(String message);
    }

    interface IPhoneTokenGetCallback {
        void onSuccess(String vendor, String token);

        void onFail(String message);
    }
}
