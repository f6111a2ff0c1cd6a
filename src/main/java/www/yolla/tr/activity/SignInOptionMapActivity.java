/*
 * Entry screen that shows a tappable SVG region map in a WebView, live counts of registered
 * loaders and providers, and buttons that store the chosen user type before opening sign-in or
 * registration. The page script reports taps through the WebAppInterface bridge: a first tap on a
 * region selects it and shows its name, and a second tap on the same region opens
 * GuestUserActivity. On creation it also asks for camera and storage permissions, may offer an
 * auto-start settings dialog on three specific manufacturers, and fetches the counts from the API.
 * The user_type_is_loader preference written here is what SignInActivity and the registration flow
 * read later.
 */
package www.yolla.tr.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.net.ConnectException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import www.yolla.tr.R;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.permission.MultiplePermissionCallback;
import www.yolla.tr.permission.Permission;
import www.yolla.tr.responseModel.GetTotalCountResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.Pref;

public class SignInOptionMapActivity extends BaseActivity implements View.OnClickListener {

    private WebView webMap;
    private TextView tvNoRegisteredLoader;
    private TextView tvNoRegisteredProvider;
    private TextView tvCountryName;
    private TextView btnLoaderRegistrationButton;
    private TextView btnProviderRegistrationButton;
    private TextView tvLoginButton;

