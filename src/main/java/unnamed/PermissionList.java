/*
 * An ArrayList of strings that can be locked against add and that counts its adds in its own size
 * field. EMPTY is locked as soon as the class loads.
 */
package unnamed;

import java.util.ArrayList;

public final class PermissionList extends ArrayList<String> {
    public static final PermissionList EMPTY = new PermissionList(0);

    static {
        // EMPTY is locked after it is constructed, so any add on it throws
        // UnsupportedOperationException.
        EMPTY.locked = true;
    }

    public boolean locked;
    public int size;

    public PermissionList(int capacity) {
        super(capacity);
    }

    public void checkMutable() {
        if (locked) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public boolean add(String item) {
        checkMutable();
        size++;
        return super.add(item);
    }
}
