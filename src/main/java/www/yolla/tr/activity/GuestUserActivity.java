/*
 * Shows guest-facing figures for one city: how many loaders and providers are registered there,
 * plus a map image, and a button that lets the guest choose a registration type. onCreate reads
 * the "id" and "title" extras and starts the count request before the views are bound. The
 * response arrives later through the Retrofit callback, by which time initView has assigned the
 * TextViews and the ImageView it writes to. Choosing Loader or Provider in the dialog writes the
 * user-type flag to Pref before opening the matching registration screen; screens such as
 * ForgetPasswordActivity and HomeActivity read that flag.
 */
package www.yolla.tr.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import www.yolla.tr.R;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.loadsvg.SvgSoftwareLayerSetter;
import www.yolla.tr.responseModel.TotalOfCityResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.Pref;

public class GuestUserActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack, ivMap;
    private TextView tvLoginButton, tvGuestProviderNos, tvGuestLoaderNos, tvCountryName, tvCityName;
    private ImageView webMap;
    /**
     * id is the city id as passed by the caller in "TR-" plus digits form, such as "TR-34"; title
     * is the city name shown in the header.
     */
    private String id, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_user);
        getIntentData();
        initView();
    }

    private void getIntentData() {
        // The request is started here, so it depends on the "id" extra being present in the
        // launching intent.
        if (getIntent() != null) {
            id = getIntent().getStringExtra("id");
            title = getIntent().getStringExtra("title");
            callTotalOfCityApi(id);
        }
    }

    private void initView() {
        ivBack = findViewById(R.id.img_map_toolbar_left_button);
        tvGuestProviderNos = findViewById(R.id.txt_guest_map_no_registered_provider);
        tvGuestLoaderNos = findViewById(R.id.txt_guest_map_no_registered_loader);
        tvLoginButton = findViewById(R.id.txt_city_map_login_button);
        tvCountryName = findViewById(R.id.txt_guest_country_name);
        tvCityName = findViewById(R.id.city_name);
        // The title extra goes straight into the header text.
        tvCityName.setText(title);
        webMap = findViewById(R.id.web_map_city_frag_option_map);

        ivBack.setOnClickListener(this);
        tvLoginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_map_toolbar_left_button:
                finish();
                break;
            case R.id.txt_city_map_login_button:
                // The dialog's Negative button registers a loader, Positive registers a provider,
                // and Neutral only dismisses.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.register_as));
                alert.setNegativeButton(getString(R.string.heading_loader), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clears the forgot-password flag and marks the user as a loader before
                        // registration, so the next screens read the chosen type from Pref.
                        Pref.setValueboolean(activity, StringLabels.click_on_forgot_password, false);
                        Pref.setValueboolean(activity, StringLabels.user_type_is_loader, true);
                        startActivity(new Intent(activity, RegistrationLoaderActivity.class));
                    }
                });
               alert.setPositiveButton(getString(R.string.heading_provider), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Pref.setValueboolean(activity, StringLabels.click_on_forgot_password, false);
                        // Same as the loader branch, but it stores false, which HomeActivity and
                        // ForgetPasswordActivity treat as the provider type.
                        Pref.setValueboolean(activity, StringLabels.user_type_is_loader, false);
                        startActivity(new Intent(activity, RegistrationProviderActivity.class));
                    }
                });
                alert.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
                break;
        }
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(AppCompatActivity c) {
            mContext = c;
        }

        // @JavascriptInterface makes the method callable from JavaScript
        @JavascriptInterface
        public void regionActivity(String str, String str1) {
        }
    }

    private void callTotalOfCityApi(String id) {
        progressDialog.show();
        // Strips the "TR-" prefix and parses the rest as an int, so the id must be that prefix
        // followed by digits. For example, "TR-06" becomes 6 and is sent as "6", dropping the
        // leading zero.
        int city_id = Integer.parseInt(id.replace("TR-", ""));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("city_id", String.valueOf(city_id));
        // The parsed id is posted as the single "city_id" parameter; the dialog stays up until a
        // callback dismisses it.
        ApiClient.getClient().totalLoaderProviderCity(params)
                .enqueue(new Callback<TotalOfCityResponseModel>() {
                    @Override
                    public void onResponse(Call<TotalOfCityResponseModel> call, Response<TotalOfCityResponseModel> response) {
                        progressDialog.dismiss();
                        if (response.isSuccessful()) {
                            // Only a body status of "200" updates the screen; any other body
                            // status leaves the counts and map unchanged and shows no alert.
                            if (response.body().getStatus().equals("200")) {
                                // The loader count is shown with one leading space; the provider
                                // count is set as the response returns it.
                                String loader_count = " " + response.body().getTotal_loader_provider_city().getLoader_count();
                                tvGuestLoaderNos.setText(loader_count);
                                tvGuestProviderNos.setText(response.body().getTotal_loader_provider_city().getProvider_count());

                                // Glide loads the image URL from the response as a PictureDrawable
                                // into webMap, with an SvgSoftwareLayerSetter listener attached.
                                // Any exception thrown while building this request is printed, and
                                // the map stays empty while the counts are kept.
                                try {
                                    Glide.with(GuestUserActivity.this)
                                            .as(PictureDrawable.class)
                                            .listener(new SvgSoftwareLayerSetter())
                                            .load(Uri.parse(response.body().getImage()))
                                            .into(webMap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // A non-2xx reply shows the HTTP reason phrase instead of a server
                            // message.
                            AlertUtils.showSimpleAlert(activity, response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<TotalOfCityResponseModel> call, Throwable t) {
                        // Network or conversion failures dismiss the dialog and show a generic
                        // error; the counts stay unset.
                        progressDialog.dismiss();
                        AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
                    }
                });
    }
}
