/*
 * The main screen activity. It records itself in a static field and passes both its launch intent
 * and every new intent to SharedIntents, so a shared link is captured whether the activity was
 * cold-started or already running.
 */
package com.valsatix.downloader;

import android.content.Intent;
import android.os.Bundle;

import app.tauri.TauriActivity;

public class MainActivity extends TauriActivity {
    // The instance on screen, null once it is destroyed.
    public static volatile MainActivity current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        SharedIntents.handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest share instead of the launch
        // intent.
        setIntent(intent);
        SharedIntents.handle(intent);
    }

    @Override
    protected void onDestroy() {
        // The field is only cleared while it still points here, since a newer instance may already
        // have replaced it.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
