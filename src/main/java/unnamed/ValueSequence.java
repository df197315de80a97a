/*
 * Holds the seed and step that FilteredIterator walks; with StepFunction it lists a file and each
 * of its parents.
 */
package unnamed;

// initial's value, then step applied to the last one until it gives null.
public final class ValueSequence {
    public final InitialValue initial;
    public final StepFunction step;

    public ValueSequence(InitialValue initial, StepFunction step) {
        this.initial = initial;
        this.step = step;
    }
}
