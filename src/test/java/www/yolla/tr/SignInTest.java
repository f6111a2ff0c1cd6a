/*
 * Signs a loader and a provider in through the landing map and checks what a successful sign-in
 * stores in Pref. The loader first hits an empty username and then a wrong password, which leaves
 * is_signin false. The right password starts HomeActivity, finishes the sign-in screen and stores
 * id, type, names, city, token and plan dates. A third test shows the password rules giving alerts
 * before any call to the server. Usernames come from a counter, so runs do not clash with accounts
 * already on the server.
 */
package www.yolla.tr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;

import www.yolla.tr.activity.HomeActivity;
import www.yolla.tr.activity.SignInActivity;
import www.yolla.tr.activity.SignInOptionMapActivity;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.utils.Pref;

/** J6: a registered loader or provider signs in and lands Home with the profile stored; bad input is refused. */
public class SignInTest extends AppTest {

    /**
     * Seeded from nanoTime below 100000000 and raised before each use, so usernames differ between
     * runs and tests.
     */
    private static long next = System.nanoTime() % 100000000L;

    @Test
    public void loaderSignsInAfterAWrongPassword() throws Exception {
        String username = "signloader" + (++next);
        String userId = registerLoader(username, "secret123", phone(), "34");
        SignInActivity signIn = open(true);
        // Coming from the loader button, the screen shows the loader label.
        assertTrue(shows(signIn.getWindow().getDecorView(), signIn.getString(R.string.loader)));

        signInWith(signIn, "", "secret123");
        // An empty username is refused on the device with error_username.
        waitForAlert(signIn.getString(R.string.error_username));
        signInWith(signIn, username, "wrongpass1");
        // A wrong password gets the server's message and leaves the user signed out.
        waitForAlert("Invalid username or password");
        assertFalse(Pref.getValueboolean(signIn, StringLabels.is_signin, false));

        signInWith(signIn, username, "secret123");
        waitForStarted(HomeActivity.class);
        // Sign-in closes itself once Home starts.
        assertTrue(signIn.isFinishing());
        assertTrue(Pref.getValueboolean(signIn, StringLabels.is_signin, false));
        assertEquals(userId, Pref.getValue(signIn, StringLabels.user_id, ""));
        // Loaders are stored as type 1; providers below are type 2.
        assertEquals("1", Pref.getValue(signIn, StringLabels.user_type, ""));
        assertEquals("Ali", Pref.getValue(signIn, StringLabels.first_name, ""));
        assertEquals("34", Pref.getValue(signIn, StringLabels.city, ""));
        assertFalse(Pref.getValue(signIn, StringLabels.user_token, "").isEmpty());
        // The plan dates are stored in ISO form: today and the same day next month.
        assertEquals(LocalDate.now().toString(), Pref.getValue(signIn, "plan_purchase_date", ""));
        assertEquals(LocalDate.now().plusMonths(1).toString(), Pref.getValue(signIn, "plan_expire_date", ""));
    }

    @Test
    public void providerSignsIn() throws Exception {
        String username = "signprovider" + (++next);
        String userId = registerProvider(username, "secret123", phone(), "6");
        SignInActivity signIn = open(false);
        assertTrue(shows(signIn.getWindow().getDecorView(), signIn.getString(R.string.provider)));

        signInWith(signIn, username, "secret123");
        waitForStarted(HomeActivity.class);
        assertEquals(userId, Pref.getValue(signIn, StringLabels.user_id, ""));
        assertEquals("2", Pref.getValue(signIn, StringLabels.user_type, ""));
        // The firm name is stored as "Firm " followed by the username.
        assertEquals("Firm " + username, Pref.getValue(signIn, StringLabels.firm_name, ""));
    }

    @Test
    public void passwordRulesAreCheckedBeforeTheServer() {
        // Opened straight away, without the map, since no server call is expected.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signInWith(signIn, "someone", "");
        waitForAlert(signIn.getString(R.string.error_pass));
        signInWith(signIn, "someone", "short12");
        // Seven characters still fail the length rule.
        waitForAlert(signIn.getString(R.string.error_length_pass));
        signInWith(signIn, "someone", "abc 12345");
        // Nine characters with a space pass the length rule and fail the whitespace rule.
        waitForAlert(signIn.getString(R.string.error_ws_in_pass));
    }

    /** Opens sign-in from the landing map's loader or provider button, as a user does. */
    private static SignInActivity open(boolean asLoader) {
        SignInOptionMapActivity map = Robolectric.buildActivity(SignInOptionMapActivity.class).setup().get();
        // The loader and provider buttons both lead to the same sign-in screen, set to the chosen
        // role.
        map.findViewById(asLoader ? R.id.btn_sign_up_map_loader_registration_button
                : R.id.btn_sign_up_map_provider_registration_button).performClick();
        return waitForStarted(SignInActivity.class);
    }

    private static void signInWith(SignInActivity signIn, String username, String password) {
        type(signIn, R.id.edt_sign_in_username, username);
        type(signIn, R.id.edt_sign_in_password, password);
        signIn.findViewById(R.id.btn_sign_in_sign_in).performClick();
    }
}
