/*
 * Exposes Android-side commands to a Tauri webview app: device facts, opening, sharing and
 * media-scanning downloaded files, opening their folder, installing an APK, runtime permissions,
 * screen orientation, a foreground download service, a pending shared URL, and a YouTube sign-in
 * state read from a saved cookie file. Each @Command method receives an Invoke, reads its
 * arguments with parseArgs, and finishes by calling resolve or reject, either directly or by
 * handing the Invoke to a callback, task or listener. The file commands share one flow: check that
 * the path is a regular file, turn it into a FileProvider content URI with getFileUri, pick a MIME
 * type with resolveMimeType, then launch an intent from getCurrentActivity. Permission and login
 * results return through the annotated callback methods, which are named by string and must keep
 * those names.
 */
package com.valsatix.downloader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebStorage;

import androidx.core.content.FileProvider;

import app.tauri.annotation.ActivityCallback;
import app.tauri.annotation.Command;
import app.tauri.annotation.Permission;
import app.tauri.annotation.PermissionCallback;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONObject;

import unnamed.ResolveFlags;
import unnamed.Checks;
import unnamed.ValueSequence;
import unnamed.CollectionsUtil;
import unnamed.NotificationHelper;
import unnamed.ListFactory;
import unnamed.PathNormalizer;
import unnamed.Helpers;
import unnamed.InitialValue;
import unnamed.CompatUtils;
import unnamed.StringHelpers;
import unnamed.ActivityOutcome;
import unnamed.LogoutCallback;
import unnamed.StepFunction;
import unnamed.EmptyListHolder;
import unnamed.ErrorResult;
import unnamed.ApkInstallTask;
import unnamed.CookieRemovalCallback;
import unnamed.OrientationTask;
import unnamed.ScanListener;
import unnamed.LineSource;
import unnamed.FilteredIterator;
import unnamed.MapSizing;
import unnamed.MimeEntry;
import unnamed.TextCharsets;
import unnamed.PermissionList;
import unnamed.PathUtils;
import unnamed.PathInfo;
import unnamed.LineIterable;

/**
 * The aliases declared here are the strings that requestPermissions passes to
 * requestPermissionForAliases, so an alias renamed in one place must be renamed in the other.
 */
@TauriPlugin(
    permissions = {
        @Permission(alias = "notifications", strings = {"android.permission.POST_NOTIFICATIONS"}),
        @Permission(alias = "storage", strings = {"android.permission.WRITE_EXTERNAL_STORAGE"})
    }
)
public final class AtlanPlugin extends Plugin {

    // Extension → MIME fallback for the formats MimeTypeMap may not know.
    public static final Map mimeTypes;

    // Used as the Context for package queries, permission checks and the application context,
    // while intents are launched from getCurrentActivity, which prefers MainActivity.current.
    public final Activity activity;

    static {
        // Keys are lowercase extensions without the dot, because resolveMimeType lowercases the
        // extension before it looks one up here.
        MimeEntry[] entries = {
            new MimeEntry("mkv", "video/x-matroska"),
            new MimeEntry("webm", "video/webm"),
            new MimeEntry("ts", "video/mp2t"),
            new MimeEntry("m4a", "audio/mp4"),
            new MimeEntry("opus", "audio/ogg"),
            new MimeEntry("flac", "audio/flac")
        };
        Map map = new LinkedHashMap<>(MapSizing.mapCapacity(entries.length));
        for (int i = 0; i < entries.length; i++) {
            MimeEntry entry = entries[i];
            // A later entry with the same extension would overwrite an earlier one, and the
            // LinkedHashMap keeps the table in insertion order.
            map.put(entry.first, entry.second);
        }
        mimeTypes = map;
    }

    public AtlanPlugin(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    // Uses the given MIME type if present, else guesses it from the file extension.
    public static String resolveMimeType(File file, String mime) {
        // A null or blank mime falls through to guessing from the name, so callers may pass an
        // empty string to mean unknown.
        if (mime != null && !StringHelpers.isBlank(mime)) {
            return mime;
        }
        String name = file.getName();
        // The last dot is used, so "clip.part.MKV" gives "MKV", lowercased to "mkv"; a name
        // without a dot gives an empty extension.
        int dot = StringHelpers.lastIndexOf(name, '.');
        String extension = dot == -1 ? "" : name.substring(dot + 1, name.length());
        // Locale.ROOT keeps lowercasing independent of the device language, so a Turkish locale
        // cannot turn an "I" into a dotless i.
        String lowerExtension = extension.toLowerCase(Locale.ROOT);
        // The platform map is asked first and the local table only when it returns null, so for
        // "mkv" without a platform entry the result is "video/x-matroska".
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowerExtension);
        if (type == null) {
            String fallback = (String) mimeTypes.get(lowerExtension);
            return fallback == null ? "*/*" : fallback;
        }
        return type;
    }

