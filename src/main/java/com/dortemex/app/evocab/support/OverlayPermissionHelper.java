/*
 * Checks and requests the draw-over-other-apps permission, which is a user-granted setting only
 * from Android M onward.
 */
package com.dortemex.app.evocab.support;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class OverlayPermissionHelper {

    private Context context;

    public OverlayPermissionHelper(Context context) {
        this.context = context;
    }

    private boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public Intent buildOverlayPermissionIntent() {
        // Below M there is no settings screen to open, so callers get null and must check for it.
        if (isRuntimePermissionSupported()) {
            return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean canDrawOverlays() {
        if (isRuntimePermissionSupported()) {
            return Settings.canDrawOverlays(context);
        }
        // Before M the permission is granted at install time, so it counts as held.
        return true;
    }

}
