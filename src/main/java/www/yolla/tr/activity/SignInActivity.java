/*
 * Signs a user in as either a loader or a provider, using the boolean preference
 * user_type_is_loader (treated as true when never written) to pick the label, the registration
 * screen and the user_type sent to the server. Both the sign-in button and the keyboard's Done
 * action on the password field read the two fields, run them through isValid and, only if that
 * passes, call callSignInApi. A successful login copies the returned user and plan details into
 * Pref, marks the session as signed in and replaces the whole task with HomeActivity.
 */
package www.yolla.tr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import www.yolla.tr.R;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.responseModel.LoginResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.Pref;

public class SignInActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText etUserName;
    private EditText etPass;
    private TextView tvForgotPass;
    private TextView tvSignIn;
    private TextView tvSignUp;
    private TextView tvUserType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        findviewbyToolbar(getString(R.string.head_sign_up_loader_login));
        initView();
    }

    private void initView() {
        // The shared toolbar's left image is reused as a back icon and made visible, since it is
        // not shown by default on this screen.
        ImageView imgToolbarLeftButton = findViewById(R.id.img_toolbar_left_button);
        imgToolbarLeftButton.setImageResource(R.mipmap.ic_back);
        imgToolbarLeftButton.setVisibility(View.VISIBLE);

        tvUserType =findViewById(R.id.txt_sign_in_user_type);
        etUserName = findViewById(R.id.edt_sign_in_username);
        etPass = findViewById(R.id.edt_sign_in_password);
        tvForgotPass = findViewById(R.id.txt_sign_in_forgot_pass);
        tvSignIn = findViewById(R.id.btn_sign_in_sign_in);
        tvSignUp = findViewById(R.id.txt_sign_in_sign_up);

        // The default of true means a user who never chose a type is shown as a loader, matching
        // the default used in onClick and callSignInApi.
        if (Pref.getValueboolean(activity,StringLabels.user_type_is_loader,true)){
            tvUserType.setText(getResources().getString(R.string.loader));
        }else {
            tvUserType.setText(getResources().getString(R.string.provider));
        }

        // Only the password field gets the editor listener, so pressing Done there submits the
        // form while the username field keeps its default behaviour.
        etPass.setOnEditorActionListener(this);
        tvForgotPass.setOnClickListener(this);
        tvSignIn.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txt_sign_in_forgot_pass:
                // The flag is stored before the phone-number screen is opened, so it is already
                // set when that screen starts.
                Pref.setValueboolean(activity, StringLabels.click_on_forgot_password, true);
                startActivity(new Intent(activity, PhoneNumberActivity.class));
                break;
            case R.id.btn_sign_in_sign_in:
                // The text is sent untrimmed, so leading or trailing spaces in the username are
                // part of the request.
                String strUserName = etUserName.getText().toString();
                String strPass = etPass.getText().toString();

                if (isValid(strUserName, strPass)) {
                    callSignInApi(strUserName, strPass);
                }
                break;
            case R.id.txt_sign_in_sign_up:
                // Sign-up goes to the registration screen matching the stored user type, with
                // loader as the default.
                if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true)) {
                    startActivity(new Intent(activity, RegistrationLoaderActivity.class));
                } else {
                    startActivity(new Intent(activity, RegistrationProviderActivity.class));
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other action id skips validation; both paths return false, so the action is not
        // marked as consumed.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String strUserName = etUserName.getText().toString();
            String strPass = etPass.getText().toString();

            if (isValid(strUserName, strPass)) {
                callSignInApi(strUserName, strPass);
            }
            return false;
        }
        return false;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one alert is shown per
     * attempt and the method returns true only when every check passes.
     */
    private boolean isValid(String username, String pass) {
        if (TextUtils.isEmpty(username)) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_username));
            return false;
        } else if (TextUtils.isEmpty(pass)) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_pass));
            return false;
        } else if (pass.length() < 8) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_length_pass));
            return false;
        } else if (pass.contains(" ")) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_ws_in_pass));
            return false;
        }
        return true;
    }

    private void callSignInApi(String strUserName, String strPass) {
        // The progress dialog opened here is dismissed on every callback path: empty body, status
        // 200, other status and failure.
        progressDialog.show();
        HashMap<String, String> requestMap = new HashMap<>();
        // The server's user_type comes from the same stored flag, so the type chosen on the
        // previous screen decides which kind of account is looked up.
        requestMap.put("user_type", Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true)
                ? StringLabels.user_type_loader : StringLabels.user_type_provider);
        requestMap.put("username", strUserName);
        requestMap.put("password", strPass);
        // A missing device token is sent as an empty string; a missing device type falls back to
        // the Android label.
        requestMap.put("device_token",Pref.getValue(activity,StringLabels.device_token,""));
        requestMap.put("device_type",Pref.getValue(activity,StringLabels.device_type,StringLabels.device_type_android));

        ApiClient.getClient().login(requestMap).enqueue(new Callback<LoginResponseModel>() {
            @Override
            public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {
                progressDialog.dismiss();
                // Error responses (non-2xx) have no parsed body
                if (response.body() == null) {
                    AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
                    return;
                }
                // Status is compared as the string "200" from the body, not the HTTP code, so a
                // 2xx response with any other status shows the server's message instead.
                if (response.body().getStatus().equals("200")) {

                    LoginResponseModel.DataBean dataBean = response.body().getData();
                    LoginResponseModel.DataBean.UserDetailBean userDetail = dataBean.getUserDetail();

                    // Each user detail overwrites the value stored under its key, so the previous
                    // account's data is replaced field by field.
                    Pref.setValue(activity,StringLabels.user_id,userDetail.getUser_id());
                    Pref.setValue(activity,StringLabels.user_type,userDetail.getUser_type());
                    Pref.setValue(activity,StringLabels.loader_type,userDetail.getLoader_type());
                    Pref.setValue(activity,StringLabels.firm_name,userDetail.getFirm_name());
                    Pref.setValue(activity,StringLabels.address,userDetail.getAddress());
                    Pref.setValue(activity,StringLabels.no_of_commerce_reg,userDetail.getNo_of_commerce_reg());
                    Pref.setValue(activity,StringLabels.contact_person_name,userDetail.getContact_person_name());
                    Pref.setValue(activity,StringLabels.city,userDetail.getCity());
                    Pref.setValue(activity,StringLabels.city_name,userDetail.getCity_name());
                    Pref.setValue(activity,StringLabels.first_name,userDetail.getFirst_name());
                    Pref.setValue(activity,StringLabels.last_name,userDetail.getLast_name());
                    Pref.setValue(activity,StringLabels.is_verified,userDetail.getIs_verified());
                    Pref.setValue(activity,StringLabels.verify_token,userDetail.getVerify_token());
                    Pref.setValue(activity,StringLabels.contact_no,userDetail.getContact_no());
                    Pref.setValue(activity,StringLabels.no_of_trucks,userDetail.getNo_of_trucks());
                    Pref.setValue(activity,StringLabels.truck_immarticulation,userDetail.getTruck_immarticulation());
                    Pref.setValue(activity,StringLabels.user_token,userDetail.getUser_token());
                    Pref.setValue(activity,StringLabels.user_img,userDetail.getImage_path());
                    // The stored username is read again from the field at response time and
                    // trimmed, so it can differ from the untrimmed value that was sent.
                    Pref.setValue(activity,StringLabels.username,etUserName.getText().toString().trim());

                    // Plan keys below are partly literal strings rather than StringLabels
                    // constants, so readers of these values must use the exact same strings.
                    LoginResponseModel.DataBean.PlanDetailBean plan_detail = dataBean.getPlanDetail();

                    Pref.setValue(activity,StringLabels.subcription_id,plan_detail.getId());
                    Pref.setValue(activity,"plan_id",plan_detail.getPlan_id());
                    Pref.setValue(activity,"plan_name",plan_detail.getPlan_name());
                    Pref.setValue(activity,"plan_price",plan_detail.getPlan_price());
                    Pref.setValue(activity,"currency_symbol",plan_detail.getCurrency_symbol());
                    Pref.setValue(activity,"plan_purchase_date",plan_detail.getPlan_purchase_date());
                    Pref.setValue(activity,"plan_expire_date",plan_detail.getPlan_expire_date());

                    // The signed-in flag is set after HomeActivity is requested, and
                    // finishAffinity then closes this activity and those below it in the task, so
                    // Back from home does not return to the sign-in screens.
                    startActivity(new Intent(activity, HomeActivity.class));
                    Pref.setValueboolean(activity,StringLabels.is_signin,true);
                    finishAffinity();
                } else {
                    // A non-200 status shows the message text the server put in the body.
                    AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<LoginResponseModel> call, Throwable t) {
                // Any transport or parsing failure gets the same generic error alert.
                progressDialog.dismiss();
                AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
            }
        });

    }
}
