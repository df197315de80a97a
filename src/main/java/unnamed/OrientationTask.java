/*
 * Applies a requested screen orientation to the plugin's current activity and then resolves the
 * command with an empty object. Resolving comes after the request, so the caller only hears back
 * once the new orientation has been requested.
 */
package unnamed;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;

import com.valsatix.downloader.AtlanPlugin;

public final class OrientationTask implements Runnable {
    private final AtlanPlugin plugin;
    private final int orientation;
    private final Invoke invoke;

    public OrientationTask(AtlanPlugin plugin, int orientation, Invoke invoke) {
        this.plugin = plugin;
        this.orientation = orientation;
        this.invoke = invoke;
    }

    @Override
    public void run() {
        plugin.getCurrentActivity().setRequestedOrientation(orientation);
        invoke.resolve(new JSObject());
    }
}