    // Named by string in requestPermissions, it reports the current status whatever the user chose
    // in the dialog.
    @PermissionCallback
    private final void onPermissionsAnswered(Invoke invoke) {
        invoke.resolve(getPermissionStatus());
    }

    // Named by string in youtubeLogin, it ignores the activity result and reads the saved cookie
    // file instead.
    @ActivityCallback
    private final void onYouTubeLoginFinished(Invoke invoke, ActivityOutcome result) {
        invoke.resolve(isYouTubeSignedIn());
    }

    @Command
    public final void deviceInfo(Invoke invoke) {
        // The folder is reported as downloadDir whether or not it exists yet.
        File downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "Atlan Downloader");
        JSObject jsObject = new JSObject();
        jsObject.put("sdk", Build.VERSION.SDK_INT);
        // The ABI list is chosen by process bitness, so a 32-bit process on a 64-bit device
        // reports a 32-bit ABI; an empty list falls back to SUPPORTED_ABIS and then to "".
        String[] abis = android.os.Process.is64Bit() ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS;
        String abi = abis.length == 0 ? null : abis[0];
        if (abi == null) {
            String[] allAbis = Build.SUPPORTED_ABIS;
            abi = allAbis.length == 0 ? null : allAbis[0];
            if (abi == null) {
                abi = "";
            }
        }
        jsObject.put("abi", abi);
        // Free space is read from the first directory of the sequence that exists.
        File existingDir = null;
        // The sequence starts at downloadDir and continues with whatever StepFunction produces; if
        // no element exists, existingDir stays null and freeBytes stays 0.
        FilteredIterator iterator = new FilteredIterator(
            new ValueSequence(new InitialValue(downloadDir), new StepFunction()));
        while (iterator.hasNext()) {
            File next = iterator.next();
            if (next.exists()) {
                existingDir = next;
                break;
            }
        }
        long freeBytes = 0L;
        if (existingDir != null) {
            Object result;
            // Any Throwable from StatFs becomes an ErrorResult, which maps to 0 below, so a failed
            // read reports zero free bytes and the command still resolves.
            try {
                result = new StatFs(existingDir.getPath()).getAvailableBytes();
            } catch (Throwable t) {
                result = new ErrorResult(t);
            }
            freeBytes = ((Number) (result instanceof ErrorResult ? Long.valueOf(0L) : result)).longValue();
        }
        jsObject.put("freeBytes", freeBytes);
        jsObject.put("downloadDir", downloadDir.getAbsolutePath());
        jsObject.put("tv", NativeEnvironment.isTv(this.activity));
        invoke.resolve(jsObject);
    }

    // Content URI for the file via the app's FileProvider, or null if it can't be shared.
    public final Uri getFileUri(File file) {
        Context context = this.activity;
        try {
            // The authority must match the provider declared for this app, package name plus
            // ".fileprovider"; FileProvider throws IllegalArgumentException for a file outside its
            // configured paths, which callers report as "not-shareable".
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException unused) {
            return null;
        }
    }

    public final Activity getCurrentActivity() {
        // Intents start from the current MainActivity when one is set, otherwise from the activity
        // given at construction.
        MainActivity activity = MainActivity.current;
        return activity == null ? this.activity : activity;
    }

    // Framework stub packages don't count as a real handler.
    public final boolean canHandleIntent(Intent intent) {
        Context context = this.activity;
        PackageManager pm = context.getPackageManager();
        // API 33 and later uses the flags overload through ResolveFlags.defaultOnly(); older
        // versions pass MATCH_DEFAULT_ONLY as an int.
        List<ResolveInfo> resolved = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? pm.queryIntentActivities(intent, ResolveFlags.defaultOnly())
            : pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // An empty result counts as handleable on a non-TV device and as unhandleable on a TV, so
        // off TV only the startActivity catch can detect a missing app.
        if (resolved.isEmpty()) {
            return !NativeEnvironment.isTv(context);
        }
        Iterator<ResolveInfo> it = resolved.iterator();
        while (it.hasNext()) {
            ActivityInfo activityInfo = it.next().activityInfo;
            if (activityInfo != null) {
                String packageName = activityInfo.packageName;
                // A single match from a package whose name contains "frameworkpackagestubs"
                // returns false; any other match with a package name returns true.
                if (packageName != null && !StringHelpers.contains(packageName, "frameworkpackagestubs")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Command
    public final void installApk(Invoke invoke) {
        // A missing path or a directory is rejected as "not-found" before any permission handling.
        File file = new File(invoke.parseArgs(PathArgs.class).getPath());
        if (!file.isFile()) {
            invoke.reject("not-found");
            return;
        }
        Context context = this.activity;
        // On API 26 and later, without the install permission, the per-app unknown-sources screen
        // is tried first, then general security settings, and the command resolves with
        // needsPermission without installing, so the caller must call again after the user grants
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && !context.getPackageManager().canRequestPackageInstalls()) {
            Intent[] settingsIntents = {
                new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.getPackageName())),
                new Intent("android.settings.SECURITY_SETTINGS")
            };
            // The loop stops at the first settings screen that starts; if neither exists,
            // needsPermission is still resolved.
            for (Intent intent : ListFactory.listOf(settingsIntents)) {
                try {
                    getCurrentActivity().startActivity(intent);
                    break;
                } catch (ActivityNotFoundException unused) {
                }
            }
            JSObject jsObject = new JSObject();
            jsObject.put("needsPermission", true);
            invoke.resolve(jsObject);
            return;
        }
        Context applicationContext = context.getApplicationContext();
        // The Invoke goes to ApkInstallTask on a separate thread with the application context, so
        // this method does not resolve it.
        Helpers.runInThread("atlan-apk-install", new ApkInstallTask(applicationContext, file, invoke, this));
    }

    public final JSObject getPermissionStatus() {
        // Storage is reported as granted above API 28 without a check; only API 28 and below
        // checks WRITE_EXTERNAL_STORAGE, which matches when requestPermissions asks for it.
        boolean storage = Build.VERSION.SDK_INT > Build.VERSION_CODES.P
            || CompatUtils.checkPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        JSObject jsObject = new JSObject();
        // areNotificationsEnabled reflects whether the user has switched notifications off as well
        // as the runtime grant.
        jsObject.put("notifications", new NotificationHelper(this.activity).notificationManager.areNotificationsEnabled());
        jsObject.put("storage", storage);
        return jsObject;
    }

    // Signed in when the saved cookie file holds one of the YouTube auth cookies.
    public final JSObject isYouTubeSignedIn() {
        boolean signedIn = false;
        JSObject jsObject = new JSObject();
        Context applicationContext = this.activity.getApplicationContext();
        try {
            // youtubeLogout deletes this same file; when it is missing, FileInputStream throws
            // FileNotFoundException, an IOException, and signedIn stays false.
            File file = new File(new File(applicationContext.getFilesDir(), "atlan"), "youtube-cookies.txt");
            BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), TextCharsets.DEFAULT), 8192);
            boolean found = false;
            try {
                Iterator<String> it = new LineIterable(new LineSource(bufferedReader)).iterator();
                while (it.hasNext()) {
                    List list = StringHelpers.split(it.next(), new char[]{'\t'});
                    // Cookie lines have seven tab-separated fields with the domain first and the
                    // cookie name sixth (index 5), so lines with another field count never match
                    // and the domain must be exactly ".youtube.com".
                    if (list.size() == 7 && CompatUtils.areEqual(list.get(0), ".youtube.com") && YouTubeCookies.authCookieNames.contains(list.get(5))) {
                        found = true;
                        break;
                    }
                }
            } catch (Throwable t) {
                PathUtils.closeFinally(bufferedReader, t);
                throw t;
            }
            // The reader is closed on the normal path here, and found is copied to signedIn only
            // after that close succeeds.
            bufferedReader.close();
            signedIn = found;
        } catch (IOException unused) {
        }
        jsObject.put("signedIn", signedIn);
        return jsObject;
    }

    @Command
    public final void openFile(Invoke invoke) {
        // FileArgs carries the path and an optional MIME type that overrides the guess from the
        // extension.
        FileArgs fileArgs = invoke.parseArgs(FileArgs.class);
        File file = new File(fileArgs.getPath());
        if (!file.isFile()) {
            invoke.reject("not-found");
            return;
        }
        Uri uri = getFileUri(file);
        if (uri == null) {
            invoke.reject("not-shareable");
            return;
        }
        String mime = resolveMimeType(file, fileArgs.getMime());
        Intent intent = new Intent("android.intent.action.VIEW")
            .setDataAndType(uri, mime)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Checked before any chooser wrapping, so a missing handler is reported as "no-app"
        // without showing UI.
        if (!canHandleIntent(intent)) {
            invoke.reject("no-app");
            return;
        }
        // With an unknown type a chooser is shown rather than letting one default app take every
        // file.
        if (mime.equals("*/*")) {
            intent = Intent.createChooser(intent, null);
        }
        try {
            getCurrentActivity().startActivity(intent);
            // The command resolves once the activity has started and does not wait for the viewer.
            invoke.resolve(new JSObject());
        } catch (ActivityNotFoundException unused) {
            invoke.reject("no-app");
        }
    }

    @Command
    public final void openFolder(Invoke invoke) {
        String path = invoke.parseArgs(PathArgs.class).getPath();
        File file = new File(path);
        // A file path opens its parent folder, while a directory or a path that does not exist is
        // used as given.
        if (file.isFile()) {
            file = file.getParentFile();
        }
        Intent intent = null;
        if (file != null) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            PathInfo info = PathUtils.components(file);
            List segments = info.segments;
            PathInfo baseInfo = PathUtils.components(externalStorageDirectory);
            List baseSegments = baseInfo.segments;
            // Only folders inside shared storage get a document URI; others fall back to Downloads.
            if (info.root.equals(baseInfo.root) && segments.size() >= baseSegments.size()
                && segments.subList(0, baseSegments.size()).equals(baseSegments)) {
                // The relative path from external storage to the folder is built as in
                // File.relativeTo: with base /storage/emulated/0 and folder
                // /storage/emulated/0/Download/Videos, common is 3 and the result is
                // "Download/Videos".
                PathInfo normalizedInfo = PathNormalizer.normalize(PathUtils.components(file));
                List parts = normalizedInfo.segments;
                PathInfo normalizedBaseInfo = PathNormalizer.normalize(PathUtils.components(externalStorageDirectory));
                List baseParts = normalizedBaseInfo.segments;
                StringBuilder sb = null;
                if (normalizedInfo.root.equals(normalizedBaseInfo.root)) {
                    int minSize = Math.min(parts.size(), baseParts.size());
                    int common = 0;
                    while (common < minSize && CompatUtils.areEqual(parts.get(common), baseParts.get(common))) {
                        common++;
                    }
                    sb = new StringBuilder();
                    // One ".." is written for each base segment past the common prefix, so base
                    // a/b/c with target a/x gives "../.." followed by "/x"; a base segment that is
                    // itself ".." makes the path impossible and sets sb to null.
                    for (int size = baseParts.size() - 1; size >= common; size--) {
                        if (CompatUtils.areEqual(((File) baseParts.get(size)).getName(), "..")) {
                            sb = null;
                            break;
                        }
                        sb.append("..");
                        if (size != common) {
                            sb.append(File.separatorChar);
                        }
                    }
                    if (sb != null && common < parts.size()) {
                        // A separator is needed only when ".." parts were written before the
                        // remaining segments.
                        if (common < baseParts.size()) {
                            sb.append(File.separatorChar);
                        }
                        if (common < 0) {
                            Checks.failCount("Requested element count ", common);
                            return;
                        }
                        List list;
                        // Keeps only the segments after the common prefix. For example, parts of
                        // size 5 and common of 3 keep the last 2.
                        if (common == 0) {
                            list = CollectionsUtil.toList(parts);
                        } else {
                            int tailSize = parts.size() - common;
                            if (tailSize <= 0) {
                                list = EmptyListHolder.instance;
                            } else if (tailSize == 1) {
                                if (parts.isEmpty()) {
                                    throw new NoSuchElementException("List is empty.");
                                }
                                list = Helpers.listOfSingle(parts.get(parts.size() - 1));
                            } else {
                                ArrayList tail = new ArrayList(tailSize);
                                Iterator it = parts.iterator();
                                int index = 0;
                                while (it.hasNext()) {
                                    Object next = it.next();
                                    if (index >= common) {
                                        tail.add(next);
                                    }
                                    index++;
                                }
                                list = tail;
                            }
                        }
                        CollectionsUtil.joinTo(list, sb, File.separator);
                    }
                }
                // A null result means the roots differ or a ".." segment blocked the relative
                // path.
                String relative = sb == null ? null : sb.toString();
                if (relative == null) {
                    Checks.failDifferentRoots("this and base files have different roots: ", file, " and ", externalStorageDirectory, 46);
                    return;
                }
                String relativePath = new File(relative).toString();
                // Document IDs always use "/", so on a platform whose separator differs it is
                // replaced.
                String documentPath = File.separatorChar != '/'
                    ? relativePath.replace(File.separatorChar, '/')
                    : relativePath;
                // Paths equal to or under "Android" get no folder intent and fall back to the
                // Downloads view; "Download/Videos" becomes the document ID
                // "primary:Download/Videos".
                if (!documentPath.equals("Android") && !documentPath.startsWith("Android/")) {
                    Uri documentUri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + documentPath);
                    intent = new Intent("android.intent.action.VIEW")
                        .setDataAndType(documentUri, "vnd.android.document/directory");
                }
            }
        }
        // Candidates are tried in order, folder first and then the Downloads view, with a null
        // folder intent removed.
        Intent[] intents = {intent, new Intent("android.intent.action.VIEW_DOWNLOADS")};
        ArrayList<Intent> candidates = new ArrayList<>();
        for (int i = 0; i < intents.length; i++) {
            Intent candidate = intents[i];
            if (candidate != null) {
                candidates.add(candidate);
            }
        }
        Iterator<Intent> it = candidates.iterator();
        while (it.hasNext()) {
            Intent candidate = it.next();
            // The first candidate that has a handler and starts wins; ActivityNotFoundException or
            // SecurityException moves on to the next one, and if none starts the command rejects
            // with "no-app".
            if (canHandleIntent(candidate)) {
                try {
                    getCurrentActivity().startActivity(candidate);
                    invoke.resolve(new JSObject());
                    return;
                } catch (ActivityNotFoundException | SecurityException unused) {
                }
            }
        }
        invoke.reject("no-app");
    }

    @Override
    @Command
    public void requestPermissions(Invoke invoke) {
        PermissionList permissionList = new PermissionList(10);
        // Notifications are requested only on API 33 and later, where POST_NOTIFICATIONS is a
        // runtime permission, and storage only on API 28 and below, each one only when it is not
        // already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && CompatUtils.checkPermission(this.activity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            permissionList.add("notifications");
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
            && CompatUtils.checkPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            permissionList.add("storage");
        }
        // The list is locked after the last add, and an empty list is replaced by
        // PermissionList.EMPTY.
        permissionList.checkMutable();
        permissionList.locked = true;
        if (permissionList.size <= 0) {
            permissionList = PermissionList.EMPTY;
        }
        // When nothing is missing, the status is resolved at once with no dialog; otherwise
        // onPermissionsAnswered resolves after the user answers.
        if (!permissionList.isEmpty()) {
            requestPermissionForAliases(permissionList.toArray(new String[0]), invoke, "onPermissionsAnswered");
        } else {
            invoke.resolve(getPermissionStatus());
        }
    }

    @Command
    public final void scanFile(Invoke invoke) {
        FileArgs fileArgs = invoke.parseArgs(FileArgs.class);
        File file = new File(fileArgs.getPath());
        if (!file.isFile()) {
            invoke.reject("not-found");
            return;
        }
        String mime = resolveMimeType(file, fileArgs.getMime());
        if (mime.equals("*/*")) {
            mime = null;
        }
        Context applicationContext = this.activity.getApplicationContext();
        // The Invoke is resolved later through ScanListener when scanning completes, not by this
        // method.
        MediaScannerConnection.scanFile(applicationContext, new String[]{file.getAbsolutePath()}, new String[]{mime}, new ScanListener(invoke));
    }

    @Command
    public final void setForeground(Invoke invoke) {
        ForegroundArgs foregroundArgs = invoke.parseArgs(ForegroundArgs.class);
        // Turning foreground off clears the shared DownloadService flags under its lock and stops
        // the service only when it is not in the middle of starting; the command resolves either
        // way.
        if (!foregroundArgs.getActive()) {
            Context applicationContext = this.activity.getApplicationContext();
            synchronized (DownloadService.lock) {
                DownloadService.foregroundWanted = false;
                DownloadService.foregroundPending = false;
                if (!DownloadService.starting) {
                    DownloadService.started = false;
                    applicationContext.stopService(new Intent(applicationContext, DownloadService.class));
                }
            }
            invoke.resolve(new JSObject());
            return;
        }
        try {
            // A RuntimeException from start is rejected as "foreground-not-allowed: " plus its
            // message, or its class name when the message is null.
            DownloadService.Companion.start(this.activity, new DownloadStatus(foregroundArgs.getTitle(), foregroundArgs.getText(), foregroundArgs.getProgress(), foregroundArgs.getCount()));
            invoke.resolve(new JSObject());
        } catch (RuntimeException e) {
            String message = e.getMessage();
            if (message == null) {
                message = e.getClass().getSimpleName();
            }
            invoke.reject("foreground-not-allowed: ".concat(message));
        }
    }

    @Command
    public final void setOrientation(Invoke invoke) {
        int orientation;
        String mode = invoke.parseArgs(OrientationArgs.class).getMode();
        // "landscape" and "portrait" use the sensor variants, so the screen can still flip between
        // the two sides of the chosen orientation.
        if (CompatUtils.areEqual(mode, "landscape")) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else {
            // Any other mode string leaves the orientation unspecified.
            orientation = CompatUtils.areEqual(mode, "portrait")
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        // The change runs on the UI thread through OrientationTask, which holds the Invoke and
        // resolves it there.
        getCurrentActivity().runOnUiThread(new OrientationTask(this, orientation, invoke));
    }

    @Command
    public final void shareFile(Invoke invoke) {
        FileArgs fileArgs = invoke.parseArgs(FileArgs.class);
        File file = new File(fileArgs.getPath());
        if (!file.isFile()) {
            invoke.reject("not-found");
            return;
        }
        Uri uri = getFileUri(file);
        if (uri == null) {
            invoke.reject("not-shareable");
            return;
        }
        // Sharing always goes through a chooser, with the content URI as EXTRA_STREAM and read
        // access granted.
        Intent intent = new Intent("android.intent.action.SEND")
            .setType(resolveMimeType(file, fileArgs.getMime()))
            .putExtra("android.intent.extra.STREAM", uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The URI is also set as clip data so the read grant reaches the app picked in the chooser.
        intent.setClipData(ClipData.newRawUri(file.getName(), uri));
        try {
            getCurrentActivity().startActivity(Intent.createChooser(intent, null));
            invoke.resolve(new JSObject());
        } catch (ActivityNotFoundException unused) {
            invoke.reject("no-app");
        }
    }

    @Command
    public final void takeSharedUrl(Invoke invoke) {
        JSObject jsObject = new JSObject();
        // getAndSet(null) takes the pending URL atomically, so each shared URL is returned at most
        // once and later calls get null until a new one arrives.
        String url = SharedIntents.pendingUrl.getAndSet(null);
        // JSONObject.NULL makes the field an explicit null on the JavaScript side instead of
        // leaving it out.
        jsObject.put("url", url == null ? JSONObject.NULL : url);
        invoke.resolve(jsObject);
    }

    @Command
    public final void youtubeLogin(Invoke invoke) {
        try {
            // The result is routed to onYouTubeLoginFinished by name; without a usable activity
            // startActivityForResult throws IllegalStateException, which is reported as
            // "no-activity".
            startActivityForResult(invoke, new Intent(getCurrentActivity(), YouTubeLoginActivity.class), "onYouTubeLoginFinished");
        } catch (IllegalStateException unused) {
            invoke.reject("no-activity");
        }
    }

    @Command
    public final void youtubeLogout(Invoke invoke) {
        Context applicationContext = this.activity.getApplicationContext();
        LogoutCallback logoutCallback = new LogoutCallback(invoke, this);
        // The cookie file is deleted first and the delete result ignored, so a missing file does
        // not stop logout.
        File file = new File(new File(applicationContext.getFilesDir(), "atlan"), "youtube-cookies.txt");
        file.delete();
        WebStorage webStorage = WebStorage.getInstance();
        Iterator<String> it = YouTubeCookies.origins.iterator();
        while (it.hasNext()) {
            // Web storage is cleared for each listed origin before the cookies are removed.
            webStorage.deleteOrigin(it.next());
        }
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies clears every WebView cookie, not only YouTube ones, and the Invoke is
        // resolved through CookieRemovalCallback and LogoutCallback once removal finishes.
        cookieManager.removeAllCookies(new CookieRemovalCallback(cookieManager, logoutCallback));
    }

    @Command
    public final void youtubeStatus(Invoke invoke) {
        // The status comes from the saved cookie file, so it reflects the last file written by the
        // login flow rather than the live WebView cookies.
        invoke.resolve(isYouTubeSignedIn());
    }
}
