/*
 * Provider registration form that checks its fields, stages them in Pref and asks the server to
 * validate the phone and username before moving on. View setup starts the city request, and its
 * response builds the spinner rows that getCityId later maps back to city ids. The sign-up button
 * and the Done key on the commerce-register field both run isValid, which also fills ph_no. After
 * that they write the same Pref keys and call callPhoneVerificationApi. That call opens
 * AdAnnouncementActivity when the server returns status "200".
 */
package www.yolla.tr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import www.yolla.tr.R;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.responseModel.CityListResponseModel;
import www.yolla.tr.responseModel.SendOTPResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.PhoneNumberFormatter;
import www.yolla.tr.utils.Pref;

public class RegistrationProviderActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Form inputs that isValid reads and both submit paths copy into Pref; etCommerceRegister also
     * carries the keyboard Done action.
     */
    private EditText etFirmName, etPersonName, etPersonLName, etAddress, etUserName, etPassword, etCommerceRegister, etConfirmPassword;
    private MaskedEditText etContactNo;
    private Button btnSignUp;
    private TextView tvUserType, tvLogIn;
    private Spinner spinFirmCountryCode, spinCity;
    /**
     * Spinner labels for spinCity, where index 0 is a placeholder and index i names the
     * cityListObject entry at i - 1, so the two lists must be built together as the city callback
     * does.
     */
    List<String> citiesList = new ArrayList<>();
    private ArrayList<String> countryCode = new ArrayList<>();
    private List<CityListResponseModel.CityListBean> cityListObject = new ArrayList<>();
    private CheckBox cbTandC;
    private View tvTandC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_provider);
        findviewbyToolbar(getString(R.string.register_form));
        initView();

        // The spinner is filled and set to index 1, the "+90" entry, but then hidden, so the user
        // never chooses a code; both submit paths send the literal "+90" instead of reading this
        // spinner.
        countryCode.add("+1");
        countryCode.add("+90");
        countryCode.add("+91");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.row_spinner, countryCode);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinFirmCountryCode.setAdapter(arrayAdapter);
        spinFirmCountryCode.setSelection(1);
        spinFirmCountryCode.setVisibility(View.GONE);

    }

    private void initView() {
        ImageView imgBack = findViewById(R.id.img_toolbar_left_button);
        imgBack.setImageResource(R.mipmap.ic_back);
        imgBack.setVisibility(View.VISIBLE);
        tvUserType = findViewById(R.id.txt_sign_up_provider_user_type);
        etFirmName = findViewById(R.id.edt_sign_up_provider_firm_name);
        etPersonName = findViewById(R.id.edt_sign_up_provider_person_name);
        etPersonLName = findViewById(R.id.edt_sign_up_provider_lname);
        etAddress = findViewById(R.id.edt_sign_up_provider_address);
        spinCity = findViewById(R.id.spin_register_provider_city);
        etUserName = findViewById(R.id.edt_sign_up_provider_user_name);
        etPassword = findViewById(R.id.edt_sign_up_provider_password);
        etConfirmPassword = findViewById(R.id.edt_sign_up_provider_confirm_password);
        etContactNo = findViewById(R.id.edt_sign_up_provider_contact_no);
        spinFirmCountryCode = findViewById(R.id.spin_sign_up_loader_provider_mobile_country_code);
        etCommerceRegister = findViewById(R.id.edt_sign_up_provider_no_of_commerce_register);
        btnSignUp = findViewById(R.id.btn_sign_up_provider_sign_up);
        tvLogIn = findViewById(R.id.txt_sign_up_provider_registered_login);
        etContactNo.addTextChangedListener(new PhoneNumberFormatter(etContactNo));
        // The user-type label falls back to the loader text when the flag was never stored,
        // because the default passed is true.
        if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true)) {
            tvUserType.setText(getResources().getString(R.string.loader));
        } else {
            tvUserType.setText(getResources().getString(R.string.provider));
        }
        // The city request starts during view setup, so spinCity has no adapter until a response
        // arrives; until then its selected position is not above 0 and the city check in isValid
        // fails.
        callCityListAPI();
        btnSignUp.setOnClickListener(this);
        tvLogIn.setOnClickListener(this);
        etCommerceRegister.setOnEditorActionListener(this);

        cbTandC = findViewById(R.id.cb_t_and_c);
        tvTandC = findViewById(R.id.tv_t_and_c);
        tvTandC.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sign_up_provider_sign_up:
                // Fields are copied to Pref only after every check passes; on a failed check
                // isValid has already shown its alert and nothing is stored or sent.
                if (isValid()) {
                    Pref.setValue(activity, "userType", StringLabels.user_type_provider);
                    Pref.setValue(activity, "firmName", etFirmName.getText().toString());
                    Pref.setValue(activity, "firmFirstName", etPersonName.getText().toString());
                    Pref.setValue(activity, "firmLastName", etPersonLName.getText().toString());
                    Pref.setValue(activity, "firmAddress", etAddress.getText().toString());
                    // isValid has already required a position of 1 or more, so getCityId lands on
                    // a real entry in cityListObject.
                    Pref.setValue(activity, "firmCity", getCityId(spinCity.getSelectedItemPosition()));
                    Pref.setValue(activity, "firmNoofComReg", etCommerceRegister.getText().toString());
                    Pref.setValue(activity, "firmUserName", etUserName.getText().toString());
                    Pref.setValue(activity, "firmContactNo", ph_no);
                    Pref.setValue(activity, "firmCountryCode", "+90");
                    // Both passwords go through setMemoryValue, while every other field here goes
                    // through setValue.
                    Pref.setMemoryValue("firmPassword", etPassword.getText().toString());
                    Pref.setMemoryValue("firmConfirmPassword", etConfirmPassword.getText().toString());
                    // ph_no here is the stripped number set as a side effect of isValid, so
                    // isValid must run before this line reads it.
                    callPhoneVerificationApi("+90", ph_no, etUserName.getText().toString().trim());


                }
                break;
            case R.id.txt_sign_up_provider_registered_login:
                // finish removes the registration screen from the back stack, so pressing back on
                // sign-in does not return here.
                startActivity(new Intent(activity, SignInActivity.class));
                finish();
                break;
            case R.id.tv_t_and_c:
                startActivity(new Intent(this, TermConditionActivity.class));
                break;
        }

    }

    /**
     * Contact number with parentheses and spaces removed; it is recomputed on each isValid call
     * and then read by both submit paths.
     */
    private String ph_no;

    private boolean isValid() {
        // The substring spans the full length and returns the whole text, so only the removals
        // change it; for example "(0555) 123 4567" becomes "05551234567", 11 characters, which
        // passes the length check below.
        ph_no = etContactNo.getText().toString().substring(0, etContactNo.getText().length()).replace("(", "").replace(")", "").replace(" ", "");
        // Checks run in a fixed order, from firm name first to city last, and the first failure
        // shows its message and returns false, so the user sees one error at a time.
        if (TextUtils.isEmpty(etFirmName.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_firm_name));
            return false;
        } else if (TextUtils.isEmpty(etAddress.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_address));
            return false;
        } else if (TextUtils.isEmpty(etCommerceRegister.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_commerce_reg));
            return false;
        } else if (TextUtils.isEmpty(etPersonName.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_contact_name));
            return false;
        } else if (TextUtils.isEmpty(etPersonLName.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_lname));
            return false;
        } else if (TextUtils.isEmpty(etUserName.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.ms_user_name));
            return false;
        } else if (TextUtils.isEmpty(ph_no)) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_contact_no));
            return false;
        } else if (ph_no.length() != 11) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_invalid_contact));
            return false;
        } else if (TextUtils.isEmpty(etPassword.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_pass));
            return false;
        } else if (TextUtils.isEmpty(etConfirmPassword.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_cofirm_pass));
            return false;
        } else if (!(etPassword.getText().toString().length() >= 8 && etConfirmPassword.getText().toString().length() >= 8)) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_length_pass));
            return false;
        } else if (etPassword.getText().toString().contains(" ") || etConfirmPassword.getText().toString().contains(" ")) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_ws_in_pass));
            return false;
        } else if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_invalid_password));
            return false;
        } else if (!cbTandC.isChecked()) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.please_accept_terms_and_conditions));
            return false;
        } else if (spinCity.getSelectedItemPosition() <= 0) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.please_select_city_first));
            return false;
        }
        return true;
    }

    /**
     * Fires for etCommerceRegister's keyboard actions, and only IME_ACTION_DONE submits, with the
     * same Pref writes as the sign-up button; returning true marks every action as handled.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            if (isValid()) {
                Pref.setValue(activity, "userType", StringLabels.user_type_provider);
                Pref.setValue(activity, "firmName", etFirmName.getText().toString());
                Pref.setValue(activity, "firmFirstName", etPersonName.getText().toString());
                Pref.setValue(activity, "firmLastName", etPersonLName.getText().toString());
                Pref.setValue(activity, "firmAddress", etAddress.getText().toString());
                Pref.setValue(activity, "firmCity", getCityId(spinCity.getSelectedItemPosition()));
                Pref.setValue(activity, "firmNoofComReg", etCommerceRegister.getText().toString());
                Pref.setValue(activity, "firmUserName", etUserName.getText().toString());
                Pref.setValue(activity, "firmContactNo", ph_no);
                Pref.setValue(activity, "firmCountryCode", "+90");
                Pref.setMemoryValue("firmPassword", etPassword.getText().toString());
                Pref.setMemoryValue("firmConfirmPassword", etConfirmPassword.getText().toString());
                callPhoneVerificationApi("+90", ph_no, etUserName.getText().toString());

            }
        }
        return true;
    }

    private void callCityListAPI() {
        progressDialog.show();
        // Retrofit's enqueue runs the request in the background and delivers both callbacks on the
        // main thread, so the spinner and the dialogs can be changed directly.
        ApiClient.getClient().getCityList().enqueue(new Callback<CityListResponseModel>() {
            @Override
            public void onResponse(Call<CityListResponseModel> call, Response<CityListResponseModel> response) {
                progressDialog.dismiss();
                // Error responses (non-2xx) have no parsed body
                if (response.body() == null) {
                    AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
                    return;
                }
                // The status is compared as the string "200"; any other value shows the server's
                // message and leaves spinCity without an adapter.
                if (response.body().getStatus().equals("200")) {
                    // This replaces the empty starting list with the server's list in the server's
                    // order, which is the order getCityId depends on.
                    cityListObject = response.body().getCity_list();
                    for (int i = 0; i < response.body().getCity_list().size(); i++) {
                        citiesList.add(response.body().getCity_list().get(i).getCity_name());
                    }
                    // Inserted after the loop so every name shifts to index i + 1; for example
                    // three cities give four rows, and row 2 maps to cityListObject index 1.
                    citiesList.add(0, getString(R.string.select_city));
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.row_spinner, citiesList);
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinCity.setAdapter(arrayAdapter);
                } else {
                    AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<CityListResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));

            }
        });
    }

    /**
     * Turns a spinner row into a city id by undoing the placeholder offset; callers must pass 1 or
     * more, as isValid ensures.
     */
    private String getCityId(int spinCityPosition) {
        // the spinner's first entry is the "select city" placeholder
        return cityListObject.get(spinCityPosition - 1).getCity_id();
    }

    /**
     * Posts "+90", the phone and the username to validateUser. On status "200" it stores them
     * under the shared StringLabels keys and opens AdAnnouncementActivity, leaving this screen on
     * the back stack. Otherwise it shows the server's message or the HTTP message. Both callers
     * pass "+90", so the literal in the map agrees with the stored country_code.
     */
    private void callPhoneVerificationApi(String country_code, final String phone, final String username) {
        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("country_code", "+90");
        map.put("mobileNo", phone);
        map.put("username", username);
        ApiClient.getClient().validateUser(map).enqueue(new Callback<SendOTPResponseModel>() {
            @Override
            public void onResponse(Call<SendOTPResponseModel> call, Response<SendOTPResponseModel> response) {
                // The dialog is dismissed before any branching, so every outcome clears it.
                progressDialog.dismiss();

                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("200")) {
                        Pref.setValue(activity, StringLabels.ph_no, phone);
                        Pref.setValue(activity, StringLabels.country_code, country_code);
                        Pref.setValue(activity, StringLabels.username, username);
                        startActivity(new Intent(activity, AdAnnouncementActivity.class));

                    } else {
                        AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                    }
                } else {
                    // A non-2xx response shows the HTTP reason phrase from response.message().
                    AlertUtils.showSimpleAlert(activity, response.message());
                }

            }

            @Override
            public void onFailure(Call<SendOTPResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));

            }
        });
    }
}
