/*
 * components splits a path at the separator into a root ("/" or empty) and its non-empty names, so
 * "/a//b/" gives root "/" and segments a and b. closeFinally closes a resource and records any
 * failure to close as suppressed on the original cause.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PathUtils {
    public static PathInfo components(File file) {
        String path = file.getPath();
        int rootLength = path.startsWith(File.separator) ? 1 : 0;
        List<File> segments = new ArrayList<>();
        for (String name : path.substring(rootLength).split(File.separator)) {
            if (!name.isEmpty()) {
                segments.add(new File(name));
            }
        }
        return new PathInfo(new File(path.substring(0, rootLength)), segments);
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable t) {
            cause.addSuppressed(t);
        }
    }
}
