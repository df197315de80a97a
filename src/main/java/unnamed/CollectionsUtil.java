/*
 * Helpers for raw lists: a copy into a new ArrayList, and a join onto a given builder with the
 * separator only between elements, so [a, b] with ", " appends "a, b" and an empty list appends
 * nothing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class CollectionsUtil {
    public static List toList(List list) {
        return new ArrayList<>(list);
    }

    public static StringBuilder joinTo(List list, StringBuilder sb, String separator) {
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(list.get(i));
        }
        return sb;
    }
}
