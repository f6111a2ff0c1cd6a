/*
 * Covers provider registration from the form through the first ad, the plan purchase and phone
 * verification, then a sign-in that finds the ad in the provider's listing. Each screen's local
 * checks are hit along the way: unticked terms, a missing end date, an end date before the start,
 * and a missing city when the city list fails to load. The store purchase is first shown to fail
 * with a toast. onPurchasesUpdated is then called directly with a one-month plan, which moves the
 * flow to the phone screen. openForm resets the two Pref flags the form reads, so each test starts
 * in provider registration.
 */
package www.yolla.tr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import www.yolla.tr.activity.AdAnnouncementActivity;
import www.yolla.tr.activity.HomeActivity;
import www.yolla.tr.activity.PhoneNumberActivity;
import www.yolla.tr.activity.RegistrationProviderActivity;
import www.yolla.tr.activity.SignInActivity;
import www.yolla.tr.activity.SubscriptionPlanActivity;
import www.yolla.tr.activity.VerifyUserActivity;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.utils.Pref;

/** A provider registers with a first ad and a plan, signs in and finds the ad in its listing. */
public class RegistrationProviderTest extends AppTest {

    @Test
    public void providerRegistersWithFirstAdAndPlanThenSeesTheAd() throws Exception {
        String digits = phone().substring(2);
        String username = "prov" + digits;
        RegistrationProviderActivity form = openForm();
        // Password and confirmation match, so the only missing item is the terms box.
        fillForm(form, username, digits, "secret123", "secret123");
        form.findViewById(R.id.btn_sign_up_provider_sign_up).performClick();
        assertEquals(form.getString(R.string.please_accept_terms_and_conditions), alertMessage());
        ((android.widget.CheckBox) form.findViewById(R.id.cb_t_and_c)).setChecked(true);
        form.findViewById(R.id.btn_sign_up_provider_sign_up).performClick();

        AdAnnouncementActivity ad = waitForStarted(AdAnnouncementActivity.class);
        Spinner loadCity = ad.findViewById(R.id.spin_load_city);
        // Both spinners must hold more than one entry, the lists from the server having loaded,
        // before selections are made.
        waitUntil(() -> loadCity.getCount() > 1 && ((Spinner) ad.findViewById(R.id.spin_place_needed_truck)).getCount() > 1);
        ((EditText) ad.findViewById(R.id.edt_place_ad_load_place)).setText("Depot 7");
        ((EditText) ad.findViewById(R.id.edt_place_ad_delivery_place)).setText("Harbour 2");
        ((EditText) ad.findViewById(R.id.edt_place_ad_weight)).setText("12");
        loadCity.setSelection(34);
        ((Spinner) ad.findViewById(R.id.spin_dest_city)).setSelection(6);
        ad.findViewById(R.id.announce_next).performClick();
        // Without an end date, Next stops at error_to_date.
        assertEquals(ad.getString(R.string.error_to_date), alertMessage());
        pickDate(ad, R.id.edt_place_ad_to_date, 5);
        pickLastTruck(ad);
        // The sixth card is Lowbed, and tapping it sets the truck spinner to match.
        assertEquals("Lowbed", ((Spinner) ad.findViewById(R.id.spin_place_needed_truck)).getSelectedItem());
        ad.findViewById(R.id.announce_next).performClick();

        SubscriptionPlanActivity plan = waitForStarted(SubscriptionPlanActivity.class);
        // Null views are enough here; each call starts a viewing intent for its page.
        plan.openPrivacy(null);
        assertEquals("http://app-provider.example/politika", shadowOf(plan).getNextStartedActivity().getDataString());
        plan.openTerms(null);
        assertEquals("http://app-provider.example/sartlar", shadowOf(plan).getNextStartedActivity().getDataString());
        plan.findViewById(R.id.txt_sub_plan_button_pay_now).performClick();
        // Pay now cannot reach the store under test and shows cannot_purchase_item.
        waitUntil(() -> plan.getString(R.string.cannot_purchase_item).equals(ShadowToast.getTextOfLatestToast()));
        // Delivering a purchase for provider_one_month_plan directly is what moves the flow on to
        // the phone screen.
        plan.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(
                new Purchase("{\"productId\":\"provider_one_month_plan\",\"purchaseToken\":\"t1\"}", "sig")));

