/*
 * listOfSingle returns an immutable one-element list. runInThread starts a named thread right away
 * and returns it so the caller can join it.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class Helpers {
    public static List listOfSingle(Object item) {
        return Collections.singletonList(item);
    }

    public static Thread runInThread(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.start();
        return thread;
    }
}
