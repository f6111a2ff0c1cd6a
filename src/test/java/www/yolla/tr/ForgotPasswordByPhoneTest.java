/*
 * Runs the phone-based reset from the sign-in screen's forgot link. It passes through an empty
 * phone screen and an unknown number, then enters the registered number, whose code goes into the
 * pin view to open the change-password screen. That screen must reject mismatched and too-short
 * passwords before accepting a new one. Afterwards sign-in must fail with the old password and
 * succeed with the new one.
 */
package www.yolla.tr;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import www.yolla.tr.activity.ChangePasswordActivity;
import www.yolla.tr.activity.HomeActivity;
import www.yolla.tr.activity.PhoneNumberActivity;
import www.yolla.tr.activity.SignInActivity;
import www.yolla.tr.activity.VerifyUserActivity;

/** A forgotten password is replaced after a code sent to the registered phone. */
public class ForgotPasswordByPhoneTest extends AppTest {

    @Test
    public void newPasswordByPhoneCodeReplacesTheOldOne() throws Exception {
        String digits = phone().substring(2);
        String name = "forgot" + digits, phone = "05" + digits;
        registerLoader(name, "oldpass12", phone, "34");

        // A device that never registered has no saved number: the phone screen opens empty.
        SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
        signIn.findViewById(R.id.txt_sign_in_forgot_pass).performClick();
        PhoneNumberActivity phoneScreen = waitForStarted(PhoneNumberActivity.class);
        assertEquals("", ((EditText) phoneScreen.findViewById(R.id.phone_input)).getText().toString());
        click(phoneScreen, R.id.btn_register_mobile_next, phoneScreen.getString(R.string.error_contact_no));
        // Only the first digit changes, so the number keeps its length but is not registered: a
        // leading 9 becomes 1, and any other digit becomes 9.
        String unknown = digits.charAt(0) == '9' ? "1" + digits.substring(1) : "9" + digits.substring(1);
        type(phoneScreen, R.id.phone_input, unknown);
        click(phoneScreen, R.id.btn_register_mobile_next, "No account is registered with this mobile number");
        type(phoneScreen, R.id.phone_input, digits);
        phoneScreen.findViewById(R.id.btn_register_mobile_next).performClick();

        VerifyUserActivity verify = waitForStarted(VerifyUserActivity.class);
        ((EditText) ((ViewGroup) verify.findViewById(R.id.pinview)).getChildAt(0)).setText(lastCode(phone));

        ChangePasswordActivity change = waitForStarted(ChangePasswordActivity.class);
        type(change, R.id.edt_new_password, "newpass12");
        type(change, R.id.edt_new_confirm_password, "newpass13");
        click(change, R.id.btn_forgot_pass_reset, change.getString(R.string.error_match_password));
        // Both entries match and have five characters, so only the length rule can fail.
        type(change, R.id.edt_new_password, "new12");
        type(change, R.id.edt_new_confirm_password, "new12");
        click(change, R.id.btn_forgot_pass_reset, change.getString(R.string.error_length_pass));
        type(change, R.id.edt_new_password, "newpass12");
        type(change, R.id.edt_new_confirm_password, "newpass12");
        change.findViewById(R.id.btn_forgot_pass_reset).performClick();

        signIn = waitForStarted(SignInActivity.class);
        type(signIn, R.id.edt_sign_in_username, name);
        type(signIn, R.id.edt_sign_in_password, "oldpass12");
        click(signIn, R.id.btn_sign_in_sign_in, "Invalid username or password");
        type(signIn, R.id.edt_sign_in_password, "newpass12");
        signIn.findViewById(R.id.btn_sign_in_sign_in).performClick();
        waitForStarted(HomeActivity.class);
    }

    /**
     * Clicks the view and waits for the alert text that the click must raise.
     */
    private static void click(Activity a, int id, String alert) {
        a.findViewById(id).performClick();
        waitForAlert(alert);
    }
}
