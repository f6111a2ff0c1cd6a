/*
 * Base for the app's activities, giving them shared window styling, a default font, a progress
 * dialog, a toolbar helper, an alert on an "INTERNET_LOST" broadcast, and a callback wrapper
 * around runtime permission requests. onCreate must run before subclasses use activity,
 * progressDialog or the helper objects, because they are created there. Permission requests put
 * permission names into a shared list, and the system result passes through
 * onRequestPermissionsResult into onPermissionsResult. That method sorts each result into granted,
 * denied and forever-denied lists, notifies the stored single or multiple callback, and then
 * clears the request list.
 */
package www.yolla.tr.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import www.yolla.tr.R;
import www.yolla.tr.permission.MultiplePermissionCallback;
import www.yolla.tr.permission.Permission;
import www.yolla.tr.permission.PermissionActivity;
import www.yolla.tr.permission.PermissionUtils;
import www.yolla.tr.permission.SinglePermissionCallback;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.ImageSelectUtils;

public class BaseActivity extends AppCompatActivity
{
    /**
     * Points to this activity once onCreate has run. It stays null before that, so subclasses must
     * call super.onCreate first.
     */
    public AppCompatActivity activity;
    public ImageSelectUtils imageSelectUtils;
    public PermissionActivity permissionActivity;
    /**
     * One dialog per activity, reused across calls. Callers show and dismiss it themselves.
     */
    public ProgressDialog progressDialog;
    private static final int PERMISSION_REQUEST_CODE = 20;
    /**
     * Permission names for the pending request. It is cleared only in onPermissionsResult, so
     * names from a request that never gets a result stay in the list and are sent again with the
     * next request.
     */
    private List<String> permissionsToRequest = new ArrayList<>();
    private List<Permission> grantedPermissions = new ArrayList<>();
    private List<Permission> deniedPermissions = new ArrayList<>();
    /**
     * Denied permissions for which the system no longer shows a rationale. Each of these is also
     * added to deniedPermissions.
     */
    private List<Permission> foreverDeniedPermissions = new ArrayList<>();
    private SinglePermissionCallback singlePermissionCallback;
    private MultiplePermissionCallback multiplePermissionCallback;

    /**
     * Shows an alert whenever an "INTERNET_LOST" broadcast arrives while this activity is
     * registered, that is, between onCreate and onDestroy.
     */
    BroadcastReceiver broadcastReceiver=new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            AlertUtils.showSimpleAlert(activity,getString(R.string.Internet_stop_working));
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From KitKat on, content is laid out behind the status bar. From Lollipop on, both system
        // bars are transparent and the window background drawable shows through them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();

