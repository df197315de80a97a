/*
 * Drops "." segments and folds each ".." into the name before it, keeping a ".." that has nothing
 * left to cancel.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PathNormalizer {
    public static PathInfo normalize(PathInfo info) {
        List<File> list = new ArrayList<>();
        for (Object segment : info.segments) {
            String name = ((File) segment).getName();
            if (name.equals(".")) {
                continue;
            }
            // Trace of a/./b/../../../c: a, then b, then two ".." empty the list, the third ".."
            // is kept, then c, giving "..", "c".
            if (name.equals("..") && !list.isEmpty() && !list.get(list.size() - 1).getName().equals("..")) {
                list.remove(list.size() - 1);
            } else {
                list.add((File) segment);
            }
        }
        return new PathInfo(info.root, list);
    }
}
