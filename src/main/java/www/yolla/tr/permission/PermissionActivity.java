package www.yolla.tr.permission;

import android.app.Activity;

/**
 * Holds the activity that permission requests are made for. BaseActivity makes the requests
 * itself and keeps one of these per screen.
 */
public class PermissionActivity {

    private final Activity activity;

    public PermissionActivity(Activity activity) {
        this.activity = activity;
    }
}
