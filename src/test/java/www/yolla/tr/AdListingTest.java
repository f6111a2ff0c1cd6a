/*
 * Runs a provider's ads screen against the stub server. The ads are placed straight through the
 * API client, and the screen is driven only for listing, editing and deleting. The edit flow
 * checks the weight error, saves, and expects the home list to show the change once resumed. The
 * second test makes the app's stored token stale and expects an alert, a return to sign-in and a
 * cleared token.
 */
package www.yolla.tr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import www.yolla.tr.activity.HomeActivity;
import www.yolla.tr.activity.PlaceAdActivity;
import www.yolla.tr.activity.SignInOptionMapActivity;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.utils.Pref;

/** A provider's ads: the list, editing one through the row's menu, deleting another. */
public class AdListingTest extends AppTest {

    /**
     * Computed once per class load; sent as ISO yyyy-MM-dd and expected back on screen as
     * dd/MM/yyyy.
     */
    private static final LocalDate FROM = LocalDate.now().plusDays(2), TO = FROM.plusDays(5);

    @Test
    public void listEditAndDeleteAds() throws Exception {
        // phone() gives "05" and nine digits; the nine digits make the username unique, and "05" +
        // n rebuilds the same phone.
        String n = phone().substring(2);
        registerProvider("ads" + n, "secret123", "05" + n, "6");
        signIn("ads" + n, "secret123", false);
        ActivityController<HomeActivity> front = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = front.get();
        // The assertions expect rows in placing order, so Depo A with city 34 and 12 kg is row 0.
        placeAd(home, "Depo A", "12", "34");
        placeAd(home, "Depo B", "3", "35");
        placeAd(home, "Depo C", "5", "35");

        RecyclerView list = openAds(home, 3);
        View first = row(list, 0);
        assertShowsOnWhite(first.findViewById(R.id.img_more));
        String dmy = DateTimeFormatter.ofPattern("dd/MM/yyyy").format(FROM);
        assertEquals(dmy, text(first, R.id.txt_row_ad_list_date));
        assertEquals("Depo A,İstanbul", text(first, R.id.txt_row_ad_list_place_load));
        assertEquals("12 " + home.getString(R.string.kg), text(first, R.id.txt_row_ad_list_weight));
        assertEquals("Tır", text(first, R.id.txt_row_ad_list_truck_recodrs));

        menu(first, R.id.menu_modify);
        PlaceAdActivity edit = waitForStarted(PlaceAdActivity.class);
        // Home is paused and stopped while the edit screen is on top; the later restart and resume
        // are what the test relies on to reload the list.
        front.pause().stop();
        Spinner truck = edit.findViewById(R.id.spin_place_needed_truck);
        Spinner load = edit.findViewById(R.id.spin_load_city);
        // The spinners are filled from server replies, so wait until both have moved past position
        // 0 before reading the ad's values.
        waitUntil(() -> truck.getSelectedItemPosition() > 0 && load.getSelectedItemPosition() > 0);
        assertEquals("Tır", truck.getSelectedItem());
        assertEquals("İstanbul", load.getSelectedItem());
        assertEquals("Ankara", ((Spinner) edit.findViewById(R.id.spin_dest_city)).getSelectedItem());
        assertEquals(dmy, ((EditText) edit.findViewById(R.id.edt_place_ad_from_date)).getText().toString());
        EditText weight = edit.findViewById(R.id.edt_place_ad_weight);
        assertEquals("12", weight.getText().toString());

        // An empty weight must stop the save with an alert; dismissing it keeps a later
        // waitForAlert from matching this old dialog.
        weight.setText("");
        edit.findViewById(R.id.btn_place_ad_edit).performClick();
        waitForAlert(edit.getString(R.string.error_weight));
        ShadowDialog.getLatestDialog().dismiss();
        weight.setText("15");
        ((Spinner) edit.findViewById(R.id.spin_weight_type)).setSelection(1);
        // The weight type at spinner position 1 is expected to show as tonne, which the check
        // after resuming reads as "15 tonne".
        edit.findViewById(R.id.btn_place_ad_edit).performClick();
        waitUntil(edit::isFinishing);
        assertEquals(200, shadowOf(edit).getResultCode());
        assertEquals("Ad updated", ShadowToast.getTextOfLatestToast());

        front.restart().resume();
        waitUntil(() -> ("15 " + home.getString(R.string.tonne)).equals(text(row(list, 0), R.id.txt_row_ad_list_weight)));
        menu(row(list, 1), R.id.menu_delete);
        // Both rows come from one layout taken before any delete lands, so positions 1 and 2 still
        // point at Depo B and Depo C.
        menu(row(list, 2), R.id.menu_delete); // before the first delete is answered
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Ad deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("Depo A,İstanbul", text(row(list, 0), R.id.txt_row_ad_list_place_load));
        // Counts through the API, so a delete that only changed the adapter would fail here.
        assertEquals(1, adsOnServer(home));
    }

