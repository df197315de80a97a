/*
 * Small wrappers: a permission check for this process's own pid and uid, and an equality test that
 * treats two nulls as equal.
 */
package unnamed;

import android.content.Context;
import android.os.Process;

import java.util.Objects;

public final class CompatUtils {
    // 0 when this process holds the permission, -1 when not.
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
