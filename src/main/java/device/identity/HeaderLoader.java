package device.identity;

import org.json.JSONException;
import org.json.JSONObject;

abstract class HeaderLoader {
    final boolean required;
    final boolean updatable;

    /**
     * Both flags are only stored here; their effect depends on who reads them.
     */
    HeaderLoader(boolean required, boolean updatable) {
        this.required = required;
        this.updatable = updatable;
    }

    /**
     * The default loads nothing and returns false; subclasses override this to fill the header.
     */
    protected boolean doLoad(JSONObject header) throws JSONException, SecurityException {
        return false;
    }

    // Puts this loader's values into the header; false when it has none.
    protected boolean load(JSONObject header) throws JSONException {
        return doLoad(header);
    }
}