    /**
     * Id of the last region tapped on the map; it starts at "-1" so a first tap on a region only
     * selects it instead of opening it.
     */
    String selectedId = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_option_map);

        initView();


        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals
        // PERMISSION_GRANTED only when all three checks pass; one denial gives -1, two give -2.
        int permissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                + ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            // Results are only logged; the screen carries on the same way whether the permissions
            // are granted or denied.
            requestPermissions(new Permission[]{Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE}, new MultiplePermissionCallback() {


                @Override
                public void onPermissionGranted(boolean permissionsGranted, List<Permission> permissions) {
                    Log.i("SD:", "Granted");
                }

                @Override
                public void onPermissionDenied(List<Permission> permissionsDenied, List<Permission> permissionsNotGranted) {
                    Log.i("SD:", "Not Granted");

                }

            });


        }

    }


    private void initView() {
        tvCountryName = findViewById(R.id.txt_sign_in_country_name);
        tvNoRegisteredLoader = findViewById(R.id.txt_sign_up_map_no_registered_loader);
        tvNoRegisteredProvider = findViewById(R.id.txt_sign_up_map_no_registered_provider);
        btnLoaderRegistrationButton = findViewById(R.id.btn_sign_up_map_loader_registration_button);
        btnProviderRegistrationButton = findViewById(R.id.btn_sign_up_map_provider_registration_button);
        tvLoginButton = findViewById(R.id.txt_map_login_button);
        webMap = findViewById(R.id.web_sign_in_option_map);
        // The auto_start preference is written by either button of the auto-start dialog, so once
        // it is true the dialog is skipped on later starts.
        is_autoStart = Pref.getValueboolean(activity,StringLabels.auto_start,false);

        if (!is_autoStart) { //If already autoStart enabled or denied then no need to show message for each time

            // Build.MANUFACTURER is compared by exact string, so only devices whose value matches
            // one of these lowercase names get the dialog.
            switch (Build.MANUFACTURER) {
                case "xiaomi":
                   showDialogAutoStart("xiaomi");
                    break;
                case "oppo":
                    showDialogAutoStart("oppo");
                    break;
                case "vivo":
                    showDialogAutoStart("vivo");
                    break;
            }

        }
        // The count request starts before the WebView is configured; its progress dialog stays up
        // until the request completes.
        callGetTotalCountApi();

        // JavaScript must be enabled both for the page script that calls the Android bridge and
        // for the callFromActivity call made after loading.
        webMap.getSettings().setJavaScriptEnabled(true);
        webMap.setBackgroundColor(getResources().getColor(R.color.colorMapBackground));
        webMap.getSettings().setDefaultTextEncodingName("utf-8");
        webMap.getSettings().setBuiltInZoomControls(true);
        webMap.getSettings().setDisplayZoomControls(false);
        webMap.setVerticalScrollBarEnabled(false);
        webMap.setHorizontalScrollBarEnabled(false);
        // Returning true only for ACTION_MOVE consumes drags, so the map cannot be panned by
        // dragging while taps and other events still reach the page.
        webMap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        webMap.setWebChromeClient(new WebChromeClient());
        // The bridge is exposed to page script under the name "Android", so the SVG's script calls
        // Android.regionActivity(id, name).
        webMap.addJavascriptInterface(new WebAppInterface(), "Android");
        webMap.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Once the page has loaded, its callFromActivity function is invoked with an empty
                // string; calling it earlier could run before the script exists.
                webMap.loadUrl("javascript:callFromActivity(\"\")");
            }
        });

        // The map is a local SVG asset, so it loads without a network connection.
        webMap.loadUrl("file:///android_asset/turkey.svg");
        // Every creation resets the stored type to loader, so a type chosen in an earlier visit
        // does not carry over until a button sets it again.
        Pref.setValueboolean(activity, StringLabels.user_type_is_loader, true);

        tvLoginButton.setOnClickListener(this);
        btnLoaderRegistrationButton.setOnClickListener(this);
        btnProviderRegistrationButton.setOnClickListener(this);
    }
    boolean is_autoStart = false;

    /**
     * Methods marked with JavascriptInterface are the only ones the page can call; they run off
     * the UI thread, which is why view updates are posted.
     */
    public class WebAppInterface {
        @JavascriptInterface
        public void regionActivity(String regionId, String regionName) {
            // Taps with an empty id or name neither select nor open a region, but the name is
            // still written to the label below, clearing it for an empty name.
            if (!regionName.isEmpty() && !regionId.isEmpty()) {
                // The comparison ignores case, so "tr-06" after "TR-06" still counts as a second
                // tap on the same region.
                if (regionId.equalsIgnoreCase(selectedId)) {
                    Intent intent = new Intent(activity, GuestUserActivity.class);
                    // The prefix is stripped before passing the id on, so "TR-06" is sent as "06";
                    // selectedId is left unchanged after opening.
                    intent.putExtra("id", regionId.replace("TR-", ""));
                    intent.putExtra("title", regionName);
                    startActivity(intent);
                } else {
                    selectedId = regionId;
                }
            }
            // JavaScript calls arrive on a background thread; views must be touched on the UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvCountryName.setText(regionName);
                }
            });
        }
    }

    /*Function is used to showAutoStart dialog on the basis of device manufacturer   */

    private void showDialogAutoStart(String brand) {

        // The dialog is built with the brand string passed in, and the positive button maps that
        // string to the matching vendor settings screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.auto_start_title);
        builder.setMessage(R.string.auto_start_details);
        builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // Each brand maps to one explicit component; an unmatched brand would leave the
                // intent with no component.
                switch (brand) {
                    case "xiaomi":
                        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        break;
                    case "oppo":
                        intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                        break;
                    case "vivo":
                        intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                        break;
                }
                // The intent is launched only if an activity resolves for it, and only then is
                // auto_start stored; if nothing resolves, nothing is saved and the dialog shows
                // again on the next start.
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() > 0) {
                    Pref.setValueboolean(activity,StringLabels.auto_start,true);
                    startActivity(intent);
                }

            }
        });
        builder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The answer is kept, so the dialog is not shown again on the next start.
                Pref.setValueboolean(activity,StringLabels.auto_start,true);
            }
        });
        builder.show();
    }


    /*==============   Onclick listener of this screen  ===============*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /*Click listener select loader  type user*/
            case R.id.btn_sign_up_map_loader_registration_button:
                // Storing the type before starting SignInActivity is what makes that screen label
                // itself as loader and send the loader user_type.
                Pref.setValueboolean(activity, StringLabels.user_type_is_loader, true);

                btnLoaderRegistrationButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_filled_back));
                btnLoaderRegistrationButton.setTextColor(getResources().getColor(R.color.colorWhite));

                // The other button is reset to a plain white background with dark text so only the
                // chosen type looks selected.
                btnProviderRegistrationButton.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                btnProviderRegistrationButton.setTextColor(getResources().getColor(R.color.colorDarkText));
                startActivity(new Intent(activity, SignInActivity.class));

                break;

            /*Click listener select provider type user*/
            case R.id.btn_sign_up_map_provider_registration_button:
                // Same flow as the loader button, with the flag set to false so SignInActivity
                // treats the user as a provider.
                Pref.setValueboolean(activity, StringLabels.user_type_is_loader, false);

                btnProviderRegistrationButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_filled_back));
                btnProviderRegistrationButton.setTextColor(getResources().getColor(R.color.colorWhite));

                btnLoaderRegistrationButton.setTextColor(getResources().getColor(R.color.colorDarkText));
                btnLoaderRegistrationButton.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                startActivity(new Intent(activity, SignInActivity.class));

                break;


            // Despite its id, this button opens a "register as" chooser rather than the sign-in
            // screen.
            case R.id.txt_map_login_button:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(Html.fromHtml("<b>" + getString(R.string.register_as) + "<b>"));

                // The negative button registers a loader and the positive button a provider; each
                // also stores the matching type flag.
                builder.setNegativeButton(getString(R.string.loader), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(activity, RegistrationLoaderActivity.class));
                        Pref.setValueboolean(activity, StringLabels.user_type_is_loader, true);
                    }
                });

                builder.setPositiveButton(getString(R.string.provider), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(activity, RegistrationProviderActivity.class));
                        Pref.setValueboolean(activity, StringLabels.user_type_is_loader, false);
                    }
                });

                builder.setNeutralButton(Html.fromHtml("<b>" + getString(R.string.cancel) + "<b>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

                break;
        }
    }

    /*=================== Get count of loader and provider through api ======================*/
    private void callGetTotalCountApi() {
        // Called from initView during onCreate, so the progress dialog covers the screen while the
        // counts load.
        progressDialog.show();

        ApiClient.getClient().getCountTotal().enqueue(new Callback<GetTotalCountResponseModel>() {
            @Override
            public void onResponse(Call<GetTotalCountResponseModel> call, Response<GetTotalCountResponseModel> response) {
                progressDialog.dismiss();
                // A non-2xx HTTP result shows the generic error; only a successful response has
                // its body status inspected.
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("200")) {
                        // A null loader count leaves the value at 0; a non-null value must be a
                        // decimal integer string for parseInt to succeed.
                        int loaderCnt = 0;
                        if (response.body().getData().getLoader_count() != null) {
                            loaderCnt = Integer.parseInt(response.body().getData().getLoader_count());
                        }
                        if (loaderCnt != 0) {
                            // The loader label counts up from 0 to the total over 2000 ms; with a
                            // count of 0 no animation runs and the label keeps its previous text.
                            ValueAnimator animator = ValueAnimator.ofInt(0, loaderCnt);
                            animator.setDuration(2000);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    // Each animation frame rewrites the label with a leading space
                                    // before the current value, e.g. " 0", " 57" and finally the
                                    // full total.
                                    tvNoRegisteredLoader.setText(" " + animation.getAnimatedValue().toString());
                                }
                            });
                            animator.start();
                        }
                        // The provider count is shown as received, with no parsing or animation.
                        tvNoRegisteredProvider.setText(response.body().getData().getProvider_count());
                    } else {
                        AlertUtils.showSimpleAlert(activity, response.body().getMessage());

                    }
                } else {
                    AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));

                }
            }

            @Override
            public void onFailure(Call<GetTotalCountResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                // A connection failure is recognised by the exception's class. Every other failure
                // shows the generic error.
                if (t instanceof ConnectException) {
                    AlertUtils.showSimpleAlert(activity, activity.getString(R.string.e_no_internet));
                } else {
                    AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Only defers to the superclass; nothing is refreshed on resume, so the counts stay as
        // loaded in onCreate.
        super.onResume();
    }
}
