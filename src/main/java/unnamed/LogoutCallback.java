/*
 * The last step of logout: it resolves the pending command with the plugin's current sign-in
 * state, and CookieRemovalCallback runs it after the flush.
 */
package unnamed;

import app.tauri.plugin.Invoke;

import com.valsatix.downloader.AtlanPlugin;

public final class LogoutCallback implements Runnable {
    private final Invoke invoke;
    private final AtlanPlugin plugin;

    public LogoutCallback(Invoke invoke, AtlanPlugin plugin) {
        this.invoke = invoke;
        this.plugin = plugin;
    }

    @Override
    public void run() {
        invoke.resolve(plugin.isYouTubeSignedIn());
    }
}
