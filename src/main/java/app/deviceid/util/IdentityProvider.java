/*
 * Returns the id from DeviceInfo.getDeviceId2 as single-line Base64 of its UTF-8 bytes, or an
 * empty string when that id is null or empty.
 */
package app.deviceid.util;

import android.text.TextUtils;
import android.util.Base64;

import com.g.is.DeviceInfo;

import java.nio.charset.StandardCharsets;

public class IdentityProvider {


	public static String getEncodedId() {
		String id = DeviceInfo.getDeviceId2();
		if (TextUtils.isEmpty(id)) {
			return "";
		}
		try {
			// If encoding throws, the raw id is returned unchanged.
			id = Base64.encodeToString(id.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		} catch (Exception e) {
		}
		return id;

	}

}
