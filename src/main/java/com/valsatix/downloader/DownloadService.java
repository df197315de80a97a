/*
 * Runs a foreground service whose single ongoing notification reports download progress. Callers
 * go through Companion.start, which stores the status and then either reposts the notification or
 * asks the system to start the service. onStartCommand then moves the service to the foreground
 * and clears the pending flags. The static flags and the status are only read and written while
 * holding lock, so start calls and the service callbacks see one consistent state. If
 * foregroundWanted is false by the time onStartCommand runs, the service stops right after its
 * owed startForeground.
 */
package com.valsatix.downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

// Keeps downloads running in the foreground with one notification that shows them.
public class DownloadService extends Service {
    public static final Object lock = new Object();
    // foregroundPending: startForegroundService was called and startForeground is still owed.
    public static boolean foregroundWanted, foregroundPending, starting, started;
    /**
     * The last status passed to start; onStartCommand builds its first foreground notification
     * from it.
     */
    private static DownloadStatus status;

    private static final String CHANNEL_ID = "downloads";
    /**
     * Both startForeground and notify use this id, so an update replaces the foreground
     * notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;

    public static final class Companion {
        // Starts the service, or updates its notification while it runs.
        public static void start(Context context, DownloadStatus status) {
            synchronized (lock) {
                DownloadService.status = status;
                foregroundWanted = true;
                // The service is already in the foreground, so only the notification is refreshed
                // in place.
                if (started) {
                    context.getSystemService(NotificationManager.class)
                        .notify(NOTIFICATION_ID, notification(context, status));
                    return;
                }
                // A start is already in flight, and onStartCommand will read the status just
                // stored, so a second startForegroundService call is not needed.
                if (starting) {
                    return;
                }
                starting = true;
                foregroundPending = true;
                try {
                    context.startForegroundService(new Intent(context, DownloadService.class));
                } catch (RuntimeException e) {
                    // startForegroundService can throw, for example when the app may not start a
                    // foreground service now. Resetting all three flags lets the next start try
                    // again, and the exception still reaches the caller.
                    starting = false;
                    foregroundPending = false;
                    foregroundWanted = false;
                    throw e;
                }
            }
        }
    }

    /**
     * A null progress gives an indeterminate bar; otherwise progress 40 shows 40 of 100. Ongoing
     * keeps the user from swiping it away while the service runs.
     */
    static Notification notification(Context context, DownloadStatus status) {
        return new Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(status.title)
            .setContentText(status.text)
            .setProgress(100, status.progress == null ? 0 : status.progress, status.progress == null)
            .setNumber(status.count)
            .setSubText(status.count + " downloads")
            .setOngoing(true)
            .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (lock) {
            // Creating the channel with the same id on every start does not add a second channel.
            // The channel must exist before startForeground posts to it.
            getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
            // startForeground runs even when the downloads were stopped meanwhile, because a
            // service started through startForegroundService must call it.
            Notification notification = notification(this, status);
            // From API 29 the three-argument form declares the data sync service type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
            foregroundPending = false;
            starting = false;
            // Taking foregroundWanted here means a stop that arrived while starting wins, and the
            // service removes its notification and stops itself.
            started = foregroundWanted;
            if (!started) {
                stopForeground(STOP_FOREGROUND_REMOVE);
                stopSelf();
            }
        }
        // Not sticky, so after the process is killed the system does not restart the service
        // unless start is called again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (lock) {
            // Clearing started makes the next Companion.start launch the service again instead of
            // notifying a service that is gone.
            started = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
