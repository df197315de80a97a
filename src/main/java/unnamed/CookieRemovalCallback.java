/*
 * Runs once the cookie manager reports a removal: it flushes so the removal persists, then runs
 * the logout callback whether or not anything was removed.
 */
package unnamed;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

public final class CookieRemovalCallback implements ValueCallback<Boolean> {
    private final CookieManager cookieManager;
    private final LogoutCallback callback;

    public CookieRemovalCallback(CookieManager cookieManager, LogoutCallback callback) {
        this.cookieManager = cookieManager;
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(Boolean removed) {
        cookieManager.flush();
        callback.run();
    }
}
