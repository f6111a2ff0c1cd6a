/*
 * Collects an email address, checks it on the device, and posts it to the forgot-password endpoint
 * through ApiClient. The reset button and the keyboard's Done action both follow the same path:
 * read the field, validate it with isValid, then call callForgotPassApi. The progressDialog from
 * BaseActivity is shown before the request and dismissed in both the response and failure
 * callbacks. A success alert leads back to SignInOptionMapActivity.
 */
package www.yolla.tr.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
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
import www.yolla.tr.responseModel.ForgotpasswordResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.Pref;

public class ForgetPasswordActivity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener {
    private EditText etEmail;
    private Button btnResetPass;
    private TextView tvUserType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        findviewbyToolbar(getString(R.string.title_forgot_pass));
        initView();
    }

    private void initView() {
        ImageView ivBack = findViewById(R.id.img_toolbar_left_button);
        ivBack.setImageResource(R.mipmap.ic_back);
        ivBack.setVisibility(View.VISIBLE);
        etEmail = findViewById(R.id.edt_forgot_pass_email);
        btnResetPass = findViewById(R.id.btn_forgot_pass_reset);
        tvUserType = findViewById(R.id.txt_forgot_pass_user_type);
        // The label follows the stored user_type_is_loader flag; if the flag was never stored, the
        // default of true shows the loader label.
        if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true))
            tvUserType.setText(getResources().getString(R.string.loader));
        else
            tvUserType.setText(getResources().getString(R.string.provider));

        // The activity itself listens to both the button and the email field's editor actions, so
        // both routes share one validation and request path.
        btnResetPass.setOnClickListener(this);
        etEmail.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        String email = etEmail.getText().toString();
        if (isValid(email)) {
            callForgotPassApi(email);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action sends a request; other IME actions such as Next pass through
        // without effect.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String email = etEmail.getText().toString();
            if (isValid(email)) {
                callForgotPassApi(email);
            }
        }

        // Returning false leaves the event unconsumed, so the editor's default handling for the
        // action still runs after the request has started.
        return false;
    }

    private boolean isValid(String email) {
        if (TextUtils.isEmpty(email)) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_email));
            return false;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_invalid_email));
            return false;
        }

        return true;
    }

    /**
     * The raw field text is sent under the single key "email"; the dialog blocks the screen until
     * one of the two callbacks dismisses it.
     */
    private void callForgotPassApi(String email) {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);

        ApiClient.getClient().forgotPassword(params)
                .enqueue(new Callback<ForgotpasswordResponseModel>() {
                    @Override
                    public void onResponse(Call<ForgotpasswordResponseModel> call, Response<ForgotpasswordResponseModel> response) {
                        progressDialog.dismiss();
                        // There are two levels of status: the HTTP call must succeed, and then the
                        // body's own status string must equal "200". Any other body status shows
                        // the server's message, and a non-2xx HTTP reply shows the HTTP reason
                        // text from response.message().
                        if (response.isSuccessful()) {
                            if (response.body().getStatus().equals("200")) {
                                AlertUtils.showSimpleAlert(activity, getString(R.string.title_forgot_pass), response.body().getMessage(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the alert's button moves on: it opens the sign-in
                                        // option screen and finishes this activity, so Back does
                                        // not return to the form.
                                        startActivity(new Intent(activity, SignInOptionMapActivity.class));
                                        finish();
                                    }
                                });
                            } else {
                                AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                            }
                        } else {
                            AlertUtils.showSimpleAlert(activity, response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<ForgotpasswordResponseModel> call, Throwable t) {
                        // Network or conversion failures end here with a generic error message and
                        // leave the form open for another try.
                        progressDialog.dismiss();
                        AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
                    }
                });
    }
}
