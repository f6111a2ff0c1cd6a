/*
 * Collects a phone number, checks it, and asks the server to send a one-time code, then opens the
 * verification screen with the number. A stored forgot-password flag decides the toolbar title,
 * the button text, which endpoint and request key are used, and whether Back asks for
 * confirmation. The keyboard Done action and the next button both run isValid, which fills phNo,
 * and then callPhoneVerificationApi. After a successful reply, the user id and number are saved to
 * preferences, and the next visit prefills the field from the saved number.
 */
package www.yolla.tr.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import www.yolla.tr.R;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.responseModel.SendOTPResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.Pref;

public class PhoneNumberActivity extends BaseActivity implements View.OnClickListener
        , TextView.OnEditorActionListener {

    private MaskedEditText phoneInput;
    private Spinner spinCountryCode;
    private TextView tvAlreadyLogin, tvUserType;
    private Button btnNext;
    /**
     * Holds the number with mask characters removed. It is written by isValid and is meaningful
     * only after isValid returns true.
     */
    String phNo;
    private ArrayList<String> countryCode = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);
        initView();
    }

    private void initView() {
        btnNext = findViewById(R.id.btn_register_mobile_next);
        spinCountryCode = findViewById(R.id.spin_register_mobile_country_code);
        tvAlreadyLogin = findViewById(R.id.txt_register_mobile_login);
        tvUserType = findViewById(R.id.txt_register_mobile_user_type);
        phoneInput = findViewById(R.id.phone_input);
        // The spinner is hidden. Requests use the fixed "+90" code instead of the spinner's
        // choice.
        spinCountryCode.setVisibility(View.GONE);

        if (Pref.getValueboolean(activity, StringLabels.click_on_forgot_password, false)) {
            findviewbyToolbar(getString(R.string.head_ph_veri));
            btnNext.setText(getString(R.string.btn_send));
        } else {
            findviewbyToolbar(getString(R.string.register_as));
            btnNext.setText(getString(R.string.btn_next));
        }

        // Shows the saved number without its first two characters; with none saved, the default
        // "00" leaves the field empty.
        phoneInput.setText(Pref.getValue(activity, StringLabels.ph_no, "00").substring(2));

        //check if user type loader or provider
        if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true))
            tvUserType.setText(getResources().getString(R.string.loader));
        else
            tvUserType.setText(getResources().getString(R.string.provider));


        // adding country code
        countryCode.add("+1");
        countryCode.add("+90");
        countryCode.add("+91");

        ArrayAdapter<String> adp1 = new ArrayAdapter<>(activity,
                R.layout.row_spinner, countryCode);
        adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinCountryCode.setAdapter(adp1);
        // The default "" is not in the list, so indexOf gives -1 when no code has been stored.
        spinCountryCode.setSelection(countryCode.indexOf(Pref.getValue(activity, StringLabels.country_code, "")));

        btnNext.setOnClickListener(this);
        tvAlreadyLogin.setOnClickListener(this);
        phoneInput.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (isValid())
                callPhoneVerificationApi("+90", phNo);
        }
        // Returns true for every action, so the editor event is consumed even when it is not Done.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_mobile_next:
                if (isValid())
                    callPhoneVerificationApi("+90", phNo);
                break;
            case R.id.txt_register_mobile_login:
                // Either user type opens the sign-in screen.
                if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true))
                    startActivity(new Intent(activity, SignInActivity.class));
                else
                    startActivity(new Intent(activity, SignInActivity.class));
                break;
        }
    }

    private boolean isValid() {
        // Copies the whole text, then strips parentheses and spaces. For example, "(0532) 123 45
        // 67" becomes "05321234567", which has 11 characters and passes. Other characters, such as
        // dashes, are kept and count toward the length.
        phNo = phoneInput.getText().toString().substring(0, phoneInput.getText().length());
        phNo = phNo.replace("(", "");
        phNo = phNo.replace(")", "");
        phNo = phNo.replace(" ", "");
        // Checks the raw field text. An empty field gets the "missing number" alert rather than
        // the length alert.
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_contact_no));
            return false;
        } else if (!(phNo.length() == 11)) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_invalid_contact));
            return false;
        }
        return true;
    }


    private void callPhoneVerificationApi(String country_code, final String phone) {
        progressDialog.show();

        Call<SendOTPResponseModel> call = null;
        HashMap<String, String> map = new HashMap<>();

        // The body always carries "+90". The country_code argument is only passed on in the intent
        // extra.
        map.put("country_code", "+90");

        //check if mobile verify or send OTP in case od forget password
        if (Pref.getValueboolean(activity, StringLabels.click_on_forgot_password, false)) {
            // In the forgot-password flow the number goes under "mobile_register" to the resend
            // endpoint. Otherwise it goes under "mobileNo" to sendOTP.
            map.put("mobile_register", phone);
            call = ApiClient.getClient().resendOtpForgotPsw(map);
        } else {
            map.put("mobileNo", phone);
            call = ApiClient.getClient().sendOTP(map);
        }

        // The call runs asynchronously. Retrofit on Android delivers these callbacks on the main
        // thread, so views and dialogs can be touched directly.
        call.enqueue(new Callback<SendOTPResponseModel>() {
            @Override
            public void onResponse(Call<SendOTPResponseModel> call, Response<SendOTPResponseModel> response) {
                // Dismissing first hides the progress dialog for every outcome of a completed HTTP
                // exchange.
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // An HTTP 2xx can still be rejected by the server. The body's status string
                    // must equal "200".
                    if (response.body().getStatus().equals("200")) {
                        Pref.setValue(activity, StringLabels.user_id, response.body().getData().getUser_id());
                        // The saved number is what initView later shows, with its first two
                        // characters dropped.
                        Pref.setValue(activity, StringLabels.ph_no, phone);
                        Intent i = new Intent(activity, VerifyUserActivity.class);
                        i.putExtra("country_code", country_code + "");
                        i.putExtra("mobile_register", phone + "");
                        startActivity(i);

                    } else {
                        AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                    }
                } else {
                    // For a non-2xx reply, the HTTP status message is shown.
                    AlertUtils.showSimpleAlert(activity, response.message());
                }
            }

            @Override
            public void onFailure(Call<SendOTPResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                // Covers network errors and unreadable responses with a generic message.
                AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // During registration, Back asks for confirmation. OK goes to SignInOptionMapActivity and
        // finishes this screen, while Cancel only closes the dialog. In the forgot-password flow,
        // Back behaves normally.
        if (!Pref.getValueboolean(activity, StringLabels.click_on_forgot_password, false)) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.warming));
            builder.setMessage(getString(R.string.warming_message));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(activity, SignInOptionMapActivity.class));
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel),null);
            builder.create().show();
        } else super.onBackPressed();
    }
}
