/*
 * Lazily fills the static context from ContextProvider on the first initialize call and keeps it
 * afterwards; callers read the field directly once initialize has returned.
 */
package app.deviceid.util;

import android.content.Context;
import android.util.Log;

import com.g.is.ContextProvider;

public class AppContextHolder {

	public static Context context;

	public static void initialize() {
		if (context == null) {
			Log.d("Devis", "SPUtil.context=" + context);
			context = ContextProvider.getContext();
			Log.d("Devis", "SPUtil.context2=" + context.hashCode());
			if (context == null) {
				throw new RuntimeException("mContext is null，init() method is not execute");
			}
		}
	}
}
