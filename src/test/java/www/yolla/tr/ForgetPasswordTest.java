/*
 * Walks the e-mail reset screen through its three outcomes. An address with no domain ending fails
 * the format check, and an unknown address gets the not-registered alert. The registered address
 * gets the sent message, and the test server's outbox must show that recipient. Confirming the
 * final alert must open the landing map and finish the reset screen.
 */
package www.yolla.tr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import www.yolla.tr.activity.ForgetPasswordActivity;
import www.yolla.tr.activity.SignInOptionMapActivity;

/** A forgotten password is mailed to the account's e-mail address, then the landing map opens. */
public class ForgetPasswordTest extends AppTest {

    @Test
    public void newPasswordIsMailedAfterAnInvalidAddress() throws Exception {
        String n = phone().substring(2);
        String email = "forgot" + n + "@example.com";
        registerLoader(email, "secret123", "05" + n, "35");
        ForgetPasswordActivity forgot = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        EditText field = forgot.findViewById(R.id.edt_forgot_pass_email);

        // The address lacks the part after the last dot, so the e-mail format check rejects it.
        field.setText("forgot" + n + "@example");
        forgot.findViewById(R.id.btn_forgot_pass_reset).performClick();
        waitForAlert(forgot.getString(R.string.error_invalid_email));

        field.setText("nobody" + n + "@example.com");
        forgot.findViewById(R.id.btn_forgot_pass_reset).performClick();
        waitForAlert("No account is registered with this e-mail address");

        field.setText(email);
        forgot.findViewById(R.id.btn_forgot_pass_reset).performClick();
        waitForAlert("A new password has been sent to " + email);
        List<String[]> mail = server.sentMail();
        // Each sent mail is recorded with its recipient first; the latest one must go to the
        // account's address.
        assertEquals(email, mail.get(mail.size() - 1)[0]);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStarted(SignInOptionMapActivity.class);
        assertTrue(forgot.isFinishing());
    }
}
