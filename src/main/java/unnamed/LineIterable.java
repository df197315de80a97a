/*
 * Iterable over a LineSource's lines. Every iterator call returns the same iterator, so the lines
 * can be walked only once.
 */
package unnamed;

import java.util.Iterator;

public final class LineIterable implements Iterable<String> {
    private final LineSource source;

    public LineIterable(LineSource source) {
        this.source = source;
    }

    @Override
    public Iterator<String> iterator() {
        return source.lines;
    }
}
