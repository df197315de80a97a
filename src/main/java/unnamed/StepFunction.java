/*
 * Steps a file to its parent, which gives null above the top and so ends a ValueSequence.
 */
package unnamed;

import java.io.File;
import java.util.function.UnaryOperator;

public final class StepFunction implements UnaryOperator<File> {
    @Override
    public File apply(File file) {
        return file.getParentFile();
    }
}
