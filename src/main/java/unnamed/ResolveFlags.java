/*
 * Builds flags that limit intent resolution to activities that accept the default category.
 */
package unnamed;

import android.content.pm.PackageManager;

public final class ResolveFlags {
    public static PackageManager.ResolveInfoFlags defaultOnly() {
        return PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY);
    }
}
