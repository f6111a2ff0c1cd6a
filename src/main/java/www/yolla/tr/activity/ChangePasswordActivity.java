/*
 * Resets the signed-in user's password from two matching entries and, on success, sends the user
 * back to sign-in. The button click and the keyboard Done action on the confirm field both run the
 * same isValid check before CallAPI. CallAPI posts the stored user id and the new password, then
 * clears the back stack on a "200" status. Every failure (validation, server status, HTTP or
 * network) ends in a simple alert, so the user stays on this screen.
 */
package www.yolla.tr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import www.yolla.tr.responseModel.ResetPasswordResponse;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.Pref;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private EditText edt_new_password, edt_new_confirm_password;
    private Button btnForgotPass;
    private TextView tvUserType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        findviewbyToolbar(getString(R.string.label_change_password));
         initView();
    }

    private void initView() {
        ImageView ivback = findViewById(R.id.img_toolbar_left_button);
        ivback.setImageResource(R.mipmap.ic_back);
        ivback.setVisibility(View.VISIBLE);
        tvUserType = findViewById(R.id.txt_sign_in_user_type);
        edt_new_password = findViewById(R.id.edt_new_password);
        edt_new_confirm_password = findViewById(R.id.edt_new_confirm_password);
        btnForgotPass = findViewById(R.id.btn_forgot_pass_reset);
        // When no user type has been stored, the default of true shows the loader label.
        if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true)) {
            tvUserType.setText(getResources().getString(R.string.loader));
        } else {
            tvUserType.setText(getResources().getString(R.string.provider));
        }

        // Only the confirm field listens for the Done key, so it acts as the last field of the
        // form.
        edt_new_confirm_password.setOnEditorActionListener(this);
        btnForgotPass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forgot_pass_reset:
                // A submit runs only when every validation rule passes; isValid has already shown
                // the alert for the first failing rule.
                if (isValid(edt_new_password.getText().toString(), edt_new_confirm_password.getText().toString()))
                    CallAPI();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (isValid(edt_new_password.getText().toString(), edt_new_confirm_password.getText().toString()))
                CallAPI();
        }
        // Returning false leaves the event unconsumed, so the keyboard still does its default Done
        // handling after the check.
        return false;
    }

    /**
     * The progress dialog is shown before the request and dismissed in both callbacks, so every
     * outcome clears it.
     */
    private void CallAPI() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Pref.getValue(activity, StringLabels.user_id, ""));
        // The trim changes nothing here, because isValid has already rejected any space character.
        params.put("password", edt_new_password.getText().toString().trim());
        Call<ResetPasswordResponse> call = ApiClient.getClient().resetPassword(params);
        call.enqueue(new Callback<ResetPasswordResponse>() {
            @Override
            public void onResponse(Call<ResetPasswordResponse> call, Response<ResetPasswordResponse> response) {
                progressDialog.dismiss();
                // Two levels of success: the HTTP code must be 2xx, and the body's status field
                // must be the string "200"; any other status shows the server's message.
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("200")) {
                        startActivity(new Intent(activity, SignInActivity.class));
                        // finishAffinity removes this screen and all screens beneath it, so Back
                        // from sign-in cannot return to the signed-in flow.
                        finishAffinity();
                    } else
                        AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                } else {
                    AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
                }
            }

            @Override
            public void onFailure(Call<ResetPasswordResponse> call, Throwable t) {
                progressDialog.dismiss();
                AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
            }
        });
    }

    /**
     * Rules are checked in order and only the first failure is reported; for example, "abc" and
     * "abcd" fail on length before the mismatch is ever checked.
     */
    private boolean isValid(String new_pass, String con_pass) {
        if (TextUtils.isEmpty(new_pass)) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.enter_new_password));
            return false;
        } else if (TextUtils.isEmpty(con_pass)) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.enter_confirm_new_password));
            return false;
        } else if (new_pass.length() < 8 || con_pass.length() < 8) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_length_pass));
            return false;
        } else if (new_pass.contains(" ") || con_pass.contains(" ")) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_ws_in_pass));
            return false;
        } else if (!new_pass.equals(con_pass)) {
            AlertUtils.showSimpleAlert(activity, getString(R.string.error_match_password));
            return false;
        }
        return true;
    }
}
