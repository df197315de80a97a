/*
 * A path split into its root and a raw list of File segments, one name each, as built by
 * PathUtils.components.
 */
package unnamed;

import java.io.File;
import java.util.List;

public final class PathInfo {
    public final File root;
    public final List segments;

    public PathInfo(File root, List segments) {
        this.root = root;
        this.segments = segments;
    }
}
