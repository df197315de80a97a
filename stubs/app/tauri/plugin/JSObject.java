// Stand-in for Tauri's JSObject: a JSONObject whose puts do not throw.
package app.tauri.plugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONException becomes an IllegalArgumentException in this stub, whereas Tauri's JSObject
 * catches and drops it.
 */
public class JSObject extends JSONObject {
    @Override
    public JSObject put(String key, boolean value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, int value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, long value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
