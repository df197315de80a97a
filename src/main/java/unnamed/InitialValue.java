/*
 * A Supplier that always returns the file given at construction; it is the seed of a
 * ValueSequence.
 */
package unnamed;

import java.io.File;
import java.util.function.Supplier;

public final class InitialValue implements Supplier<File> {
    private final File value;

    public InitialValue(File value) {
        this.value = value;
    }

    @Override
    public File get() {
        return value;
    }
}
