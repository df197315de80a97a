/*
 * Installs an APK through a PackageInstaller session and reports the outcome to a pending command.
 * run copies the file into a new session, registers this object as a receiver for its own action,
 * and commits with a PendingIntent that broadcasts that action. onReceive later either opens the
 * confirmation screen or unregisters and then resolves or rejects. run blocks on file I/O and
 * returns before the install ends; the answer arrives later as a broadcast on the main thread.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;

import com.valsatix.downloader.AtlanPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ApkInstallTask extends BroadcastReceiver implements Runnable {
    private final Context context;
    private final File file;
    private final Invoke invoke;
    private final AtlanPlugin plugin;
    private final String action;

    public ApkInstallTask(Context context, File file, Invoke invoke, AtlanPlugin plugin) {
        this.context = context;
        this.file = file;
        this.invoke = invoke;
        this.plugin = plugin;
        // identityHashCode gives each task its own action, so each receiver only hears the answer
        // for its own session.
        this.action = context.getPackageName() + ".APK_INSTALL_STATUS." + System.identityHashCode(this);
    }

    @Override
    public void run() {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        // -1 means no session was created, so the catch only abandons a session that exists.
        int sessionId = -1;
        try {
            sessionId = installer.createSession(
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = session.openWrite("base.apk", 0, file.length())) {
                    byte[] buffer = new byte[65536];
                    // read returns -1 at end of file, which ends the copy.
                    for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                    // fsync makes the written bytes durable before the session is committed.
                    session.fsync(out);
                }
                // The receiver is registered before commit so a fast answer is not missed. Not
                // exported, so only broadcasts from inside the app reach it.
                context.registerReceiver(this, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
                // setPackage keeps the answer broadcast inside this app.
                Intent answer = new Intent(action).setPackage(context.getPackageName());
                // Mutable, because the installer adds its status extras to this intent. Using
                // sessionId as the request code keeps the PendingIntents of different sessions
                // apart.
                session.commit(PendingIntent.getBroadcast(context, sessionId, answer,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
            }
        } catch (IOException | RuntimeException e) {
            // Abandoning frees a session that was only partly written.
            if (sessionId != -1) {
                installer.abandonSession(sessionId);
            }
            invoke.reject("install-failed: " + e.getMessage());
        }
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        // Every answer of the installer has a status.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, Integer.MIN_VALUE);
        // A broadcast without a status is ignored, and the receiver stays registered.
        if (status == Integer.MIN_VALUE) {
            return;
        }
        // The user must confirm, so the installer's own activity is shown. The receiver stays
        // registered because the final status comes as a later broadcast.
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            plugin.getCurrentActivity().startActivity((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
            return;
        }
        // This is the final answer, so the receiver is unregistered and this task hears nothing
        // more.
        context.unregisterReceiver(this);
        if (status == PackageInstaller.STATUS_SUCCESS) {
            invoke.resolve(new JSObject());
        } else {
            // The rejection carries the installer's message, for example "install-failed:
            // conflict".
            invoke.reject("install-failed: " + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
        }
    }
}
