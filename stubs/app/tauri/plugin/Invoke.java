// Stand-in for Tauri's Invoke: one call's JSON arguments and its answer, for the host to read.
package app.tauri.plugin;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class Invoke {
    private static final ObjectMapper MAPPER = new ObjectMapper()
        .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final String args;
    public volatile JSObject result;
    public volatile String error;

    public Invoke(String args) {
        this.args = args;
    }

    public <T> T parseArgs(Class<T> type) {
        try {
            return MAPPER.readValue(args, type);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Only stores the answer for the host to poll, whereas Tauri's Invoke sends it back to the
     * webview.
     */
    public void resolve(JSObject data) {
        result = data;
    }

    public void reject(String message) {
        error = message;
    }
}
