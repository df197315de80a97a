/*
 * Wraps a thrown failure so it can be passed around as a value.
 */
package unnamed;

public final class ErrorResult {
    public final Throwable exception;

    public ErrorResult(Throwable exception) {
        this.exception = exception;
    }
}
