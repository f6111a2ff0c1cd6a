/*
 * Static helpers: an API-level check for runtime permissions, and a grant check that passes the
 * Permission's manifest name to ContextCompat.
 */
package www.yolla.tr.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * Runtime permission requests exist from Android 6.0 (API 23) on.
     */
    public static boolean isMarshmallowOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isGranted(Context context, Permission permission) {
        // toString gives the manifest permission string; any result but GRANTED gives false.
        return ContextCompat.checkSelfPermission(context, permission.toString()) == PackageManager.PERMISSION_GRANTED;
    }
}
