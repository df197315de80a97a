/*
 * A pair of strings, first and second, kept together as one value.
 */
package unnamed;

public final class MimeEntry {
    public final String first;
    public final String second;

    public MimeEntry(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
