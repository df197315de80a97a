// Stand-in for androidx's FileProvider: content://authority/<root name>/<path> for a file under an
// external-path root of its FILE_PROVIDER_PATHS xml.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.xmlpull.v1.XmlPullParser;

public class FileProvider extends ContentProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        PackageManager pm = context.getPackageManager();
        try (XmlResourceParser xml = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                .loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS")) {
            String path = file.getCanonicalPath();
            for (int type = xml.next(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
                // Only external-path entries are matched here; androidx's FileProvider also maps
                // files-path, cache-path, root-path and its other root tags.
                File base = type != XmlPullParser.START_TAG ? null
                    : xml.getName().equals("external-path") ? Environment.getExternalStorageDirectory() : null;
                String root = base == null ? null : new File(base, xml.getAttributeValue(null, "path")).getCanonicalPath();
                if (root != null && (path + "/").startsWith(root + "/")) {
                    String relative = path.substring(Math.min(path.length(), root.length() + 1));
                    return new Uri.Builder().scheme("content").authority(authority)
                        .encodedPath(Uri.encode(xml.getAttributeValue(null, "name")) + "/" + Uri.encode(relative, "/"))
                        .build();
                }
            }
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        } catch (java.io.IOException | org.xmlpull.v1.XmlPullParserException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null here, where androidx's FileProvider answers a MIME type from the file
        // extension.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
