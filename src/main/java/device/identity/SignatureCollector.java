/*
 * Header loader that adds a hex digest of the app's first signing certificate to the JSON root. It
 * reads PackageInfo with flag 64 (GET_SIGNATURES), hashes that signature's bytes with
 * MessageDigest and hex-encodes the hash through HexUtil. An unknown package (which is logged), no
 * signatures, empty bytes or a digest error all leave root unchanged, and load still returns true.
 */
package device.identity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import device.identity.Logger;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

class SignatureCollector extends HeaderLoader {
    private final Context context;

    @Override
    protected boolean load(JSONObject root) throws JSONException {
        PackageManager pm = this.context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(this.context.getPackageName(), 64);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(e);
        }
        Signature[] sigs = null;
        // Only sigs[0] is used; later signatures are ignored.
        if (!(info == null || (sigs = info.signatures) == null || sigs.length <= 0)) {
            Signature sig = sigs[0];
            byte[] rawSig = null;
            if (sig != null) {
                rawSig = sig.toByteArray();
            }
            String signature = null;
            if (rawSig != null) {
                try {
                    if (rawSig.length != 0) {
                        MessageDigest digest = MessageDigest.getInstance("");
                        digest.update(rawSig);
                        byte[] hash = digest.digest();
                        String hex = HexUtil.toHex(hash);
                        signature = hex;
                    }
                } catch (Exception e2) {
                }
            }
            if (signature != null) {
                root.put("", signature);
            }
        }
        return true;
    }

    SignatureCollector(Context ctx) {
        super(true, false);
        this.context = ctx;
    }
}
