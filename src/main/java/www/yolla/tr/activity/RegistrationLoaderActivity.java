/*
 * Runs the loader sign-up form, with a firm variant and a personal variant that share one screen
 * and are switched by a type spinner. On creation it wires the views, fills the country-code
 * spinners and starts an asynchronous city-list request whose result feeds both city spinners and
 * the cityListObject list. Pressing Next (or Done through onEditorAction) runs the matching
 * validator, which also derives the digits-only phone number into ph_no, then stores the form
 * values through Pref and calls the user-validation endpoint. Only a body status of "200" moves on
 * to RegistrationLoaderChooseTruckActivity with the city list as JSON; failed validation and
 * failed or rejected requests show an alert instead.
 */
package www.yolla.tr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.google.gson.Gson;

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

/**
 * Acts as its own listener for clicks, spinner selection and editor actions, so the handlers below
 * dispatch on view id or position rather than on separate listener objects.
 */
public class RegistrationLoaderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener {

    private TextView tvUserType, tvPersonalLogin, tvFirmLogin;
    private Button btnFirmNext, btnPersonalNext;
    private Spinner spinFirmCountryCode, spinPersonalCountryCode, spinLoaderType, spinPersonalCity, spinFirmCity;
    private EditText etFirmUserName, etFirmPassword, etFirmConfirmPassword;
    private EditText etFirmFirmName, etFirmAddress, etFirmNoofCommerceRegistration, etFirmFname, etFirmLname;
    private LinearLayout llLoaderFirmDetail, llLoaderFirmContact, llLoaderPersonal;
    /**
     * Index 0 is the firm label and index 1 the personal label; onItemSelected relies on this
     * order to decide which layout to show.
     */
    String loaderTypeArray[];
    private EditText etPersonalFname, etPersonalLname, etPersonalAddress, etPersonalUserName, etPersonalPassword, etPersonalConfirmPassword;
    private MaskedEditText etPersonalContact, etFirmContactNo;
    /**
     * Digits-only phone number written by isValidFirmDetails or isValidPersonalDetails; every read
     * of it follows one of those calls in the same branch, so it reflects the form that was just
     * validated.
     */
    private String ph_no;
    /**
     * cbTandC and tvTandC belong to the firm form and the ...person pair to the personal form;
     * each validator checks only its own box.
     */
    private CheckBox cbTandC;
    private View tvTandC;
    private CheckBox cbTandCperson;
    private View tvTandCperson;
    /**
     * Spinner labels: the placeholder at index 0 followed by city names in server order, filled by
     * callCityListAPI.
     */
    List<String> cityList = new ArrayList<>();


    /**
     * Backing list for both country-code spinners; the firm Next handler indexes it by spinner
     * position to get the code it sends.
     */
    private ArrayList<String> countryCode = new ArrayList<>();

    /**
     * Server city records, replaced on a successful city-list response; getCityId maps spinner
     * positions into it and the whole list is forwarded to the next screen.
     */
    private List<CityListResponseModel.CityListBean> cityListObject = new ArrayList<>();

