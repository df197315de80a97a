/*
 * Thin string wrappers, plus a split on any of several delimiter characters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class StringHelpers {
    /**
     * An empty text counts as blank, since allMatch over no characters is true.
     */
    public static boolean isBlank(CharSequence text) {
        return text.chars().allMatch(Character::isWhitespace);
    }

    public static int lastIndexOf(String text, char c) {
        return text.lastIndexOf(c);
    }

    public static boolean contains(String text, String part) {
        return text.contains(part);
    }

    /**
     * Empty fields are kept: "a,,b" split on ',' gives a, "" and b, and an empty text gives one
     * empty field.
     */
    public static List<String> split(String text, char[] delimiters) {
        List<String> fields = new ArrayList<>();
        String separators = new String(delimiters);
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (separators.indexOf(text.charAt(i)) >= 0) {
                fields.add(text.substring(start, i));
                start = i + 1;
            }
        }
        fields.add(text.substring(start));
        return fields;
    }
}
