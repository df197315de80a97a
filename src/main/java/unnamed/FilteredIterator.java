/*
 * Walks a ValueSequence lazily. The first hasNext fetches the initial file, each later one steps
 * from the last item, and iteration ends at the first null. With StepFunction, /a/b yields /a/b,
 * /a and /.
 */
package unnamed;

import java.io.File;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilteredIterator implements Iterator<File> {
    private final ValueSequence sequence;
    private File item;
    private boolean started;
    private boolean ready;

    public FilteredIterator(ValueSequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public boolean hasNext() {
        // ready caches the computed item, so repeated hasNext calls do not step twice.
        if (!ready) {
            item = started ? sequence.step.apply(item) : sequence.initial.get();
            started = true;
            ready = true;
        }
        return item != null;
    }

    @Override
    public File next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Clearing ready makes the next hasNext advance past the returned item.
        ready = false;
        return item;
    }
}