                Drawable background = getResources().getDrawable(R.drawable.actionbar_back_ground);

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(getResources().getColor(R.color.transparent));
                window.setNavigationBarColor(getResources().getColor(R.color.transparent));
                window.setBackgroundDrawable(background);
            }
        }

        activity = BaseActivity.this;

        // ViewPump configuration is process-wide and is set again on every activity creation.
        // Together with the wrapped context in attachBaseContext, it makes inflated text views use
        // the Poppins default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("Poppins-Regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        imageSelectUtils = new ImageSelectUtils(this);
        permissionActivity = new PermissionActivity(this);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.please_wait));

        // Paired with unregisterReceiver in onDestroy. Both run once per instance.
        registerReceiver(broadcastReceiver,new IntentFilter("INTERNET_LOST"));
    }

    /**
     * Requires the layout to contain the toolbar title and left-button views. The left button
     * finishes the activity.
     */
    protected void findviewbyToolbar(String string)
    {
        ((TextView)findViewById(R.id.txt_toolbar_name)).setText(string);
        findViewById(R.id.img_toolbar_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * Wraps the base context so view inflation passes through ViewPump's interceptors, including
     * the font one.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Tells onPermissionsResult which stored callback to notify for the pending request.
     */
    private boolean isMultiplePermissionRequested = false;

    /**
     * This method is for requesting multiple run-time permissions.
     *
     * @param permissions The array of permissions to request.
     */
    public void requestPermissions(Permission[] permissions, MultiplePermissionCallback multiplePermissionCallback)
    {
        // Below Marshmallow nothing is requested and no callback is invoked.
        if (PermissionUtils.isMarshmallowOrHigher())
        {
            isMultiplePermissionRequested = true;
            this.multiplePermissionCallback = multiplePermissionCallback;
            for (Permission permission : permissions)
            {
                if (!PermissionUtils.isGranted(activity, permission))
                {
                    permissionsToRequest.add(permission.toString());
                }
            }
            // If every permission is already granted, no request is made and
            // multiplePermissionCallback is not called.
            if (!permissionsToRequest.isEmpty())
            {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * This method is for requesting single run-time permission.
     *
     * @param permission The permission to request.
     */
    public void requestPermission(Permission permission, SinglePermissionCallback singlePermissionCallback)
    {
        if (PermissionUtils.isMarshmallowOrHigher())
        {
            isMultiplePermissionRequested = false;
            this.singlePermissionCallback = singlePermissionCallback;
            // Added without checking whether it is already granted, so the system dialog or an
            // immediate result always follows.
            permissionsToRequest.add(permission.toString());
            if (!permissionsToRequest.isEmpty())
            {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * This method will be called when an permission is requested in marshmallow or higher.
     * We need to override {@link #onRequestPermissionsResult(int, String[], int[])} of activity or fragment in which
     * we have requested permission. And call this method from there supplying the three arguments received in
     * {@link #onRequestPermissionsResult(int, String[], int[])}
     *
     * @param requestCode  {@link #PERMISSION_REQUEST_CODE}
     * @param permissions  {@link String}
     * @param grantResults {@link int}
     */
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Results with any other request code are ignored, leaving the lists and callbacks
        // untouched.
        if (requestCode == PERMISSION_REQUEST_CODE)
        {
            grantedPermissions.clear();
            deniedPermissions.clear();
            foreverDeniedPermissions.clear();
            boolean rationale = false;
            for (int i = 0; i < grantResults.length; i++)
            {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                {
                    if (permissionsToRequest.contains(permissions[i]))
                        grantedPermissions.add(Permission.stringToPermission(permissions[i]));
                }
                else
                {
                    if (PermissionUtils.isMarshmallowOrHigher())
                    {
                        // After a denial, a false rationale means the system will not ask again.
                        // Such a permission is counted as forever denied.
                        rationale = shouldShowRequestPermissionRationale(permissions[i]);
                    }
                    if (permissionsToRequest.contains(permissions[i]))
                    {
                        if (!rationale)
                        {
                            foreverDeniedPermissions.add(Permission.stringToPermission(permissions[i]));
                        }
                        deniedPermissions.add(Permission.stringToPermission(permissions[i]));
                    }
                }
            }
            // Granted means no requested permission was denied. Results for names not in
            // permissionsToRequest are skipped.
            boolean allPermissionsGranted = deniedPermissions.isEmpty();
            if (isMultiplePermissionRequested)
            {
                // The multiple callback always gets both calls, granted first, then denied.
                multiplePermissionCallback.onPermissionGranted(allPermissionsGranted, grantedPermissions);
                multiplePermissionCallback.onPermissionDenied(deniedPermissions, foreverDeniedPermissions);
            }
            else
            {
                if (PermissionUtils.isMarshmallowOrHigher())
                {
                    // Rationale is taken from the first requested permission. If it was granted,
                    // it is forced to true, so the second argument is true only for a denial
                    // without a rationale. For example, a "don't ask again" denial produces
                    // onPermissionResult(false, true).
                    rationale = shouldShowRequestPermissionRationale(permissionsToRequest.get(0));
                }
                if (allPermissionsGranted)
                {
                    rationale = true;
                }
                singlePermissionCallback.onPermissionResult(allPermissionsGranted, !rationale);
            }
            // Resets the request list so the next request starts empty.
            permissionsToRequest.clear();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded here, so a subclass gets its permission callbacks without
        // extra wiring, as long as any override it has calls super.
        onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }
}
