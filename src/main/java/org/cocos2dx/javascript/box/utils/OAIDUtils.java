package org.cocos2dx.javascript.box.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appbox.baseutils.LogUtils;
import com.appbox.baseutils.PrefsUtil;
import com.appbox.baseutils.UserProfile;

import java.util.concurrent.atomic.AtomicBoolean;

import device.identity.RomIdentifier;

// The device's OAID from the phone maker's id service, kept in file_user_data/key_oaid for the next start
public class OAIDUtils {
    private static final String TAG = "OAIDUtils";
    private static final OAIDUtils instance = new OAIDUtils();

    /**
     * volatile because it is written on the id service's callback thread and read from others,
     * such as the report engine's getOaid.
     */
    private volatile String oaid = "";

    public static OAIDUtils instance() {
        return instance;
    }

    // asks the maker's id service; once it answers with an id, keeps it and (with callBack) tells the listener
    public void requestQAIDConf(final boolean callBack, final LoadOAIDListener listener) {
        // Makes the listener fire at most once per request, even if the service answers more than
        // once.
        final AtomicBoolean told = new AtomicBoolean();
        new RomIdentifier(new RomIdentifier.IdCallback() {
            @Override
            public void onIdResolved(String id) {
                LogUtils.log(TAG, "onIdResolved: " + id);
                // An empty answer changes nothing, so an id already kept is not replaced.
                if (TextUtils.isEmpty(id)) {
                    return;
                }
                oaid = id;
                PrefsUtil.putString("file_user_data", "key_oaid", id);
                if (callBack && listener != null && told.compareAndSet(false, true)) {
                    // The listener always runs on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoad();
                        }
                    });
                }
            }
        }).identify(UserProfile.getContext());
    }

    // goes on with the OAID kept from an earlier answer (none on a first start)
    public void loadOAID(LoadOAIDListener listener) {
        // Prefers an id already resolved in this process over the stored one. The listener runs at
        // once on the caller's thread, even when no OAID is known.
        if (TextUtils.isEmpty(oaid)) {
            oaid = PrefsUtil.getString("file_user_data", "key_oaid", "");
        }
        listener.onLoad();
    }

    public String getOAID() {
        return oaid;
    }

    public interface LoadOAIDListener {
        void onLoad();
    }
}
