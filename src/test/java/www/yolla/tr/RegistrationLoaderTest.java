/*
 * Walks a loader through registration as a person and as a firm, from the landing map through the
 * form, the truck dialog and phone verification, ending in a sign-in that lands on HomeActivity.
 * The form's checks are hit in turn, each alert confirmed with waitForAlert before the next
 * mistake is fixed. After sign-in, the stored loader_type, city and truck count are compared with
 * what was entered. A third test makes the server fail the city and truck lists and checks that
 * each screen shows response_error and that the form then asks for a city. Private helpers share
 * the typing, the waits, the truck dialog and the verification steps.
 */
package www.yolla.tr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import www.yolla.tr.activity.HomeActivity;
import www.yolla.tr.activity.PhoneNumberActivity;
import www.yolla.tr.activity.RegistrationLoaderActivity;
import www.yolla.tr.activity.RegistrationLoaderChooseTruckActivity;
import www.yolla.tr.activity.SignInActivity;
import www.yolla.tr.activity.SignInOptionMapActivity;
import www.yolla.tr.activity.VerifyUserActivity;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.utils.Pref;

/** A loader registers as a person or a firm, with trucks and a phone code, then signs in. */
public class RegistrationLoaderTest extends AppTest {

    @Test
    public void personRegistersAfterFormMistakesAndSignsIn() throws Exception {
        // One suffix serves for the username that is taken and the one that is free, so both are
        // new for each run.
        String digits = phone().substring(2), taken = "taken" + digits, name = "person" + digits;
        // Registers the taken name on the server first, so the form's last check fails on the
        // server's reply.
        registerLoader(taken, "secret123", phone(), "34");
        RegistrationLoaderActivity form = openForm();
        ((Spinner) form.findViewById(R.id.spin_register_loader_loader_type)).setSelection(1);
        fill(form, R.id.edt_sign_up_loader_personal_fname, "Ayse",
                R.id.edt_sign_up_loader_personal_lname, "Demir",
                R.id.edt_sign_up_loader_personal_address, "Street 5",
                R.id.edt_sign_up_loader_personal_user_name, taken,
                R.id.edt_sign_up_loader_personal_contact_no, digits,
                R.id.edt_sign_up_loader_personal_password, "short1",
                R.id.edt_sign_up_loader_personal_confirm_password, "short1");
        ((Spinner) form.findViewById(R.id.spin_register_loader_personal_city)).setSelection(34);
        // The checks come in order: a seven-character password is refused first, while everything
        // else is already filled in.
        next(form, R.id.btn_sign_up_loader_personal_next, form.getString(R.string.error_length_pass));
        fill(form, R.id.edt_sign_up_loader_personal_password, "secret123",
                R.id.edt_sign_up_loader_personal_confirm_password, "secret124");
        // With length fixed, the differing confirmation gives error_invalid_password.
        next(form, R.id.btn_sign_up_loader_personal_next, form.getString(R.string.error_invalid_password));
        fill(form, R.id.edt_sign_up_loader_personal_confirm_password, "secret123");
        // Matching passwords now move the check on to the unticked terms box.
        next(form, R.id.btn_sign_up_loader_personal_next, form.getString(R.string.please_accept_terms_and_conditions));
        form.findViewById(R.id.cb_t_and_c_person).performClick();
        // Only after every local check passes does the server answer, here with its message for a
        // taken username.
        next(form, R.id.btn_sign_up_loader_personal_next, "This username is already taken");
        fill(form, R.id.edt_sign_up_loader_personal_user_name, name);
        form.findViewById(R.id.btn_sign_up_loader_personal_next).performClick();

        // A free username moves the flow on to choosing trucks.
        RegistrationLoaderChooseTruckActivity trucks = waitForStarted(RegistrationLoaderChooseTruckActivity.class);
        // Form values may be kept in Pref, but the password must not appear among them.
        assertFalse("passwords stay out of the settings file", storedValues().containsValue("secret123"));
        // Position 6 in the dialog's city spinner and the second truck card.
        pickTruck(trucks, 6, 1);
        // Passing true makes verification take one wrong code before the right one.
        signIn(finishRegistration(trucks, "05" + digits, true), name, "secret123");
        // The person form, chosen at spinner position 1, stores loader_type 4; the firm path below
        // stores 3.
        assertEquals("4", pref(StringLabels.loader_type));
        // City 34 is the position picked in the form's city spinner.
        assertEquals("34", pref(StringLabels.city));
        // One truck was added, so the count is 1.
        assertEquals("1", pref(StringLabels.no_of_trucks));
    }

