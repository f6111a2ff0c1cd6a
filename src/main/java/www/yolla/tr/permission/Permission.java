package www.yolla.tr.permission;

import android.Manifest;

/**
 * The runtime permissions the app asks for. toString() gives the manifest permission name.
 */
public enum Permission {

    CAMERA(Manifest.permission.CAMERA),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    CALL_PHONE(Manifest.permission.CALL_PHONE);

    private final String permission;

    Permission(String permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        return permission;
    }

    /**
     * Returns the entry for a manifest permission name, or null when the app has none for it.
     */
    public static Permission stringToPermission(String permission) {
        for (Permission value : values()) {
            if (value.permission.equals(permission)) {
                return value;
            }
        }
        return null;
    }
}