    @Override
    protected void onCreate(Bundle mSavedInstanceState) {
        // Order matters: the content view must exist before initView looks up views, and the
        // country-code adapters are attached only after initView has found the spinners.
        super.onCreate(mSavedInstanceState);
        setContentView(R.layout.activity_registeration_loader);
        findviewbyToolbar(getString(R.string.register_form));

        // Built before initView because initView hands this array to the loader-type spinner's
        // adapter.
        loaderTypeArray = new String[]{getString(R.string.loader_type_firm), getString(R.string.loader_type_personal)};

        initView();

        // Index 1, "+90", is selected below on both spinners as the default code.
        countryCode.add("+1");
        countryCode.add("+90");
        countryCode.add("+91");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.row_spinner, countryCode);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinPersonalCountryCode.setAdapter(adapter);
        // Both spinners share one adapter over the same list, so a position means the same code on
        // each.
        spinFirmCountryCode.setAdapter(adapter);
        spinFirmCountryCode.setSelection(1);
        spinPersonalCountryCode.setSelection(1);
    }

    /**
     * Looks up every view, attaches adapters, formatters and listeners, and triggers the city
     * request; it must run after setContentView and after loaderTypeArray is built.
     */
    private void initView() {
        spinPersonalCountryCode = findViewById(R.id.spin_sign_up_loader_personal_mobile_country_code);
        spinFirmCountryCode = findViewById(R.id.spin_sign_up_loader_firm_mobile_country_code);
        ImageView btnBack = findViewById(R.id.img_toolbar_left_button);
        btnBack.setImageResource(R.mipmap.ic_back);
        btnBack.setVisibility(View.VISIBLE);
        tvUserType = findViewById(R.id.txt_sign_up_loader_user_type);
        spinLoaderType = findViewById(R.id.spin_register_loader_loader_type);
        ArrayAdapter<String> loaderTypeAdapter = new ArrayAdapter<String>(activity, R.layout.row_spinner, loaderTypeArray);
        loaderTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinLoaderType.setAdapter(loaderTypeAdapter);

        llLoaderFirmDetail = findViewById(R.id.ll_sign_up_loader_firm_detail);
        llLoaderFirmContact = findViewById(R.id.ll_sign_up_loader_firm_contact);

        etFirmFirmName = findViewById(R.id.edt_sign_up_loader_firm_name);
        etFirmAddress = findViewById(R.id.edt_sign_up_loader_firm_address);
        spinFirmCity = findViewById(R.id.spin_register_loader_firm_city);
        etFirmNoofCommerceRegistration = findViewById(R.id.edt_sign_up_loader_firm_no_of_commerce_register);
        etFirmFname = findViewById(R.id.edt_sign_up_loader_firm_fname);
        etFirmLname = findViewById(R.id.edt_sign_up_loader_firm_lname);

        etFirmUserName = findViewById(R.id.edt_sign_up_loader_firm_user_name);
        etFirmContactNo = findViewById(R.id.edt_sign_up_loader_firm_contact_no);
        etFirmPassword = findViewById(R.id.edt_sign_up_loader_firm_password);
        etFirmConfirmPassword = findViewById(R.id.edt_sign_up_loader_firm_confirm_password);


        btnFirmNext = findViewById(R.id.btn_sign_up_loader_firm_next);
        tvFirmLogin = findViewById(R.id.txt_sign_up_loader_firm_registered_login);


        llLoaderPersonal = findViewById(R.id.ll_sign_up_loader_personal);
        etPersonalFname = findViewById(R.id.edt_sign_up_loader_personal_fname);
        etPersonalLname = findViewById(R.id.edt_sign_up_loader_personal_lname);
        etPersonalAddress = findViewById(R.id.edt_sign_up_loader_personal_address);
        spinPersonalCity = findViewById(R.id.spin_register_loader_personal_city);
        etPersonalUserName = findViewById(R.id.edt_sign_up_loader_personal_user_name);
        etPersonalContact = findViewById(R.id.edt_sign_up_loader_personal_contact_no);
        etPersonalPassword = findViewById(R.id.edt_sign_up_loader_personal_password);
        etPersonalConfirmPassword = findViewById(R.id.edt_sign_up_loader_personal_confirm_password);
        btnPersonalNext = findViewById(R.id.btn_sign_up_loader_personal_next);
        tvPersonalLogin = findViewById(R.id.txt_sign_up_loader_personal_registered_login);
        // The label reflects the stored user type; with no stored value the default true shows the
        // loader text.
        if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true)) {
            tvUserType.setText(getResources().getString(R.string.loader));
        } else {
            tvUserType.setText(getResources().getString(R.string.provider));
        }
        // Each contact field gets its own formatter bound to that field; the validators strip
        // parentheses and spaces out of the displayed text before checking its length.
        etFirmContactNo.addTextChangedListener(new PhoneNumberFormatter(etFirmContactNo));
        etPersonalContact.addTextChangedListener(new PhoneNumberFormatter(etPersonalContact));
        // The country-code spinners are hidden, so their selection stays at the "+90" default set
        // in onCreate and the user cannot change it.
        spinFirmCountryCode.setVisibility(View.GONE);
        spinPersonalCountryCode.setVisibility(View.GONE);
        // Starts the city request before the remaining listeners are wired; the response arrives
        // later on the callback, so the city spinners have no adapter until then.
        callCityListAPI();

        // With the selection listener set, the spinner's initial selection at position 0 triggers
        // onItemSelected and shows the firm layout without a user tap.
        spinLoaderType.setOnItemSelectedListener(this);
        btnFirmNext.setOnClickListener(this);
        tvFirmLogin.setOnClickListener(this);
        btnPersonalNext.setOnClickListener(this);
        tvPersonalLogin.setOnClickListener(this);

        cbTandC = findViewById(R.id.cb_t_and_c);
        tvTandC = findViewById(R.id.tv_t_and_c);
        tvTandC.setOnClickListener(this);

        cbTandCperson = findViewById(R.id.cb_t_and_c_person);
        tvTandCperson = findViewById(R.id.tv_t_and_c_person);
        tvTandCperson.setOnClickListener(this);

    }

    /**
     * Position 0 is the firm entry of loaderTypeArray and shows both firm sections; any other
     * position shows the personal section. GONE also removes the hidden form's space from the
     * layout.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            llLoaderFirmContact.setVisibility(View.VISIBLE);
            llLoaderFirmDetail.setVisibility(View.VISIBLE);
            llLoaderPersonal.setVisibility(View.GONE);
        } else {
            llLoaderFirmContact.setVisibility(View.GONE);
            llLoaderFirmDetail.setVisibility(View.GONE);
            llLoaderPersonal.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Both login links replace this screen with sign-in and finish it, while the terms links stack
     * TermConditionActivity on top so Back returns to the half-filled form.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_sign_up_loader_firm_registered_login:
                Intent intent = new Intent(activity, SignInActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_sign_up_loader_firm_next:
                // Validation runs first because it also computes ph_no, which is stored and sent
                // below.
                if (isValidFirmDetails()) {
                    Pref.setValue(activity, "userType", StringLabels.user_loader_type_firm);
                    Pref.setValue(activity, "loader_type", StringLabels.user_loader_type_firm);
                    Pref.setValue(activity, "firmName", etFirmFirmName.getText().toString());
                    Pref.setValue(activity, "firmAddress", etFirmAddress.getText().toString());
                    Pref.setValue(activity, "firmCity", getCityId(spinFirmCity.getSelectedItemPosition()));
                    Pref.setValue(activity, "firmNoofComReg", etFirmNoofCommerceRegistration.getText().toString());
                    Pref.setValue(activity, "firmFirstName", etFirmFname.getText().toString());
                    Pref.setValue(activity, "firmLastName", etFirmLname.getText().toString());
                    Pref.setValue(activity, "firmUserName", etFirmUserName.getText().toString());
                    Pref.setValue(activity, "firmContactNo", ph_no);
                    // Passwords go through setMemoryValue, while the other fields use setValue
                    // with the activity.
                    Pref.setMemoryValue("firmPassword", etFirmPassword.getText().toString());
                    Pref.setMemoryValue("firmConfirmPassword", etFirmConfirmPassword.getText().toString());
                    Pref.setValue(activity, "firmCountryCode", spinFirmCountryCode.getSelectedItem().toString());
                    // The code is looked up by the spinner's position in countryCode, which with
                    // the hidden spinner is index 1, "+90"; callPhoneVerificationApi sends "+90"
                    // whatever is passed and uses the argument only for what it stores on success.
                    callPhoneVerificationApi(countryCode.get(spinFirmCountryCode.getSelectedItemPosition()), ph_no, etFirmUserName.getText().toString());
                }
                break;
            case R.id.txt_sign_up_loader_personal_registered_login:
                Intent intentPersonal = new Intent(activity, SignInActivity.class);
                startActivity(intentPersonal);
                finish();
                break;
            case R.id.btn_sign_up_loader_personal_next:
                if (isValidPersonalDetails()) {
                    Pref.setValue(activity, "userType", StringLabels.user_loader_type_person);
                    Pref.setValue(activity, "loader_type", StringLabels.user_loader_type_person);
                    Pref.setValue(activity, "personFirstName", etPersonalFname.getText().toString());
                    Pref.setValue(activity, "personLastName", etPersonalLname.getText().toString());
                    Pref.setValue(activity, "personAddress", etPersonalAddress.getText().toString());
                    Pref.setValue(activity, "personCity", getCityId(spinPersonalCity.getSelectedItemPosition()));
                    Pref.setValue(activity, "personUserName", etPersonalUserName.getText().toString());
                    Pref.setValue(activity, "personContact", ph_no);
                    Pref.setMemoryValue("personPassword", etPersonalPassword.getText().toString());
                    Pref.setMemoryValue("personConfirmPassword", etPersonalConfirmPassword.getText().toString());
                    Pref.setValue(activity, "personCountryCode", spinPersonalCountryCode.getSelectedItem().toString());
                    // The personal flow passes the literal "+90" and trims the user name, while
                    // personCountryCode above is taken from the spinner's selected item.
                    callPhoneVerificationApi("+90", ph_no, etPersonalUserName.getText().toString().trim());
                }
                break;

            case R.id.tv_t_and_c:
                startActivity(new Intent(RegistrationLoaderActivity.this, TermConditionActivity.class));
                break;
            case R.id.tv_t_and_c_person:
                startActivity(new Intent(RegistrationLoaderActivity.this, TermConditionActivity.class));
                break;
        }
    }

    /**
     * Derives ph_no from the contact field first, then checks fields in screen order and stops at
     * the first failure, showing that field's message. Terms acceptance and city choice come last,
     * so they are reported only once every text field passes.
     */
    private boolean isValidPersonalDetails() {
        // Example: "(0532) 123 4567" becomes "05321234567", which passes the 11-character check
        // below; the substring spans the whole text.
        ph_no = etPersonalContact.getText().toString().substring(0, etPersonalContact.getText().length());
        ph_no = ph_no.replace("(", "")
                .replace(")", "")
                .replace(" ", "");
        if (TextUtils.isEmpty(etPersonalFname.getText().toString())) {

            AlertUtils.showSimpleAlert(activity, getString(R.string.error_fname));
            return false;
        } else if (TextUtils.isEmpty(etPersonalLname.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_lname));
            return false;

        } else if (TextUtils.isEmpty(etPersonalAddress.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_address));
            return false;
        } else if (TextUtils.isEmpty(etPersonalUserName.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.ms_user_name));
            return false;
        } else if (TextUtils.isEmpty(ph_no)) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_contact_no));
            return false;
        } else if (ph_no.length() != 11) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_invalid_contact));
            return false;
        } else if (TextUtils.isEmpty(etPersonalPassword.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_pass));
            return false;
        } else if (TextUtils.isEmpty(etPersonalConfirmPassword.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_cofirm_pass));
            return false;
        } else if (etPersonalPassword.length() < 8 || etPersonalConfirmPassword.length() < 8) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_length_pass));
            return false;
        } else if (etPersonalPassword.getText().toString().contains(" ") ||
                etPersonalConfirmPassword.getText().toString().contains(" ")) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_ws_in_pass));
            return false;
        } else if (!etPersonalPassword.getText().toString().equals(etPersonalConfirmPassword.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_invalid_password));
            return false;
        } else if (!cbTandCperson.isChecked()) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.please_accept_terms_and_conditions));
            return false;
        } else if (spinPersonalCity.getSelectedItemPosition() <= 0) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.please_select_city_first));
            return false;
        }
        return true;
    }

    /**
     * Same order and rules as the personal check, with firm name, address and a positive commerce
     * registration number checked before the contact person's names.
     */
    private boolean isValidFirmDetails() {
        ph_no = etFirmContactNo.getText().toString().substring(0, etFirmContactNo.getText().length());
        ph_no = ph_no.replace("(", "")
                .replace(")", "")
                .replace(" ", "");
        if (TextUtils.isEmpty(etFirmFirmName.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_firm_name));
            return false;
        } else if (TextUtils.isEmpty(etFirmAddress.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_address));
            return false;
        } else if (TextUtils.isEmpty(etFirmNoofCommerceRegistration.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_commerce_reg));
            return false;
        } else if (Long.parseLong(etFirmNoofCommerceRegistration.getText().toString()) <= 0) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_commerce_reg));
            return false;
        } else if (TextUtils.isEmpty(etFirmFname.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_fname));
            return false;
        } else if (TextUtils.isEmpty(etFirmLname.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_lname));
            return false;
        }
        else if (TextUtils.isEmpty(etFirmUserName.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.ms_user_name));
            return false;
        } else if (TextUtils.isEmpty(ph_no)) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_contact_no));
            return false;
        } else if (ph_no.length() != 11) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_invalid_contact));
            return false;
        } else if (TextUtils.isEmpty(etFirmPassword.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_pass));
            return false;
        } else if (TextUtils.isEmpty(etFirmConfirmPassword.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_cofirm_pass));
            return false;
        } else if (etFirmPassword.length() < 8 || etFirmConfirmPassword.length() < 8) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_length_pass));
            return false;
        } else if (etFirmPassword.getText().toString().contains(" ") ||
                etFirmConfirmPassword.getText().toString().contains(" ")) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_ws_in_pass));
            return false;
        } else if (!etFirmPassword.getText().toString().equals(etFirmConfirmPassword.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_invalid_password));
            return false;
        } else if (!cbTandC.isChecked()) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.please_accept_terms_and_conditions));
            return false;
        } else if (spinFirmCity.getSelectedItemPosition() <= 0) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.please_select_city_first));
            return false;
        }
        return true;
    }


    /**
     * Acts only on the keyboard Done action; it returns true for every action, so the editor
     * treats each one as consumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The branch is chosen by turning the loader-type position into a string offset by
            // three and comparing it with the StringLabels loader-type values: position 0 yields
            // "3" and position 1 yields "4".
            if (StringLabels.user_loader_type_firm.equals(String.valueOf(spinLoaderType.getSelectedItemPosition() + 3))) {
                if (isValidFirmDetails()) {
                    // Unlike the Next button, this path stores StringLabels.user_type_loader as
                    // userType and records "+90" directly as the country code.
                    Pref.setValue(activity, "userType", StringLabels.user_type_loader);
                    Pref.setValue(activity, "loader_type", StringLabels.user_loader_type_firm);
                    Pref.setValue(activity, "firmName", etFirmFirmName.getText().toString());
                    Pref.setValue(activity, "firmFirstName", etFirmFname.getText().toString());
                    Pref.setValue(activity, "firmLastName", etFirmLname.getText().toString());
                    Pref.setValue(activity, "firmAddress", etFirmAddress.getText().toString());
                    Pref.setValue(activity, "firmCity", getCityId(spinFirmCity.getSelectedItemPosition()));
                    Pref.setValue(activity, "firmNoofComReg", etFirmNoofCommerceRegistration.getText().toString());
                    Pref.setValue(activity, "firmUserName", etFirmUserName.getText().toString());
                    Pref.setValue(activity, "firmContactNo", ph_no);
                    Pref.setValue(activity, "firmCountryCode", "+90");
                    Pref.setMemoryValue("firmPassword", etFirmPassword.getText().toString());
                    Pref.setMemoryValue("firmConfirmPassword", etFirmConfirmPassword.getText().toString());
                    callPhoneVerificationApi("+90", ph_no, etFirmUserName.getText().toString());

                }
            } else {
                if (StringLabels.user_loader_type_person.equals(String.valueOf(spinLoaderType.getSelectedItemPosition() + 3))) {
                    if (isValidPersonalDetails()) {
                        Pref.setValue(activity, "userType", StringLabels.user_type_loader);
                        Pref.setValue(activity, "loader_type", StringLabels.user_loader_type_person);
                        Pref.setValue(activity, "personFirstName", etPersonalFname.getText().toString());
                        Pref.setValue(activity, "personLastName", etPersonalLname.getText().toString());
                        Pref.setValue(activity, "personAddress", etPersonalAddress.getText().toString());
                        Pref.setValue(activity, "personCity", getCityId(spinPersonalCity.getSelectedItemPosition()));
                        Pref.setValue(activity, "personUserName", etPersonalUserName.getText().toString());
                        Pref.setValue(activity, "personContact", ph_no);
                        Pref.setValue(activity, "personCountryCode", "+90");
                        Pref.setMemoryValue("personPassword", etPersonalPassword.getText().toString());
                        Pref.setMemoryValue("personConfirmPassword", etPersonalConfirmPassword.getText().toString());
                        callPhoneVerificationApi("+90", ph_no, etPersonalUserName.getText().toString());
                    }
                }
            }


        }
        return true;
    }

    /**
     * Shows the progress dialog until either callback dismisses it; the callbacks run after the
     * request completes, touching spinners that initView has already looked up.
     */
    private void callCityListAPI() {
        progressDialog.show();
        Call<CityListResponseModel> call = ApiClient.getClient().getCityList();
        call.enqueue(new Callback<CityListResponseModel>() {
            @Override
            public void onResponse(Call<CityListResponseModel> call, Response<CityListResponseModel> response) {
                progressDialog.dismiss();
                // Error responses (non-2xx) have no parsed body
                if (response.body() == null) {
                    AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
                    return;
                }
                // The status is compared as the string "200"; any other value shows the server's
                // message.
                if (response.body().getStatus().equals("200")) {
                    cityListObject = response.body().getCity_list();
                    // Names are appended in server order and the placeholder is inserted at index
                    // 0 afterwards, so spinner position p maps to cityListObject index p - 1. A
                    // successful response appends to cityList without clearing it first.
                    for (int i = 0; i < response.body().getCity_list().size(); i++) {
                        cityList.add(response.body().getCity_list().get(i).getCity_name());
                    }
                    cityList.add(0, getString(R.string.select_city));
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.row_spinner, cityList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // One adapter backs both city spinners, so the firm and personal forms share
                    // the same list and positions.
                    spinFirmCity.setAdapter(adapter);
                    spinPersonalCity.setAdapter(adapter);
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
     * Sends country_code as the fixed "+90" with the phone and user name; the countryCode argument
     * is used only for the value saved under StringLabels.country_code when the server accepts.
     */
    private void callPhoneVerificationApi(final String countryCode, final String phone, final String username) {
        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("country_code", "+90");
        map.put("mobileNo", phone);
        map.put("username", username);
        Call<SendOTPResponseModel> call = ApiClient.getClient().validateUser(map);
        call.enqueue(new Callback<SendOTPResponseModel>() {
            @Override
            public void onResponse(Call<SendOTPResponseModel> call, Response<SendOTPResponseModel> response) {
                progressDialog.dismiss();
                // An HTTP failure shows Retrofit's status message; an HTTP success still needs
                // status "200" in the body before the phone, code and user name are saved and the
                // next screen opens.
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("200")) {
                        Pref.setValue(activity, StringLabels.ph_no, phone);
                        Pref.setValue(activity, StringLabels.country_code, countryCode);
                        Pref.setValue(activity, StringLabels.username, username);
                        Intent intent = new Intent(activity, RegistrationLoaderChooseTruckActivity.class);
                        // The city records travel as a JSON string in the "city_list" extra, so
                        // the next screen receives the list loaded here; this screen stays on the
                        // back stack.
                        intent.putExtra("city_list", new Gson().toJson(cityListObject));
                        startActivity(intent);
                    } else {
                        AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                    }
                } else {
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

    /**
     * Example: spinner position 3 returns the id of cityListObject element 2. Both validators
     * reject positions of 0 or below before this is called, so the index never goes negative on
     * those paths.
     */
    private String getCityId(int selectedItem) {
        // Spinner position 0 is the "select city" placeholder, so shift by one
        return cityListObject.get(selectedItem - 1).getCity_id();
    }
}
