/*
 * Drives the profile screen through Robolectric against the test server. A provider is registered
 * with its plan expired yesterday, signs in, and the profile inside HomeActivity is checked for
 * name, city, username, formatted phone and plan date. A tap on renew ends in a toast and leaves
 * the date as it was. A purchase passed straight to FragmentProfile.onPurchasesUpdated then moves
 * the date to a month after today. A loader's profile, opened under a different menu id, hides the
 * plan block and still opens the editor; both tests reach the screen through openProfile.
 */
package www.yolla.tr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import www.yolla.tr.activity.EditProfileActivity;
import www.yolla.tr.activity.HomeActivity;
import www.yolla.tr.activity.SignInActivity;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.fragment.FragmentProfile;
import www.yolla.tr.utils.Pref;

/** The profile shows the user's details and, for a provider, the plan row, which a purchase renews. */
public class ProfileTest extends AppTest {

    /**
     * Plan dates appear on the row as day, month and year with spaces, for example 05 03 2024.
     */
    private static final DateTimeFormatter ROW_DATE = DateTimeFormatter.ofPattern("dd MM yyyy");

    @Test
    public void providerSeesDetailsAndPlanAndRenewsIt() throws Exception {
        // Drops the first two characters of the generated phone; the account is registered with
        // "05" in their place.
        String digits = phone().substring(2);
        String username = "prof" + digits;
        String userId = registerProvider(username, "secret123", "05" + digits, "6");
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // Puts the plan's expiry in the past, so the renew row has something to renew and its date
        // can be checked before and after.
        server.store().setPlanExpiry(userId, yesterday);

        // Cleared before SignInActivity is created so the screen starts as a provider sign-in and
        // not a loader one.
        Pref.setValueboolean(RuntimeEnvironment.getApplication(), StringLabels.user_type_is_loader, false);
        SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
        type(signIn, R.id.edt_sign_in_username, username);
        // Six characters are refused on the device with error_length_pass, before the correct
        // password is typed.
        type(signIn, R.id.edt_sign_in_password, "secret");
        signIn.findViewById(R.id.btn_sign_in_sign_in).performClick();
        assertEquals(signIn.getString(R.string.error_length_pass), alertMessage());
        type(signIn, R.id.edt_sign_in_password, "secret123");
        signIn.findViewById(R.id.btn_sign_in_sign_in).performClick();
        waitForStarted(HomeActivity.class);

        // Providers reach the profile through nav_menu5; loaders use nav_menu2 below.
        HomeActivity home = openProfile(R.id.nav_menu5);
        View root = home.getWindow().getDecorView();
        assertTrue(shows(root, "Ali Kaya"));
        assertTrue(shows(root, "Ankara"));
        assertTrue(shows(root, username));
        // Rebuilds the displayed phone from the nine digits; with digits 321234567 the expected
        // text is "0 (532) 123 45 67".
        assertTrue(shows(root, "0 (5" + digits.substring(0, 2) + ") " + digits.substring(2, 5) + " "
                + digits.substring(5, 7) + " " + digits.substring(7)));
        assertTrue(shows(root, yesterday.format(ROW_DATE)));

        RecyclerView rows = home.findViewById(R.id.recycle_frag_profile_transaction_list);
        // The first row of the transaction list holds the subscription; its renew button is the
        // one tapped.
        rows.getChildAt(0).findViewById(R.id.row_transactions_subscription_renew).performClick();
        waitUntil(() -> home.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // The failed renewal must leave the expired date on screen.
        assertTrue(shows(root, yesterday.format(ROW_DATE)));

        // The profile fragment is the one held in container_home, so purchase updates can be sent
        // to it directly.
        FragmentProfile profile = (FragmentProfile) home.getSupportFragmentManager().findFragmentById(R.id.container_home);
        profile.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(
                new Purchase("{\"productId\":\"provider_one_month_plan\",\"purchaseToken\":\"t2\"}", "sig")));
        // A one-month plan bought today is expected to show today plus one month in the row
        // format.
        String renewed = LocalDate.now().plusMonths(1).format(ROW_DATE);
        waitUntil(() -> shows(root, renewed));
        assertTrue(shows(root, home.getString(R.string.yolla_provider)));
    }

    @Test
    public void loaderProfileHasNoPlanRow() throws Exception {
        String digits = phone().substring(2);
        String username = "profl" + digits;
        registerLoader(username, "secret123", "05" + digits, "6");
        signIn(username, "secret123", true);

        HomeActivity home = openProfile(R.id.nav_menu2);
        assertTrue(shows(home.getWindow().getDecorView(), username));
        // The plan block is hidden for loaders, whether as GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, home.findViewById(R.id.linearSub).getVisibility());

        // With the stored contact number emptied, a freshly opened profile must still let the edit
        // icon start EditProfileActivity.
        Pref.setValue(home, StringLabels.contact_no, "");
        openProfile(R.id.nav_menu2).findViewById(R.id.img_profile_edit).performClick();
        waitForStarted(EditProfileActivity.class);
    }

    /** Opens Home on the profile, as the app does with the screenId extra. */
    private static HomeActivity openProfile(int screenId) {
        // The screenId extra picks which menu entry Home opens, here the profile.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("screenId", screenId);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The profile fragment is attached after setup, so the test waits for its username view
        // before anyone reads the screen.
        waitUntil(() -> home.findViewById(R.id.txt_profile_user_username) != null);
        return home;
    }
}
