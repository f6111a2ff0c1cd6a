/*
 * Runs the OTP step of both registration and password reset. It shows the number the code was sent
 * to, fills the pin view from incoming SMS and sends the entered code to the server. A verified
 * code either opens the password change screen or starts a sign-up request built from values saved
 * earlier in Pref; for providers, an ad placement request follows. Each request runs
 * asynchronously through Retrofit, shows progressDialog before the call and dismisses it in both
 * callbacks. The callbacks share the user_id field: the verify response writes it and the ad
 * request reads it, so the ad request depends on verification having finished first.
 */
package www.yolla.tr.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import www.yolla.tr.OTPView.Pinview;
import www.yolla.tr.R;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.receiver.SmsListener;
import www.yolla.tr.receiver.SmsReceiver;
import www.yolla.tr.responseModel.PlaceAdResponseModel;
import www.yolla.tr.responseModel.RegistrationResponseModel;
import www.yolla.tr.responseModel.ResendOTPResponseModel;
import www.yolla.tr.responseModel.SelectedTruckModel;
import www.yolla.tr.responseModel.VerifyUserResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.Pref;

public class VerifyUserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Matches one to six digits in a row; a longer digit run is split into several matches, so
     * 12345678 yields 123456 and then 78.
     */
    public static final String OTP_REGEX = "[0-9]{1,6}";
    private TextView tvResend, tvUserType, tvSentTo;
    private Pinview pinview;
    private Button btnNext;
    /**
     * Empty until a sign-up verification succeeds; written from the verify response and later sent
     * by callPlaceAdAPI, while the sign-up request reads its own user_id from Pref.
     */
    private String user_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_user);
        findviewbyToolbar(getString(R.string.register_as));
        initView();

        // Each digit run found in a received SMS is written into the pin view in turn, so the last
        // match wins: for the text code 4821 valid 10 min the pin ends as 10, not 4821.
        SmsReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                Matcher matcher = Pattern.compile(OTP_REGEX).matcher(messageText);
                while (matcher.find()) {
                    pinview.setValue(matcher.group());
                }
            }
        });
    }


    private void initView() {
        pinview = findViewById(R.id.pinview);
        btnNext = findViewById(R.id.btn_register_otp_next);
        tvResend = findViewById(R.id.txt_register_otp_login);
        tvUserType = findViewById(R.id.txt_register_otp_user_type);
        tvSentTo = findViewById(R.id.txt_register_otp_sent_to);
        // With no stored flag the label falls back to loader.
        if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true)) {
            tvUserType.setText(getResources().getString(R.string.loader));
        } else {
            tvUserType.setText(getResources().getString(R.string.provider));
        }

        // Completing the pin starts verification directly, without the empty check that the Next
        // button applies through isValid.
        pinview.setPinViewEventListener(new Pinview.PinViewEventListener() {
            @Override
            public void onDataEntered(Pinview pinview, boolean fromUser) {
                callVerifyOTPAPI();
            }
        });

        setData();
        tvResend.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    private void setData() {
        // Shows 0 when no phone number was saved.
        String ph_no = Pref.getValue(activity, StringLabels.ph_no, "0");
        tvSentTo.setText(ph_no);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_register_otp_next:
                // The Next button verifies only after isValid accepts the pin; the resend label
                // below needs no check because it sends no pin.
                if (isValid()) {
                    callVerifyOTPAPI();
                }
                break;

            case R.id.txt_register_otp_login:
                callResendOTPAPI();
                break;
        }
    }

    /**
     * Rejects only an empty pin; a partly filled code is still sent, and the server decides
     * whether it is valid.
     */
    private boolean isValid() {
        if (pinview.getValue().isEmpty()) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_otp));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sends the stored uid with the current pin. The status is compared as the string 200; any
     * other status shows the server's message, and an HTTP error or network failure shows the
     * generic response error.
     */
    private void callVerifyOTPAPI() {
        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", Pref.getValue(activity, StringLabels.user_id, ""));
        map.put("otp", pinview.getValue());

        ApiClient.getClient().verifyuser(map).enqueue(new Callback<VerifyUserResponseModel>() {
            @Override
            public void onResponse(Call<VerifyUserResponseModel> call, Response<VerifyUserResponseModel> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("200")) {
                        // The forgot-password flag picks the branch: a reset goes to the password
                        // change screen and skips sign-up entirely.
                        if (Pref.getValueboolean(activity, StringLabels.click_on_forgot_password, false)) {
                            startActivity(new Intent(activity, ChangePasswordActivity.class));
                        } else {
                            // Stored before callSignUpAPI runs, because a provider sign-up later
                            // passes this id on to callPlaceAdAPI.
                            user_id = response.body().getData().getUser_id();
                            //signup API
                            callSignUpAPI();
                        }
                    } else {
                        AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                    }
                } else {
                    AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
                }
            }

            @Override
            public void onFailure(Call<VerifyUserResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
            }
        });

    }

    private void callResendOTPAPI() {
        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        // A reset has no stored uid to send, so it identifies the user by the country code and
        // mobile number passed in the intent extras instead.
        if (Pref.getValueboolean(activity, StringLabels.click_on_forgot_password, false)) {
            map.put("country_code", getIntent().getStringExtra("country_code"));
            map.put("mobile_register", getIntent().getStringExtra("mobile_register"));
        } else {
            map.put("uid", Pref.getValue(activity, StringLabels.user_id, ""));
        }

        ApiClient.getClient().resendOtp(map).enqueue(new Callback<ResendOTPResponseModel>() {
            @Override
            public void onResponse(Call<ResendOTPResponseModel> call, Response<ResendOTPResponseModel> response) {
                progressDialog.dismiss();
                // One guard covers both failures: an HTTP error shows the generic message, while
                // an HTTP success with a non-200 status shows the server's message.
                if (!response.isSuccessful() || !response.body().getStatus().equals("200")) {
                    AlertUtils.showSimpleAlert(activity, response.isSuccessful() ? response.body().getMessage() : getString(R.string.response_error));
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(getString(R.string.success_title));
                builder.setMessage(getString(R.string.send_otp));
                // A null listener leaves the OK button to only dismiss the dialog.
                builder.setPositiveButton(getString(R.string.ok), null);
                builder.create().show();
            }

            @Override
            public void onFailure(Call<ResendOTPResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
            }
        });
    }

    /**
     * Builds the sign-up body from values that earlier screens saved in Pref, choosing the field
     * set by user type and loader type, then adds plan, receipt and device fields common to every
     * case.
     */
    private void callSignUpAPI() {
        progressDialog.show();
        HashMap<String, Object> params = new HashMap<>();

        // With no stored flag this reads as not a loader, so the provider field set is sent.
        if (!Pref.getValueboolean(activity, StringLabels.user_type_is_loader, false)) {
            params.put("user_type", StringLabels.user_type_provider);
            params.put("firm_name", Pref.getValue(activity, "firmName", ""));
            params.put("contact_no", Pref.getValue(activity, "firmContactNo", ""));
            params.put("country_code", Pref.getValue(activity, "firmCountryCode", ""));
            // Both password fields come from getMemoryValue, unlike the other fields, which are
            // read with getValue.
            params.put("password", Pref.getMemoryValue("firmPassword", ""));
            params.put("confirm_password", Pref.getMemoryValue("firmConfirmPassword", ""));
            params.put("username", Pref.getValue(activity, "firmUserName", ""));
            params.put("address", Pref.getValue(activity, "firmAddress", ""));
            params.put("no_of_commerce_reg", Pref.getValue(activity, "firmNoofComReg", ""));
            params.put("first_name", Pref.getValue(activity, "firmFirstName", ""));
            params.put("last_name", Pref.getValue(activity, "firmLastName", ""));
            params.put("city", Pref.getValue(activity, "firmCity", ""));
        } else {
            // A loader whose loader_type is neither the firm value nor the person value gets no
            // user_type or profile fields here, only the common fields added after this block.
            if (Pref.getValue(activity, "loader_type", "").equals(StringLabels.user_loader_type_firm)) {
                params.put("user_type", StringLabels.user_type_loader);
                params.put("loader_type", StringLabels.user_loader_type_firm);
                params.put("firm_name", Pref.getValue(activity, "firmName", ""));
                params.put("first_name", Pref.getValue(activity, "firmFirstName", ""));
                params.put("last_name", Pref.getValue(activity, "firmLastName", ""));
                params.put("contact_no", Pref.getValue(activity, "firmContactNo", ""));
                params.put("country_code", Pref.getValue(activity, "firmCountryCode", ""));
                params.put("password", Pref.getMemoryValue("firmPassword", ""));
                params.put("confirm_password", Pref.getMemoryValue("firmConfirmPassword", ""));
                params.put("username", Pref.getValue(activity, "firmUserName", ""));
                params.put("address", Pref.getValue(activity, "firmAddress", ""));
                params.put("no_of_commerce_reg", Pref.getValue(activity, "firmNoofComReg", ""));
                params.put("no_of_trucks", Pref.getValue(activity, "noOfTrucks", ""));
                params.put("city", Pref.getValue(activity, "firmCity", ""));
                String dataString = Pref.getValue(activity, "truck_ids", "");
                Type listType = new TypeToken<List<SelectedTruckModel>>() {
                }.getType();
                ArrayList<SelectedTruckModel> truckList = new Gson().fromJson(dataString, listType);
                try {
                    // truck_ids is saved as a JSON string and is put as a JSONArray object rather
                    // than as that raw string; if it fails to parse, the key is left out and the
                    // request still goes ahead.
                    params.put("truck_ids", new JSONArray(dataString));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (Pref.getValue(activity, "loader_type", "").equals(StringLabels.user_loader_type_person)) {
                params.put("user_type", StringLabels.user_type_loader);
                params.put("loader_type", StringLabels.user_loader_type_person);
                params.put("first_name", Pref.getValue(activity, "personFirstName", ""));
                params.put("last_name", Pref.getValue(activity, "personLastName", ""));
                params.put("password", Pref.getMemoryValue("personPassword", ""));
                params.put("confirm_password", Pref.getMemoryValue("personConfirmPassword", ""));
                params.put("username", Pref.getValue(activity, "personUserName", ""));
                params.put("address", Pref.getValue(activity, "personAddress", ""));
                // The key name is spelled differently from the preference key it reads, so each
                // must stay as it is to keep matching the server and the stored value.
                params.put("truck_immarticulation", Pref.getValue(activity, "personTruckImmatriculation", ""));
                params.put("contact_no", Pref.getValue(activity, "personContact", ""));
                params.put("no_of_trucks", Pref.getValue(activity, "noOfTrucks", ""));
                params.put("city", Pref.getValue(activity, "personCity", ""));
                String dataString = Pref.getValue(activity, "truck_ids", "");
                Type listType = new TypeToken<List<SelectedTruckModel>>() {
                }.getType();
                ArrayList<SelectedTruckModel> truckList = new Gson().fromJson(dataString, listType);
                try {
                    params.put("truck_ids", new JSONArray(dataString));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The plan fields fall back to fixed defaults (id 1, name test, price 10, symbol $) when
        // nothing was stored.
        params.put("plan_id", Pref.getValue(activity, "plan_id", "1"));
        params.put("plan_name", Pref.getValue(activity, "plan_name", "test"));
        params.put("plan_price", Pref.getValue(activity, "plan_price", "10"));
        params.put("currency_symbol", Pref.getValue(activity, "currency_symbol", "$"));
        params.put("receipt_data", Pref.getValue(activity, "receipt_data", ""));
        params.put("user_id", Pref.getValue(activity, StringLabels.user_id, ""));
        params.put("device_token", Pref.getValue(activity, StringLabels.device_token, ""));
        // Device type falls back to the Android label when none was stored.
        params.put("device_type", Pref.getValue(activity, StringLabels.device_type, StringLabels.device_type_android));

        ApiClient.getClient().signup(params).enqueue(new Callback<RegistrationResponseModel>() {
            @Override
            public void onResponse(Call<RegistrationResponseModel> call, Response<RegistrationResponseModel> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("200")) {
                        // Loaders finish here: sign-in opens, and finishAffinity closes this
                        // activity together with the ones below it in the task, so Back cannot
                        // return to registration. With no stored flag this check treats the user
                        // as a provider.
                        if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, false)) {
                            if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true)) {
                                startActivity(new Intent(activity, SignInActivity.class));
                            } else {
                                startActivity(new Intent(activity, SignInActivity.class));
                            }
                            finishAffinity();
                        } else {
                            // Providers go on to place an ad with the load details saved before
                            // registration; sign-in opens only after that request succeeds.
                            callPlaceAdAPI();
                        }
                    } else {
                        AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                    }
                } else {
                    AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
                }
            }

            @Override
            public void onFailure(Call<RegistrationResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
            }
        });
    }

    private void callPlaceAdAPI() {
        progressDialog.show();
        // The map is untyped because it is sent as is, and every value put into it is a String.
        HashMap params = new HashMap();
        // Uses the id returned by verification rather than the one kept in Pref.
        params.put("user_id", user_id);
        // Always marked as a provider, since only providers reach this request.
        params.put("user_type", StringLabels.user_type_provider);
        params.put("to_date_of_loading", Pref.getValue(activity, "to_date_of_loading", ""));
        params.put("from_date_of_loading", Pref.getValue(activity, "from_date_of_loading", ""));
        params.put("place_of_loading", Pref.getValue(activity, "place_of_loading", ""));
        params.put("place_of_delivery", Pref.getValue(activity, "place_of_delivery", ""));
        params.put("weight", Pref.getValue(activity, "weight", ""));
        params.put("weight_type", Pref.getValue(activity, "weight_type", ""));
        params.put("truck", Pref.getValue(activity, "truck", ""));
        params.put("details", Pref.getValue(activity, "details", ""));
        // The city ids are read from the load_city and destination_city keys and sent under
        // from_city_id and to_city_id.
        params.put("from_city_id", Pref.getValue(activity, "load_city", ""));
        params.put("to_city_id", Pref.getValue(activity, "destination_city", ""));

        // The token saved under user_token is sent with a Bearer prefix.
        ApiClient.getClient().placeAd(params, "Bearer " + Pref.getValue(activity, StringLabels.user_token, "")).enqueue(new Callback<PlaceAdResponseModel>() {
            @Override
            public void onResponse(Call<PlaceAdResponseModel> call, Response<PlaceAdResponseModel> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // As in the other callbacks, an HTTP success is not enough: the body status
                    // must also be 200 before sign-in opens.
                    if (response.body().getStatus().equals("200")) {
                        if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true)) {
                            startActivity(new Intent(activity, SignInActivity.class));
                        } else {
                            startActivity(new Intent(activity, SignInActivity.class));
                        }
                        finishAffinity();
                    } else if (response.body().getStatus().equals("401")) {
                        // A body status of 401 shows a logged-out alert; tapping it clears every
                        // stored preference and restarts at SignInOptionMapActivity with the task
                        // cleared.
                        AlertUtils.showSimpleAlert(activity, getString(R.string.error_logged_out), getString(R.string.error_invalid_token), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Pref.setClear(activity);
                                startActivity(new Intent(activity, SignInOptionMapActivity.class));
                                finishAffinity();
                            }
                        });
                    } else {
                        // Any other status shows the server's message and leaves the user on this
                        // screen, where the account already exists but no ad was placed.
                        AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                    }
                } else {
                    AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
                }
            }

            @Override
            public void onFailure(Call<PlaceAdResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
            }
        });
    }
}