    @Test
    public void firmRegistersTwoTrucksAfterAVisitToForgotPassword() throws Exception {
        String digits = phone().substring(2), name = "firm" + digits;
        // Goes in through sign-in, not the register-as dialog, and visits forgot-password first.
        // finishRegistration then checks that the phone screen is back in registration mode.
        SignInOptionMapActivity map = Robolectric.setupActivity(SignInOptionMapActivity.class);
        map.findViewById(R.id.btn_sign_up_map_loader_registration_button).performClick();
        SignInActivity signIn = waitForStarted(SignInActivity.class);
        signIn.findViewById(R.id.txt_sign_in_forgot_pass).performClick();
        waitForStarted(PhoneNumberActivity.class).onBackPressed();
        signIn.findViewById(R.id.txt_sign_in_sign_up).performClick();
        RegistrationLoaderActivity form = waitForForm();
        // Ends on please_select_city_first, so the city must be set afterwards.
        fillFirm(form, name, digits);
        ((Spinner) form.findViewById(R.id.spin_register_loader_firm_city)).setSelection(6);
        form.findViewById(R.id.btn_sign_up_loader_firm_next).performClick();

        RegistrationLoaderChooseTruckActivity trucks = waitForStarted(RegistrationLoaderChooseTruckActivity.class);
        assertFalse("passwords stay out of the settings file", storedValues().containsValue("firmpass1"));
        // City position 0 is refused. The dialog must stay open behind the new alert and be
        // dismissed by hand.
        Dialog refused = pickTruck(trucks, 0, 0);
        assertTrue("a city left on its placeholder keeps the dialog open", refused.isShowing());
        refused.dismiss();
        pickTruck(trucks, 35, 0);
        // Two trucks with different cities are added; the stored city still comes from the form's
        // spinner, 6, not from the trucks' cities.
        pickTruck(trucks, 6, 2);
        signIn(finishRegistration(trucks, "05" + digits, false), name, "firmpass1");
        assertEquals("3", pref(StringLabels.loader_type));
        assertEquals("6", pref(StringLabels.city));
        assertEquals("2", pref(StringLabels.no_of_trucks));
    }

    @Test
    public void listsThatFailToLoadShowAnAlertAndTheFormAsksForACity() {
        // Both list calls fail on the server for this test.
        server.fail("get_turkey_city_list", "get_truck_list");
        RegistrationLoaderActivity form = Robolectric.setupActivity(RegistrationLoaderActivity.class);
        waitForAlert(form.getString(R.string.response_error));
        // With no cities loaded, the filled form can only stop at the missing city.
        fillFirm(form, "nocity" + phone(), phone().substring(2));
        RegistrationLoaderChooseTruckActivity trucks = Robolectric.buildActivity(RegistrationLoaderChooseTruckActivity.class,
                new Intent(form, RegistrationLoaderChooseTruckActivity.class).putExtra("city_list", "[]")).setup().get();
        waitForAlert(trucks.getString(R.string.response_error));
    }

    /** Fills the firm form and accepts the terms; with no city chosen, Next asks for one. */
    private static void fillFirm(RegistrationLoaderActivity form, String name, String digits) {
        // Pairs of field id and text, in the order fill expects.
        fill(form, R.id.edt_sign_up_loader_firm_name, "Kaya Nakliyat",
                R.id.edt_sign_up_loader_firm_address, "Street 9",
                R.id.edt_sign_up_loader_firm_no_of_commerce_register, "12345",
                R.id.edt_sign_up_loader_firm_fname, "Ali",
                R.id.edt_sign_up_loader_firm_lname, "Kaya",
                R.id.edt_sign_up_loader_firm_user_name, name,
                R.id.edt_sign_up_loader_firm_contact_no, digits,
                R.id.edt_sign_up_loader_firm_password, "firmpass1",
                R.id.edt_sign_up_loader_firm_confirm_password, "firmpass1");
        form.findViewById(R.id.cb_t_and_c).performClick();
        // The city spinner is left alone here, so Next stops at the city alert; callers that want
        // to continue set the city afterwards.
        next(form, R.id.btn_sign_up_loader_firm_next, form.getString(R.string.please_select_city_first));
    }

