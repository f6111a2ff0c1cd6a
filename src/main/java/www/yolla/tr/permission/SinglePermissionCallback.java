/*
 * One-method callback that reports a single permission's outcome as two flags.
 */
package www.yolla.tr.permission;

/**
 * Result of BaseActivity.requestPermission.
 */
public interface SinglePermissionCallback {

    void onPermissionResult(boolean permissionGranted, boolean isPermissionDeniedForever);
}
