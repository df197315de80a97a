/*
 * Resolves the pending command with an empty object once the media scanner finishes a file. path
 * and uri are ignored, so a null uri still resolves.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;

public final class ScanListener implements MediaScannerConnection.OnScanCompletedListener {
    private final Invoke invoke;

    public ScanListener(Invoke invoke) {
        this.invoke = invoke;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        invoke.resolve(new JSObject());
    }
}