        PhoneNumberActivity phone = waitForStarted(PhoneNumberActivity.class);
        // The phone field is not typed here, so Next sends the code to the number from the form,
        // 05 plus the digits.
        phone.findViewById(R.id.btn_register_mobile_next).performClick();
        VerifyUserActivity verify = waitForStarted(VerifyUserActivity.class);
        EditText pin = (EditText) ((android.view.ViewGroup) verify.findViewById(R.id.pinview)).getChildAt(0);
        pin.setText(lastCode("05" + digits));
        SignInActivity signIn = waitForStarted(SignInActivity.class);

        type(signIn, R.id.edt_sign_in_username, username);
        type(signIn, R.id.edt_sign_in_password, "secret123");
        signIn.findViewById(R.id.btn_sign_in_sign_in).performClick();
        HomeActivity home = waitForStarted(HomeActivity.class);
        // nav_menu6 opens the provider's ad listing.
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_menu6, 0);
        // The listing shows the load place and city joined by a comma without a space, such as
        // "Depot 7,Ankara".
        String shown = "Depot 7," + loadCity.getItemAtPosition(34);
        waitUntil(() -> shows(home.getWindow().getDecorView(), shown));
    }

    @Test
    public void takenUsernameShowsTheServersMessage() throws Exception {
        String digits = phone().substring(2);
        String username = "prov" + digits;
        registerProvider(username, "secret123", "05" + digits, "6");
        RegistrationProviderActivity form = openForm();
        // A fresh contact number with the registered username, so only the username clashes.
        fillForm(form, username, phone().substring(2), "secret123", "secret123");
        ((android.widget.CheckBox) form.findViewById(R.id.cb_t_and_c)).setChecked(true);
        form.findViewById(R.id.btn_sign_up_provider_sign_up).performClick();
        // The alert carries the server's own text, not a string resource.
        waitForAlert("This username is already taken");
    }

    @Test
    public void toDateBeforeFromDateIsRefusedAndCleared() {
        AdAnnouncementActivity ad = Robolectric.setupActivity(AdAnnouncementActivity.class);
        waitUntil(() -> ((Spinner) ad.findViewById(R.id.spin_load_city)).getCount() > 1);
        // Start three days ahead and end one day ahead, so the end comes before the start.
        pickDate(ad, R.id.edt_place_ad_from_date, 3);
        pickDate(ad, R.id.edt_place_ad_to_date, 1);
        ad.findViewById(R.id.announce_next).performClick();
        assertEquals(ad.getString(R.string.error_dates), alertMessage());
        // A refused end date is also cleared from its field.
        assertEquals("", ((TextView) ad.findViewById(R.id.edt_place_ad_to_date)).getText().toString());
    }

    @Test
    public void listsThatFailToLoadShowAnAlertAndTheFormsAskForACity() {
        // Only the city list fails, so the form gets no cities to choose from.
        server.fail("get_turkey_city_list");
        RegistrationProviderActivity form = Robolectric.setupActivity(RegistrationProviderActivity.class);
        waitForAlert(form.getString(R.string.response_error));
        fillForm(form, "nocity" + phone(), phone().substring(2), "secret123", "secret123");
        ((android.widget.CheckBox) form.findViewById(R.id.cb_t_and_c)).setChecked(true);
        form.findViewById(R.id.btn_sign_up_provider_sign_up).performClick();
        // Terms ticked and passwords valid, so the missing city is the check that stops sign-up.
        waitForAlert(form.getString(R.string.please_select_city_first));
        server.fail("get_truck_list");
        // A fresh ad screen whose truck list fails shows the same response_error alert.
        waitForAlert(Robolectric.setupActivity(AdAnnouncementActivity.class).getString(R.string.response_error));

        server.fail("get_turkey_city_list");
        AdAnnouncementActivity ad = Robolectric.setupActivity(AdAnnouncementActivity.class);
        waitForAlert(ad.getString(R.string.response_error));
        Spinner truck = ad.findViewById(R.id.spin_place_needed_truck);
        // Only the city list failed for this ad screen, so the truck list loads.
        waitUntil(() -> truck.getCount() > 1);
        ((EditText) ad.findViewById(R.id.edt_place_ad_load_place)).setText("Depot 7");
        ((EditText) ad.findViewById(R.id.edt_place_ad_delivery_place)).setText("Harbour 2");
        ((EditText) ad.findViewById(R.id.edt_place_ad_weight)).setText("12");
        pickDate(ad, R.id.edt_place_ad_to_date, 5);
        truck.setSelection(1);
        ad.findViewById(R.id.announce_next).performClick();
        // Everything but the cities is filled, so Next asks for a city.
        waitForAlert(ad.getString(R.string.please_select_city_first));
    }

    /** Opens the form as the "register as provider" choice does, with the city list loaded. */
    private static RegistrationProviderActivity openForm() {
        // Both flags are cleared before the form is created; the phone screen it leads to then
        // starts in registration, not forgotten-password mode.
        Pref.setValueboolean(RuntimeEnvironment.getApplication(), StringLabels.click_on_forgot_password, false);
        Pref.setValueboolean(RuntimeEnvironment.getApplication(), StringLabels.user_type_is_loader, false);
        RegistrationProviderActivity form = Robolectric.setupActivity(RegistrationProviderActivity.class);
        // Waits for cities beyond the placeholder before choosing position 6.
        waitUntil(() -> ((Spinner) form.findViewById(R.id.spin_register_provider_city)).getCount() > 1);
        ((Spinner) form.findViewById(R.id.spin_register_provider_city)).setSelection(6);
        return form;
    }

    /**
     * Fills every text field; the city spinner and terms box are left to the caller.
     */
    private static void fillForm(Activity form, String username, String nineDigits, String password, String confirm) {
        ((EditText) form.findViewById(R.id.edt_sign_up_provider_firm_name)).setText("Kaya Lojistik");
        ((EditText) form.findViewById(R.id.edt_sign_up_provider_address)).setText("Street 1");
        ((EditText) form.findViewById(R.id.edt_sign_up_provider_no_of_commerce_register)).setText("12345");
        ((EditText) form.findViewById(R.id.edt_sign_up_provider_person_name)).setText("Ali");
        ((EditText) form.findViewById(R.id.edt_sign_up_provider_lname)).setText("Kaya");
        ((EditText) form.findViewById(R.id.edt_sign_up_provider_user_name)).setText(username);
        ((EditText) form.findViewById(R.id.edt_sign_up_provider_contact_no)).setText(nineDigits);
        ((EditText) form.findViewById(R.id.edt_sign_up_provider_password)).setText(password);
        ((EditText) form.findViewById(R.id.edt_sign_up_provider_confirm_password)).setText(confirm);
    }

    /** Taps a date field and sets the picker to today plus some days. */
    private static void pickDate(Activity activity, int field, int daysAhead) {
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Calendar.add carries across month and year ends, so 30 January plus five days gives 4
        // February.
        c.add(java.util.Calendar.DAY_OF_MONTH, daysAhead);
        // Calendar months start at 0, as updateDate expects, so they are passed on as they are.
        picker.updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog closes once OK has delivered the date to the field.
        waitUntil(() -> !picker.isShowing());
    }

    /** Opens the truck grid on a screen that ends just below its top, and taps the sixth card. */
    private static void pickLastTruck(Activity activity) {
        activity.findViewById(R.id.ll_truck_name).performClick();
        RecyclerView grid = activity.findViewById(R.id.rv_truck);
        // Fails unless every card in the grid has a view, so position 5 can be found.
        assertAllTrucksLaidOut(activity, grid);
        // Adapter position 5 is the sixth card.
        grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.ll_main).performClick();
    }
}
