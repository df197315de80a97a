/*
 * Treats the device as a TV when the current UI mode is television or when the leanback feature is
 * present, so a TV in another UI mode still counts.
 */
package com.valsatix.downloader;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public final class NativeEnvironment {
    public static boolean isTv(Context context) {
        UiModeManager uiModeManager = context.getSystemService(UiModeManager.class);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
            || context.getPackageManager().hasSystemFeature("android.software.leanback");
    }
}