    @Test
    public void staleSessionSignsOut() throws Exception {
        String n = phone().substring(2);
        registerProvider("stale" + n, "secret123", "05" + n, "6");
        HomeActivity home = signIn("stale" + n, "secret123", false);
        HashMap<String, String> login = new HashMap<>();
        login.put("username", "stale" + n);
        login.put("password", "secret123");
        // A second login through the API is what the test relies on to make the token held by the
        // app stale.
        ApiClient.getClient().login(login).execute();

        home.navigationView.getMenu().performIdentifierAction(R.id.nav_menu6, 0);
        waitForAlert(home.getString(R.string.error_invalid_token));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStarted(SignInOptionMapActivity.class);
        // Signing out must clear the stored token, which reads back as the empty default.
        assertEquals("", Pref.getValue(home, StringLabels.user_token, ""));
    }

    /**
     * Sends the same fields the app's place-ad endpoint takes, with the token as "Bearer " +
     * token; weight_type "1" is what row 0 then shows as kg.
     */
    private static void placeAd(HomeActivity home, String place, String weight, String fromCity) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", Pref.getValue(home, StringLabels.user_id, ""));
        map.put("user_type", StringLabels.user_type_provider);
        map.put("isLoggedIn", "1");
        map.put("from_date_of_loading", FROM.toString());
        map.put("to_date_of_loading", TO.toString());
        map.put("place_of_loading", place);
        map.put("place_of_delivery", "Liman");
        map.put("truck", "3");
        map.put("weight", weight);
        map.put("weight_type", "1");
        map.put("details", "Paletli");
        map.put("from_city_id", fromCity);
        map.put("to_city_id", "6");
        String status = ApiClient.getClient().placeAd(map, "Bearer " + Pref.getValue(home, StringLabels.user_token, "")).execute().body().getStatus();
        assertEquals("200", status);
    }

    /**
     * Reads the ad count straight from the server, with no screen involved.
     */
    private static int adsOnServer(HomeActivity home) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", Pref.getValue(home, StringLabels.user_id, ""));
        return ApiClient.getClient().getAdList(map, "Bearer " + Pref.getValue(home, StringLabels.user_token, ""))
                .execute().body().getPlace_ad_list().size();
    }

    /** Opens the drawer's ads item and waits for this many rows. */
    private static RecyclerView openAds(HomeActivity home, int rows) {
        // The drawer's nav_menu6 item opens the ads list; the wait needs the exact row count, so a
        // list still loading or showing extra rows keeps waiting.
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_menu6, 0);
        waitUntil(() -> {
            RecyclerView rv = home.findViewById(R.id.rv_ad_listing);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows;
        });
        return home.findViewById(R.id.rv_ad_listing);
    }

    private static View row(RecyclerView rv, int position) {
        // RecyclerView makes view holders only during layout, and findViewHolderForAdapterPosition
        // returns null for rows not laid out; a 1080 by 5000 layout leaves room for every row the
        // test reads.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row's "more" icon, then the popup's item. */
    private static void menu(View row, int item) {
        row.findViewById(R.id.img_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is never tapped on screen, so its item listener is taken from the shadow and
        // called with the chosen item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /**
     * Reads the TextView with this id inside the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
