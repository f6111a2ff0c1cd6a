/*
 * Checks the home drawer for each user type: which menu items are visible and in what order, and
 * which fragment each opens in the home container. Loaders and providers each get their own item
 * set ending in a sign-out item that asks for confirmation. Confirming ends the server session and
 * opens the landing map, while declining keeps the user signed in. A server error on logout keeps
 * the local session, but a token the server has already dropped still lets sign-out complete. The
 * privacy policy link opens a page from the app's assets.
 */
package www.yolla.tr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.Menu;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import www.yolla.tr.activity.HomeActivity;
import www.yolla.tr.activity.PrivacyPolicyActivity;
import www.yolla.tr.activity.SignInActivity;
import www.yolla.tr.activity.SignInOptionMapActivity;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.fragment.ContactUsFragment;
import www.yolla.tr.fragment.FragmentAdListing;
import www.yolla.tr.fragment.FragmentHomeMap;
import www.yolla.tr.fragment.FragmentProfile;
import www.yolla.tr.fragment.VehiclesFragment;
import www.yolla.tr.utils.Pref;

/** The home drawer by user type, signing out from it, and the privacy policy. */
public class HomeDrawerTest extends AppTest {

    private static final String PASSWORD = "secret123";

    @Test
    public void loaderSeesLoaderItemsAndSignsOut() throws Exception {
        // nanoTime gives each run's account its own username.
        String name = "drawerl" + System.nanoTime();
        registerLoader(name, PASSWORD, phone(), "6");
        SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
        type(signIn, R.id.edt_sign_in_username, name);
        type(signIn, R.id.edt_sign_in_password, "short");
        signIn.findViewById(R.id.btn_sign_in_sign_in).performClick();
        waitForAlert(signIn.getString(R.string.error_length_pass));
        type(signIn, R.id.edt_sign_in_password, PASSWORD);
        signIn.findViewById(R.id.btn_sign_in_sign_in).performClick();
        HomeActivity home = waitForStarted(HomeActivity.class);

        // The list is in menu order, so this checks both which items show and their sequence.
        assertEquals(Arrays.asList(R.id.nav_menu1, R.id.nav_menu2, R.id.nav_menu8, R.id.nav_menu_contact_1,
                R.id.nav_menu3), visibleItems(home));
        assertOpens(home, R.id.nav_menu2, FragmentProfile.class);
        assertOpens(home, R.id.nav_menu8, VehiclesFragment.class);
        assertOpens(home, R.id.nav_menu_contact_1, ContactUsFragment.class);
        // The map item is tapped last, returning the container to the home map after the other
        // fragments.
        assertOpens(home, R.id.nav_menu1, FragmentHomeMap.class);

        // The token is read before sign-out and replayed against the API afterwards.
        String token = Pref.getValue(home, StringLabels.user_token, "");
        tap(home, R.id.nav_menu3);
        assertEquals(home.getString(R.string.signout_message), alertMessage());
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStarted(SignInOptionMapActivity.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("city_id", "6");
        // A 401 for the old token shows that the server ended the session, not only the app.
        assertEquals("401", ApiClient.getClient().getProviderList(map, "Bearer " + token).execute().body().getStatus());
    }

    @Test
    public void providerSeesProviderItemsAndPrivacyPolicy() throws Exception {
        HomeActivity home = signIn(false);

        assertEquals(Arrays.asList(R.id.nav_menu4, R.id.nav_menu5, R.id.nav_menu6, R.id.nav_menu_contact_2,
                R.id.nav_menu7), visibleItems(home));
        assertOpens(home, R.id.nav_menu5, FragmentProfile.class);
        assertOpens(home, R.id.nav_menu6, FragmentAdListing.class);
        assertOpens(home, R.id.nav_menu_contact_2, ContactUsFragment.class);
        assertOpens(home, R.id.nav_menu4, FragmentHomeMap.class);

        tap(home, R.id.nav_menu7);
        assertEquals(home.getString(R.string.signout_message), alertMessage());
        // Declining leaves the user in home: the drawer still opens fragments and the signed-in
        // flag stays true.
        button(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertOpens(home, R.id.nav_menu_contact_2, ContactUsFragment.class);
        assertTrue(Pref.getValueboolean(home, StringLabels.is_signin, false));

        home.findViewById(R.id.privacy_policy).performClick();
        PrivacyPolicyActivity privacy = waitForStarted(PrivacyPolicyActivity.class);
        WebView web = privacy.findViewById(R.id.web_sign_in_option_map);
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());
    }

    /** A server error keeps the session; a token the server already ended (signed in elsewhere) still signs the app out. */
    @Test
    public void signOutWithEndedTokenStillSignsOut() throws Exception {
        HomeActivity home = signIn(true);
        HashMap<String, String> login = new HashMap<>();
        login.put("username", Pref.getValue(home, StringLabels.username, ""));
        login.put("password", PASSWORD);
        // Logging in again through the API, outside the app, ends the app's token on the server.
        ApiClient.getClient().login(login).execute();

        // Only the logout call fails, so this attempt must show the response error and leave
        // is_signin true.
        server.fail("logout");
        tap(home, R.id.nav_menu3);
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForAlert(home.getString(R.string.response_error));
        assertTrue("a failed sign-out keeps the session", Pref.getValueboolean(home, StringLabels.is_signin, false));
        // Called with no endpoint before the retry, which the test then expects to reach the
        // landing map.
        server.fail();

        tap(home, R.id.nav_menu3);
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStarted(SignInOptionMapActivity.class);
        assertFalse(Pref.getValueboolean(home, StringLabels.is_signin, true));
    }

    /** Registers a loader or a provider and signs it in. */
    private static HomeActivity signIn(boolean loader) throws Exception {
        String name = "drawer" + System.nanoTime();
        if (loader) {
            registerLoader(name, PASSWORD, phone(), "6");
        } else {
            registerProvider(name, PASSWORD, phone(), "6");
        }
        // Signs in with the user-type flag matching the account just registered.
        return signIn(name, PASSWORD, loader);
    }

    /**
     * Collects the ids of visible items in menu order; hidden items are skipped, so the other user
     * type's entries never appear.
     */
    private static List<Integer> visibleItems(HomeActivity home) {
        Menu menu = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                ids.add(menu.getItem(i).getItemId());
            }
        }
        return ids;
    }

    private static void tap(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        waitUntil(() -> true);
    }

    private static void assertOpens(HomeActivity home, int item, Class<?> fragment) {
        tap(home, item);
        // The fragment in the home container must be exactly this class; a subclass fails the
        // equality check.
        assertEquals(fragment, home.getSupportFragmentManager().findFragmentById(R.id.container_home).getClass());
    }

    /**
     * Returns a button of the latest dialog, which must be an appcompat AlertDialog or the cast
     * throws.
     */
    private static android.widget.Button button(int which) {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }
}
