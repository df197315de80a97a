/*
 * Runs one AtlanPlugin command under Robolectric and prints what came of it, taking all input from
 * system properties. Optional shared text rebuilds the activity from a send intent, and optional
 * file and cookies paths are copied into place before the method named by command (default
 * deviceInfo) is looked up by reflection and called with an Invoke built from args. It then idles
 * the main looper until the invoke answers, and prints the answer, the next started activity and
 * service, and the notification that service posts.
 */
package com.valsatix.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import app.tauri.plugin.Invoke;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The example host: does Tauri's part under Robolectric for one command (see README).
@RunWith(RobolectricTestRunner.class)
public class ExampleHost extends AtlanPluginTest {
    @Test
    public void run() throws Exception {
        String shared = System.getProperty("shared");
        if (shared != null) {
            activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, shared)).setup().get();
        }
        String args = System.getProperty("args", "{}");
        // Each copy's path fills every $FILE still left in args, so when both properties are set,
        // file comes first and takes them all.
        for (String given : new String[] {"file", "cookies"}) {
            if (System.getProperty(given) != null) {
                File from = new File(System.getProperty(given));
                File to = given.equals("file") ? new File(downloads, from.getName()) : cookies("");
                Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                args = args.replace("$FILE", to.getPath());
            }
        }
        Invoke invoke = new Invoke(args);
        AtlanPlugin.class.getMethod(System.getProperty("command", "deviceInfo"), Invoke.class)
            .invoke(new AtlanPlugin(activity), invoke);
        // Up to 200 rounds of idling plus a 10 ms sleep, about two seconds, let work posted back
        // to the main thread answer the invoke; otherwise pending is printed.
        for (int i = 0; i < 200 && invoke.result == null && invoke.error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println(invoke.error != null ? "rejected: " + invoke.error
            : invoke.result != null ? "resolved: " + invoke.result : "pending");
        Application app = activity.getApplication();
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("activity started: " + (started == null ? "none" : started.toUri(0)));
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("service started: " + (service == null ? "none" : service.getComponent()));
        if (service != null) {
            // Robolectric only records a started service, so it is built and given one start
            // command here, and the notification read back is the one with id 1.
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                .create().startCommand(0, 1);
            System.out.println("notification: " + shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1).extras);
        }
    }
}
