/*
 * Always throws IllegalArgumentException, with a message built from the given parts; neither
 * method returns.
 */
package unnamed;

import java.io.File;

public final class Checks {
    public static void failCount(String message, int count) {
        throw new IllegalArgumentException(message + count + " is less than zero.");
    }

    /**
     * end is appended as a character, not as a number.
     */
    public static void failDifferentRoots(String message, File file, String separator, File base, int end) {
        throw new IllegalArgumentException(message + file + separator + base + (char) end);
    }
}
