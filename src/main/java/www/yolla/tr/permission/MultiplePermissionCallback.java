package www.yolla.tr.permission;

import java.util.List;

/**
 * Result of BaseActivity.requestPermissions. Both methods are called, granted first.
 */
public interface MultiplePermissionCallback {

    void onPermissionGranted(boolean allPermissionsGranted, List<Permission> grantedPermissions);

    void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> foreverDeniedPermissions);
}