    /**
     * Everything in the SharedPreferences file app_preferences, opened with mode 0 (private), used
     * to look for a stored password.
     */
    private static java.util.Map<String, ?> storedValues() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("app_preferences", 0).getAll();
    }

    /** Types into fields: id, text, id, text... */
    private static void fill(Activity a, Object... idText) {
        // Steps two at a time through id and text pairs; an odd count of arguments would fail on
        // the missing text.
        for (int i = 0; i < idText.length; i += 2) {
            ((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
    }

    /**
     * Taps a button and waits for an alert with exactly the expected text.
     */
    private static void next(Activity a, int id, String alert) {
        a.findViewById(id).performClick();
        waitForAlert(alert);
    }

    private static String pref(String key) {
        // Empty string when the key was never stored, so a missing value fails the equality
        // checks.
        return Pref.getValue(org.robolectric.RuntimeEnvironment.getApplication(), key, "");
    }

    /** The landing map's "register as" dialog, loader choice; waits for the city list. */
    private static RegistrationLoaderActivity openForm() {
        SignInOptionMapActivity map = Robolectric.setupActivity(SignInOptionMapActivity.class);
        // The login button on the map opens the register-as dialog; its negative button is the
        // loader choice.
        map.findViewById(R.id.txt_map_login_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return waitForForm();
    }

    private static RegistrationLoaderActivity waitForForm() {
        RegistrationLoaderActivity form = waitForStarted(RegistrationLoaderActivity.class);
        Spinner city = form.findViewById(R.id.spin_register_loader_personal_city);
        // Waits until the personal city spinner holds all 82 entries. Later setSelection calls,
        // such as 34, then land on items that are loaded.
        waitUntil(() -> city.getAdapter() != null && city.getAdapter().getCount() == 82);
        return form;
    }

    /** Opens the truck dialog once the server's list is in, picks a city and a truck, taps Add. */
    private static Dialog pickTruck(RegistrationLoaderChooseTruckActivity screen, int cityPosition, int truckPosition) {
        // Waits for the truck list fetched from the server before the dialog is opened.
        waitUntil(() -> !screen.truckList.isEmpty());
        // Truck id 27 must never be among the trucks offered.
        assertTrue(screen.truckList.stream().noneMatch(t -> t.getTruck_id().equals("27")));
        screen.findViewById(R.id.bt_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spin_city)).setSelection(cityPosition);
        RecyclerView grid = dialog.findViewById(R.id.rv_truck_list);
        // Robolectric gives the grid no real layout pass, so measure and layout are forced.
        // Without them, findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        grid.findViewHolderForAdapterPosition(truckPosition).itemView.findViewById(R.id.card_truck_view_truck).performClick();
        dialog.findViewById(R.id.bt_add).performClick();
        // Position 0 is the city placeholder: Add raises a new dialog on top instead of closing
        // the truck dialog.
        if (cityPosition == 0) {
            waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        } else {
            // Any real city closes the dialog once the truck is added.
            assertFalse(dialog.isShowing());
        }
        return dialog;
    }

    /** Sign-up button -> phone screen (prefilled) -> a wrong code, then the sent code -> sign-in. */
    private static SignInActivity finishRegistration(RegistrationLoaderChooseTruckActivity trucks, String phone, boolean wrongCodeFirst) {
        trucks.findViewById(R.id.btn_sign_up_choose_truck_sign_up).performClick();
        PhoneNumberActivity phoneScreen = waitForStarted(PhoneNumberActivity.class);
        // The next button's label tells the two modes apart; btn_next means registration.
        assertEquals("registration, not the forgotten-password mode", phoneScreen.getString(R.string.btn_next),
                ((android.widget.Button) phoneScreen.findViewById(R.id.btn_register_mobile_next)).getText().toString());
        String shown = ((EditText) phoneScreen.findViewById(R.id.phone_input)).getText().toString();
        // The phone field may be formatted; only its digits must equal the number given, for
        // example "0532 123 45 67" compared as 05321234567.
        assertEquals(phone, shown.replaceAll("\\D", ""));
        phoneScreen.findViewById(R.id.btn_register_mobile_next).performClick();
        VerifyUserActivity verify = waitForStarted(VerifyUserActivity.class);
        EditText pin = (EditText) ((android.view.ViewGroup) verify.findViewById(R.id.pinview)).getChildAt(0);
        // The code the test server sent to this number.
        String code = lastCode(phone);
        if (wrongCodeFirst) {
            // Picks a wrong code that differs from the real one even when the real one is all
            // zeros.
            pin.setText(code.equals("000000") ? "111111" : "000000");
            waitForAlert("The code is not correct");
        }
        pin.setText(code);
        // The right code ends verification on the sign-in screen.
        return waitForStarted(SignInActivity.class);
    }

    private static void signIn(SignInActivity signIn, String username, String password) {
        fill(signIn, R.id.edt_sign_in_username, username, R.id.edt_sign_in_password, password);
        signIn.findViewById(R.id.btn_sign_in_sign_in).performClick();
        // A successful sign-in is proven by HomeActivity starting.
        waitForStarted(HomeActivity.class);
    }
}
