/*
 * Robolectric tests that drive the plugin's commands through Invoke objects and check the started
 * intents, notifications, files and results. setUp builds a MainActivity with a plugin on it and
 * places external storage above the public Download folder so paths resolve as on a device. Each
 * call parses its JSON arguments, runs the command and drains the main looper, so work posted
 * there has run before result or error is read. Service, installer and web sign-in are driven by
 * hand, and the tests stand in for the system's callbacks.
 */
package com.valsatix.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import app.tauri.plugin.Invoke;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AtlanPluginTest {
    MainActivity activity;
    AtlanPlugin plugin;
    File downloads;

    @Before
    public void setUp() {
        // setup runs create, start and resume, so onCreate has already passed the launch intent to
        // SharedIntents.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin = new AtlanPlugin(activity);
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // On a device Download lies in shared storage; Robolectric puts the two apart.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
    }

    static Invoke call(Consumer<Invoke> command, String json) {
        // Single quotes let the JSON be written inline in Java strings. All of them become double
        // quotes, so argument values cannot contain one.
        Invoke invoke = new Invoke(json.replace('\'', '"'));
        command.accept(invoke);
        // Draining the main looper lets commands that post to the main thread finish before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return invoke;
    }

    static String path(Object path) {
        return "{'path':'" + path + "'}";
    }

    static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        // Creates the directory, writes a one-byte file and returns it, ready to be passed to
        // path.
        return Files.write(new File(dir, name).toPath(), new byte[] {1}).toFile();
    }

    Intent started() {
        // Pops the next started activity from the shadow, so each call consumes one start.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void deviceInfoReportsTheDeviceAndDownloadFolder() throws Exception {
        // Registers stats for the Download folder so the reported free space is above zero.
        ShadowStatFs.registerStats(downloads, 100, 10, 10);
        JSONObject info = call(plugin::deviceInfo, "{}").result;
        // This only holds when the runner emulates SDK 35.
        assertEquals(35, info.getInt("sdk"));
        // The download directory reported is the Atlan Downloader subfolder of the public Download
        // folder.
        assertEquals(new File(downloads, "Atlan Downloader").getPath(), info.getString("downloadDir"));
        assertFalse(info.getBoolean("tv"));
        assertTrue(info.getLong("freeBytes") > 0);
    }

    @Test
    public void requestPermissionsAsksOnlyForWhatIsNotGranted() throws Exception {
        // Notifications are not granted yet, so the command requests them and leaves the result
        // unset until the answer arrives.
        Invoke invoke = call(plugin::requestPermissions, "{}");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals("android.permission.POST_NOTIFICATIONS", request.requestedPermissions[0]);
        assertNull(invoke.result);
        // The answer's arrays are null, yet the result still arrives with both flags true.
        activity.onRequestPermissionsResult(request.requestCode, null, null);
        assertTrue(invoke.result.getBoolean("notifications") && invoke.result.getBoolean("storage"));

        // Once the permission is granted, the command resolves at once without asking.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        assertTrue(call(plugin::requestPermissions, "{}").result.getBoolean("notifications"));
    }

    @Test
    public void openFileViewsTheContentUriOrSaysWhy() throws Exception {
        // The type comes from the last extension regardless of case, so clip.tar.MKV is Matroska
        // video rather than an archive.
        call(plugin::openFile, path(file(downloads, "clip.tar.MKV")));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Files under Download map to the provider's external root.
        assertEquals("content://com.valsatix.downloader.fileprovider/external/Download/clip.tar.MKV", intent.getData().toString());
        assertEquals("video/x-matroska", intent.getType());

        // With no extension and a blank MIME type, the command falls back to a chooser.
        call(plugin::openFile, "{'path':'" + file(downloads, "notes") + "','mime':' '}");
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        // A missing file and a file in private app storage give different errors.
        assertEquals("not-found", call(plugin::openFile, path(new File(downloads, "gone.mkv"))).error);
        assertEquals("not-shareable", call(plugin::openFile, path(file(activity.getFilesDir(), "a.mkv"))).error);
    }

    @Test
    public void noAppOnTvOrWithOnlyFrameworkStubs() throws Exception {
        File video = file(downloads, "a.mkv");
        // In TV mode deviceInfo reports tv, and openFile refuses with no-app even though the file
        // exists.
        shadowOf(activity.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(call(plugin::deviceInfo, "{}").result.getBoolean("tv"));
        assertEquals("no-app", call(plugin::openFile, path(video)).error);

        // An activity from the framework stubs package does not count as a handler, while a real
        // player package does.
        ResolveInfo stub = new ResolveInfo();
        stub.activityInfo = new ActivityInfo();
        stub.activityInfo.packageName = "com.android.frameworkpackagestubs";
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(plugin.getFileUri(video), "video/x-matroska");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, stub);
        assertFalse(plugin.canHandleIntent(view));
        stub.activityInfo.packageName = "org.videolan.vlc";
        assertTrue(plugin.canHandleIntent(view));
    }

    @Test
    public void openFolderOpensTheDocumentOrDownloads() throws Exception {
        // The folder URI ends in a document id of the form volume:relative path, here
        // primary:Download/Atlan for the file's parent.
        call(plugin::openFolder, path(file(new File(downloads, "Atlan"), "a.mkv")));
        Intent intent = started();
        assertEquals("vnd.android.document/directory", intent.getType());
        assertEquals("primary:Download/Atlan", Uri.decode(intent.getData().getLastPathSegment()));

        // Paths that resolve into Android/data or lie outside shared storage fall back to the
        // Downloads view.
        call(plugin::openFolder, path(new File(downloads, "../Android/data")));
        assertEquals("android.intent.action.VIEW_DOWNLOADS", started().getAction());
        call(plugin::openFolder, path("/data/local"));
        assertEquals("android.intent.action.VIEW_DOWNLOADS", started().getAction());
    }

    @Test
    public void shareFileSendsTheContentUri() throws Exception {
        // The started activity is a chooser; the send intent inside it is read from EXTRA_INTENT.
        assertNotNull(call(plugin::shareFile, path(file(downloads, "a.flac"))).result);
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/flac", send.getType());
        assertEquals("content://com.valsatix.downloader.fileprovider/external/Download/a.flac",
            send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void scanFileScansWithTheResolvedType() throws Exception {
        // The scan receives the absolute path, and opus maps to audio/ogg.
        File song = file(downloads, "song.opus");
        call(plugin::scanFile, path(song));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(song.getAbsolutePath()));
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("audio/ogg"));
        // A path that does not exist is rejected before any scan.
        assertEquals("not-found", call(plugin::scanFile, path("/nothing")).error);
    }

    @Test
    public void setOrientationMapsTheMode() {
        // landscape maps to sensor landscape, while an unknown mode still resolves and resets the
        // orientation to unspecified.
        call(plugin::setOrientation, "{'mode':'landscape'}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertNotNull(call(plugin::setOrientation, "{'mode':'sideways'}").result);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void takeSharedUrlGivesTheSharedLinkOnce() {
        // A second activity receives the share as a new intent. SharedIntents is static, so the
        // plugin bound to the first activity still sees the link.
        Robolectric.buildActivity(MainActivity.class).setup().newIntent(new Intent(Intent.ACTION_SEND)
            .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Watch https://example.com/v/1 now"));
        assertEquals("https://example.com/v/1", call(plugin::takeSharedUrl, "{}").result.opt("url"));
        // The first take clears the slot, so the second one gives JSON null.
        assertEquals(JSONObject.NULL, call(plugin::takeSharedUrl, "{}").result.opt("url"));
    }

    @Test
    public void setForegroundStartsUpdatesAndStopsTheService() throws Exception {
        // The first call starts the service. The test then creates it from the started intent and
        // runs onStartCommand as the system would.
        call(plugin::setForeground, "{'active':true,'title':'Downloading','text':'a.mkv','progress':40,'count':2}");
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Downloading", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(40, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(2, shown.number);

        // The service is now started, so this call only reposts notification 1. With no progress
        // the bar is indeterminate.
        call(plugin::setForeground, "{'active':true,'title':'Almost','text':'b.mkv','count':1}");
        Notification updated = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Almost", updated.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(updated.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));

        // active false stops the running service, and the stop targets the same component that was
        // started.
        assertNotNull(call(plugin::setForeground, "{'active':false}").result);
        assertEquals(start.getComponent(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent());
    }

    @Test
    public void aStopWhileStartingLetsTheServiceStopItself() {
        // The stop comes before onStartCommand, so no stopService happens. onStartCommand then
        // finds foregroundWanted false, stops itself and leaves started false.
        call(plugin::setForeground, "{'active':true,'title':'t','text':'x','count':1}");
        call(plugin::setForeground, "{'active':false}");
        assertNull(shadowOf(activity.getApplication()).getNextStoppedService());
        // Built without an intent; the status stored by the first call still supplies the
        // notification.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(DownloadService.started);
    }

    File cookies(String lines) throws Exception {
        // Writes the cookie file where YouTubeLoginActivity saves it, turning spaces into tabs.
        File file = file(new File(activity.getFilesDir(), "atlan"), "youtube-cookies.txt");
        return Files.writeString(file.toPath(), lines.replace(' ', '\t')).toFile();
    }

    @Test
    public void youtubeLoginSavesTheCookiesOfASignedInPage() throws Exception {
        // Sign-in is launched for a result, and the test builds the login activity from that same
        // intent.
        Invoke invoke = call(plugin::youtubeLogin, "{}");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        YouTubeLoginActivity login = Robolectric.buildActivity(YouTubeLoginActivity.class, request.intent).setup().get();
        WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        // No auth cookie is set yet, so the load writes nothing and the activity stays open.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.youtube.com/");
        assertFalse(login.isFinishing());
        // With SID present, the next youtube.com load saves the cookies and finishes.
        CookieManager.getInstance().setCookie("https://www.youtube.com", "SID=abc");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.youtube.com/");
        assertTrue(login.isFinishing());
        // Feeding the result code back to the main activity resolves the pending command with
        // signedIn true.
        shadowOf(activity).receiveResult(request.intent, shadowOf(login).getResultCode(), null);
        assertTrue(invoke.result.getBoolean("signedIn"));
    }

    @Test
    public void youtubeStatusCountsOnlyYouTubeAuthCookiesAndLogoutDeletesThem() throws Exception {
        // The first data line has too few fields and the second is for google.com, so neither
        // counts as a YouTube auth cookie.
        String lines = "#Netscape\n.youtube.com TRUE / SID\n.google.com TRUE / TRUE 0 SID x\n";
        cookies(lines);
        assertFalse(call(plugin::youtubeStatus, "{}").result.getBoolean("signedIn"));
        // A complete .youtube.com LOGIN_INFO line counts as signed in; logout then deletes the
        // file and reports signed out.
        File file = cookies(lines + ".youtube.com TRUE / TRUE 0 LOGIN_INFO x\n");
        assertTrue(call(plugin::youtubeStatus, "{}").result.getBoolean("signedIn"));
        assertFalse(call(plugin::youtubeLogout, "{}").result.getBoolean("signedIn"));
        assertFalse(file.exists());
    }

    // Runs installApk with installs allowed, waits for its worker and gives the installer's answer.
    Invoke install(int status) throws Exception {
        // Allowing installs lets installApk go straight to the session instead of asking for the
        // permission.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        Invoke invoke = call(plugin::installApk, path(file(downloads, "app.apk")));
        // The worker is joined by its thread name, so the session is fully written and committed
        // before the answer is sent.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("atlan-apk-install")) {
                thread.join();
            }
        }
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        PackageInstaller.Session session = installer.openSession(installer.getAllSessions().get(0).getSessionId());
        // Reads the commit's IntentSender from the shadow session and sends it the chosen status
        // and a message, as the installer would.
        IntentSender answer = ReflectionHelpers.getField(Shadow.extract(session), "statusReceiver");
        answer.sendIntent(activity, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status)
            .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "conflict"), null, null);
        // Draining the looper delivers the broadcast, so onReceive has settled the command before
        // it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return invoke;
    }

    @Test
    public void installApkCommitsASessionAndResolvesOnSuccess() throws Exception {
        assertNotNull(install(PackageInstaller.STATUS_SUCCESS).result);
    }

    @Test
    public void installApkRejectsAFailedInstall() throws Exception {
        // The message extra "conflict" is carried into the rejection text.
        assertEquals("install-failed: conflict", install(PackageInstaller.STATUS_FAILURE).error);
    }

    @Test
    public void installApkAsksForTheInstallPermissionFirst() throws Exception {
        // Without the install permission the command reports needsPermission and opens the
        // unknown-sources settings screen.
        assertTrue(call(plugin::installApk, path(file(downloads, "app.apk"))).result.getBoolean("needsPermission"));
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", started().getAction());
    }
}
