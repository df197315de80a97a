// Stand-in for a Tauri app's activity base: hands answers to the plug-ins created with it.
package app.tauri;

import android.app.Activity;
import android.content.Intent;

import app.tauri.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityOutcome;

public class TauriActivity extends Activity {
    public final List<Plugin> plugins = new ArrayList<>();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        for (Plugin plugin : plugins) {
            plugin.deliver(requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Plugin plugin : plugins) {
            plugin.deliver(requestCode, new ActivityOutcome(resultCode, data));
        }
    }
}
