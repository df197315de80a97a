/*
 * Holds a lazy iterator over a reader's lines; each line is read only when the iterator advances.
 */
package unnamed;

import java.io.BufferedReader;
import java.util.Iterator;

public final class LineSource {
    public final Iterator<String> lines;

    public LineSource(BufferedReader reader) {
        lines = reader.lines().iterator();
    }
}
