/*
 * Loads the user's cached profile into an edit form, lets them replace the photo and choose a
 * city, and sends the changes to the server. initView fills the fields from preferences and starts
 * the city-list request, which fills both the spinner and cityListObject. The two lists share
 * positions, so getCityId can map the spinner position back to a city id. On a successful update,
 * every returned profile field and the new token are written back to preferences before the screen
 * closes. A "401" status clears all preferences and returns to sign-in.
 */
package www.yolla.tr.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import www.yolla.tr.R;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.permission.MultiplePermissionCallback;
import www.yolla.tr.permission.Permission;
import www.yolla.tr.responseModel.CityListResponseModel;
import www.yolla.tr.responseModel.EditProfileResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.ImageSelectUtils;
import www.yolla.tr.utils.Pref;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvUserType;
    private Spinner spinCityList;
    /**
     * Holds the city names shown in the spinner. Entries are added in the same order as
     * cityListObject, so a spinner position indexes both lists.
     */
    public List<String> cityList = new ArrayList<>();
    private List<CityListResponseModel.CityListBean> cityListObject = new ArrayList<>();
    private EditText edtAddress, edtUsername, edtLname, edtFname;
    private MaskedEditText phoneInput;
    private Button btnUpdate;
    private ImageView ivUserProPic, ivCamera;
    /**
     * userPropic stays null until a new image is picked, and only then is a picture sent with the
     * update.
     */
    private String userPropic, user_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        findviewbyToolbar(getString(R.string.title_edit_profile));
        ImageView ivback = findViewById(R.id.img_toolbar_left_button);
        ivback.setVisibility(View.VISIBLE);
        ivback.setImageResource(R.mipmap.ic_back);
        initView();
    }

    private void initView() {
        tvUserType = findViewById(R.id.txt_edit_profile_user_type);
        spinCityList = findViewById(R.id.spin_edit_profile_city);
        edtAddress = findViewById(R.id.edt_edit_profile_address);
        phoneInput = findViewById(R.id.phone_input);
        edtUsername = findViewById(R.id.edt_edit_profile_userName);
        edtLname = findViewById(R.id.edt_edit_profile_lname);
        edtFname = findViewById(R.id.edt_edit_profile_fname);
        ivUserProPic = findViewById(R.id.img_edit_profile_usr_img);
        ivCamera = findViewById(R.id.img_edit_profile_camera);
        btnUpdate = findViewById(R.id.btn_edit_profile_update);

        if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true))
            tvUserType.setText(getResources().getString(R.string.loader));
        else
            tvUserType.setText(getResources().getString(R.string.provider));

        // The spinner stays empty until this asynchronous request returns, and the saved city is
        // selected only after that.
        callCityListAPI();

        String phone = Pref.getValue(activity, StringLabels.contact_no, "");
        // A stored number shorter than 9 characters, such as the empty default, is shown as it is.
        final String mask = phone.length() < 9 ? phone : "0 (" + phone.substring(0, 2) + ") " + phone.substring(2, 5) + " " + phone.substring(5, 8) + " " + phone.substring(8);

        edtFname.setText(Pref.getValue(activity, StringLabels.first_name, ""));
        edtLname.setText(Pref.getValue(activity, StringLabels.last_name, ""));
        // For a stored number of 9 or more characters, the first two are dropped before the value
        // goes into the masked field; for example, "9005321234567" is shown as "05321234567".
        phoneInput.setText(phone.length() < 9 ? phone : phone.substring(2));
        edtUsername.setText(Pref.getValue(activity, StringLabels.username, ""));
        edtAddress.setText(Pref.getValue(activity, StringLabels.address, ""));
        Glide.with(activity).load(Pref.getValue(activity, StringLabels.user_img, "")).apply(new RequestOptions().placeholder(R.mipmap.ic_profile_placeholder).fitCenter().circleCrop()).into(ivUserProPic);

        btnUpdate.setOnClickListener(this);
        ivCamera.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit_profile_update:
                // The first character of the masked text is dropped, then brackets and spaces are
                // removed. For example, "0 (532) 123 45 67" becomes "5321234567", which passes the
                // 10-digit check in isValid.
                String phoneNo = phoneInput.getText().toString().substring(1, phoneInput.getText().length()).replace("(", "").replace(")", "").replace(" ", "");
                if (isValid(phoneNo))
                    callUpdateProfileAPI(phoneNo);
                break;
            case R.id.img_edit_profile_camera:
                uploadPic();
                break;
        }
    }

    private void uploadPic() {

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
        // storage and camera are granted; one denial gives -1 and both give -2.
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if (permissionCheck != 0) {
            requestPermissions(new Permission[]{Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE}, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(boolean all, List<Permission> granted) {
                    // Once permission is granted, the picker flow is the same as in the
                    // already-granted branch below.
                    imageSelectUtils.selectImage(new ImageSelectUtils.OnImageSelectListener() {

                        @Override
                        public void onSelect(Bitmap bmp, byte[] bytes, String path) {
                            // The preview loads from the returned file path, while the upload uses
                            // the returned bytes encoded as Base64.
                            Glide.with(activity).load(Uri.fromFile(new File(path))).thumbnail(0.5f).apply(RequestOptions.circleCropTransform()).into(ivUserProPic);
                            userPropic = Base64.encodeToString(bytes, Base64.DEFAULT);
                        }

                        @Override
                        public void onError() {
                            AlertUtils.showToast(activity, "");
                        }
                    });
                }

                @Override
                public void onPermissionDenied(List<Permission> denied, List<Permission> foreverDenied) {

                }
            });

        } else {
            imageSelectUtils.selectImage(new ImageSelectUtils.OnImageSelectListener() {
                @Override
                public void onSelect(Bitmap bmp, byte[] bytes, String path) {
                    Glide.with(activity).load(Uri.fromFile(new File(path))).thumbnail(0.5f).apply(RequestOptions.circleCropTransform()).into(ivUserProPic);
                    userPropic = Base64.encodeToString(bytes, Base64.DEFAULT);
                }

                @Override
                public void onError() {
                    AlertUtils.showToast(activity, "");
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // The picker is started through imageSelectUtils, so its camera or gallery results are
        // passed back to it here to reach the onSelect callback.
        imageSelectUtils.onActivityResult(requestCode, resultCode, resultData, activity);
    }

    /**
     * Rules are checked in order and only the first failing one is alerted; the username field is
     * not checked, and its value is not sent in the update.
     */
    private boolean isValid(String phoneNo) {
        if (TextUtils.isEmpty(edtFname.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_fname));
            return false;
        } else if (TextUtils.isEmpty(edtLname.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_lname));
            return false;
        } else if (TextUtils.isEmpty(edtAddress.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_address));
            return false;
        } else if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_contact_no));
            return false;
        } else if (phoneNo.length() != 10) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_invalid_contact));
            return false;
        } else if (spinCityList.getSelectedItemPosition() < 0) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.please_select_city_first));
            return false;
        }
        return true;
    }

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
                // The body's status is compared as the string "200", not as the HTTP code.
                if (response.body().getStatus().equals("200")) {
                    cityListObject = response.body().getCity_list();
                    for (int i = 0; i < response.body().getCity_list().size(); i++) {
                        // Names are appended to the existing list, so the adapter shows them in
                        // the same order as cityListObject.
                        cityList.add(response.body().getCity_list().get(i).getCity_name());
                    }

                    ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.row_spinner, cityList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinCityList.setAdapter(adapter);

                    String id = Pref.getValue(activity, StringLabels.city, "");
                    for (int i = 0; i < cityListObject.size(); i++) {
                        // The saved city id is compared without regard to case; if no id matches,
                        // the spinner keeps its default selection.
                        if (id.equalsIgnoreCase(cityListObject.get(i).getCity_id())) {
                            spinCityList.setSelection(i);
                            break;
                        }
                    }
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

    private void callUpdateProfileAPI(String phoneNo) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // A stored user type is absent by default, and the true default makes the update send the
        // loader type.
        if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true)) {
            user_type = StringLabels.user_type_loader;
        } else {
            user_type = StringLabels.user_type_provider;
        }
        params.put("user_id", Pref.getValue(activity, StringLabels.user_id, ""));
        params.put("user_type", user_type);
        if (userPropic != null)
            params.put("profile_picture", "data:image/jpeg;base64," + userPropic);
        params.put("first_name", edtFname.getText().toString());
        params.put("last_name", edtLname.getText().toString());
        params.put("address", edtAddress.getText().toString());
        params.put("contact_no", phoneNo);
        params.put("city", getCityId(spinCityList.getSelectedItemPosition()));

        // Authentication uses the stored token as a Bearer header, separate from the form
        // parameters.
        Call<EditProfileResponseModel> call = ApiClient.getClient().updateProfile(params, "Bearer " + Pref.getValue(activity, StringLabels.user_token, ""));
        call.enqueue(new Callback<EditProfileResponseModel>() {

            @Override
            public void onResponse(Call<EditProfileResponseModel> call, Response<EditProfileResponseModel> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("200")) {
                        EditProfileResponseModel.DataBean.UserDetailBean data = response.body().getData().getUserDetail();

                        // All profile fields from the response, including a possibly new user
                        // token, overwrite the cached values that initView reads the next time
                        // this screen opens.
                        Pref.setValue(activity, StringLabels.user_id, data.getUser_id());
                        Pref.setValue(activity, StringLabels.user_type, data.getUser_type());
                        Pref.setValue(activity, StringLabels.loader_type, data.getLoader_type());
                        Pref.setValue(activity, StringLabels.firm_name, data.getFirm_name());
                        Pref.setValue(activity, StringLabels.address, data.getAddress());
                        Pref.setValue(activity, StringLabels.no_of_commerce_reg, data.getNo_of_commerce_reg());
                        Pref.setValue(activity, StringLabels.contact_person_name, data.getContact_person_name());

                        Pref.setValue(activity, StringLabels.city, data.getCity());
                        Pref.setValue(activity, StringLabels.city_name, data.getCity_name());
                        Pref.setValue(activity, StringLabels.first_name, data.getFirst_name());
                        Pref.setValue(activity, StringLabels.last_name, data.getLast_name());
                        Pref.setValue(activity, StringLabels.username, data.getUsername());
                        Pref.setValue(activity, StringLabels.is_verified, data.getIs_verified());
                        Pref.setValue(activity, StringLabels.verify_token, data.getVerify_token());
                        Pref.setValue(activity, StringLabels.contact_no, data.getContact_no());
                        Pref.setValue(activity, StringLabels.no_of_trucks, data.getNo_of_trucks());
                        Pref.setValue(activity, StringLabels.user_img, data.getImage_path());
                        Pref.setValue(activity, StringLabels.truck_immarticulation, data.getTruck_immarticulation());
                        Pref.setValue(activity, StringLabels.user_token, data.getUser_token());

                        // The screen closes only when the user dismisses the success alert.
                        AlertUtils.showSimpleAlert(activity, getResources().getString(R.string.title_edit_profile), response.body().getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

                    } else if (response.body().getStatus().equals("401")) {
                        AlertUtils.showSimpleAlert(activity, getString(R.string.error_logged_out), getString(R.string.error_invalid_token), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears every saved preference, including the sign-in and
                                // language flags, before returning to the sign-in options with an
                                // empty back stack.
                                Pref.setClear(activity);
                                startActivity(new Intent(activity, SignInOptionMapActivity.class));
                                finishAffinity();
                            }
                        });
                    }
                } else {
                    // For a non-2xx HTTP code, the alert shows the HTTP status message, not a
                    // message from the body.
                    AlertUtils.showSimpleAlert(activity, response.message());
                }
            }

            @Override
            public void onFailure(Call<EditProfileResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
            }
        });

    }

    /**
     * The position indexes cityListObject directly; this relies on the spinner adapter having been
     * built from that same list in the same order.
     */
    private String getCityId(int position) {
        return cityListObject.get(position).getCity_id();
    }
}
