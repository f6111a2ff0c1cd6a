/*
 * Exercises the contact-us entry in the home drawer for both user types and the terms links on
 * both registration screens. The drawer test registers a loader and a provider through the base
 * class and signs each in through the sign-in screen. It then checks that only the contact item
 * for that type is visible, and that the item swaps in the contact text and the toolbar title. The
 * terms test fills a provider form without ticking the terms box, then follows each terms link to
 * the terms screen and its bundled HTML page.
 */
package www.yolla.tr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import www.yolla.tr.activity.HomeActivity;
import www.yolla.tr.activity.RegistrationLoaderActivity;
import www.yolla.tr.activity.RegistrationProviderActivity;
import www.yolla.tr.activity.SignInActivity;
import www.yolla.tr.activity.TermConditionActivity;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.utils.Pref;

/** Contact us from the drawer, and the registration screens' terms links. */
public class ContactAndTermsTest extends AppTest {

    @Test
    public void drawerContactItemShowsContactUsForEachUserType() throws Exception {
        // Both usernames take the same digits from phone() with different prefixes, so the two
        // accounts stay distinct within one run.
        String loader = "cl" + phone().substring(2), provider = "cp" + phone().substring(2);
        registerLoader(loader, "secret123", phone(), "34");
        registerProvider(provider, "secret123", phone(), "6");

        HomeActivity home = signIn(true, loader);
        assertFalse(home.navigationView.getMenu().findItem(R.id.nav_menu_contact_2).isVisible());
        showsContactUs(home, R.id.nav_menu_contact_1);

        home = signIn(false, provider);
        assertFalse(home.navigationView.getMenu().findItem(R.id.nav_menu_contact_1).isVisible());
        showsContactUs(home, R.id.nav_menu_contact_2);
    }

    @Test
    public void termsLinksOpenTheTermsPage() throws Exception {
        // Marks the device as a provider before the provider registration screen is built.
        Pref.setValueboolean(RuntimeEnvironment.getApplication(), StringLabels.user_type_is_loader, false);
        RegistrationProviderActivity reg = Robolectric.setupActivity(RegistrationProviderActivity.class);
        Spinner city = reg.findViewById(R.id.spin_register_provider_city);
        // The city list arrives after setup, so the spinner is waited on until it holds more than
        // one entry before position 34 is selected.
        waitUntil(() -> city.getCount() > 1);
        city.setSelection(34);
        type(reg, R.id.edt_sign_up_provider_firm_name, "Kaya Lojistik");
        type(reg, R.id.edt_sign_up_provider_address, "Street 1");
        type(reg, R.id.edt_sign_up_provider_no_of_commerce_register, "1234");
        type(reg, R.id.edt_sign_up_provider_person_name, "Ali");
        type(reg, R.id.edt_sign_up_provider_lname, "Kaya");
        type(reg, R.id.edt_sign_up_provider_user_name, "terms" + phone().substring(2));
        type(reg, R.id.edt_sign_up_provider_contact_no, phone().substring(2));
        type(reg, R.id.edt_sign_up_provider_password, "secret123");
        type(reg, R.id.edt_sign_up_provider_confirm_password, "secret123");
        // the terms box is left unchecked
        reg.findViewById(R.id.btn_sign_up_provider_sign_up).performClick();
        // With the other fields filled, the click gets as far as the terms check and stops there.
        waitForAlert(reg.getString(R.string.please_accept_terms_and_conditions));

        reg.findViewById(R.id.tv_t_and_c).performClick();
        TermConditionActivity terms = waitForStarted(TermConditionActivity.class);
        WebView web = terms.findViewById(R.id.web_sign_in_option_map);
        // Robolectric's WebView shadow records the last URL passed to loadUrl, so the page is
        // checked by its asset path.
        assertEquals("file:///android_asset/terms.html", shadowOf(web).getLastLoadedUrl());
        // The bundled file must exist and mention callFromActivity; a missing asset makes open
        // throw and fails the test.
        try (InputStream in = terms.getAssets().open("terms.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("callFromActivity"));
        }

        // On the loader screen the general terms link works at once, while the person link is used
        // only after the loader-type spinner moves to position 1 and the link is shown.
        RegistrationLoaderActivity loaderReg = Robolectric.setupActivity(RegistrationLoaderActivity.class);
        loaderReg.findViewById(R.id.tv_t_and_c).performClick();
        waitForStarted(TermConditionActivity.class);
        ((Spinner) loaderReg.findViewById(R.id.spin_register_loader_loader_type)).setSelection(1);
        waitUntil(() -> loaderReg.findViewById(R.id.tv_t_and_c_person).isShown());
        loaderReg.findViewById(R.id.tv_t_and_c_person).performClick();
        waitForStarted(TermConditionActivity.class);
    }

    /** Signs in through the sign-in screen, first with a too short password. */
    private static HomeActivity signIn(boolean loader, String username) {
        // The user-type flag is stored before the sign-in screen is built, so it matches the
        // account registered as a loader or a provider.
        Pref.setValueboolean(RuntimeEnvironment.getApplication(), StringLabels.user_type_is_loader, loader);
        SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
        type(signIn, R.id.edt_sign_in_username, username);
        type(signIn, R.id.edt_sign_in_password, "secret");
        signIn.findViewById(R.id.btn_sign_in_sign_in).performClick();
        // A six-character password gets the length alert; the sign-in below then succeeds with the
        // nine-character one.
        waitForAlert(signIn.getString(R.string.error_length_pass));
        type(signIn, R.id.edt_sign_in_password, "secret123");
        signIn.findViewById(R.id.btn_sign_in_sign_in).performClick();
        return waitForStarted(HomeActivity.class);
    }

    /**
     * Asserts the item is visible and fires it as a drawer tap would. It then waits until the home
     * container shows the contact text and checks that the toolbar title reads contact us.
     */
    private static void showsContactUs(HomeActivity home, int item) {
        Menu menu = home.navigationView.getMenu();
        assertTrue(menu.findItem(item).isVisible());
        menu.performIdentifierAction(item, 0);
        waitUntil(() -> shows(home.findViewById(R.id.container_home), home.getString(R.string.contact_us_text)));
        assertEquals(home.getString(R.string.contact_us), ((TextView) home.findViewById(R.id.txt_toolbar_name)).getText().toString());
    }
}
