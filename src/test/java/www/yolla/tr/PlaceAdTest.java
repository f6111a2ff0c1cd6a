/*
 * Robolectric tests of the place-ad form. The first test fails each of the two list routes in turn
 * and expects the response-error alert. The second signs a provider in, opens the ads screen from
 * the drawer and starts the form. It then runs the checks in order: dates, then truck, then
 * cities, then a publish that closes the form with result 200. The new ad must then show in the
 * home list with its dates, places and truck.
 */
package www.yolla.tr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import www.yolla.tr.activity.HomeActivity;
import www.yolla.tr.activity.PlaceAdActivity;

/** A provider places an ad from the ads screen: truck grid, cities, date pickers, checks. */
public class PlaceAdTest extends AppTest {

    /**
     * The form's date fields and the list rows both show dates as zero-padded day/month/four-digit
     * year.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    @Test
    public void listsThatFailToLoadShowAnAlert() {
        // A new form is set up for each failing route, and each one must show the response-error
        // alert.
        for (String route : new String[]{"get_truck_list", "get_turkey_city_list"}) {
            server.fail(route);
            PlaceAdActivity place = Robolectric.setupActivity(PlaceAdActivity.class);
            waitForAlert(place.getString(R.string.response_error));
        }
    }

    @Test
    public void placedAdShowsInTheList() throws Exception {
        String n = phone().substring(2);
        registerProvider("place" + n, "secret123", "05" + n, "6");
        signIn("place" + n, "secret123", false);
        // A HomeActivity set up after the sign-in, kept as the screen behind the form.
        ActivityController<HomeActivity> front = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = front.get();
        // The sixth drawer item opens the ad listing, whose add button then appears.
        home.navigationView.getMenu().performIdentifierAction(R.id.nav_menu6, 0);
        waitUntil(() -> home.findViewById(R.id.btn_ad_listing_add) != null);
        home.findViewById(R.id.btn_ad_listing_add).performClick();
        PlaceAdActivity place = waitForStarted(PlaceAdActivity.class);
        // Pause and stop the home screen while the form covers it, so resuming it later runs its
        // resume path.
        front.pause().stop();
        Spinner truck = place.findViewById(R.id.spin_place_needed_truck);
        Spinner load = place.findViewById(R.id.spin_load_city), dest = place.findViewById(R.id.spin_dest_city);
        RecyclerView grid = place.findViewById(R.id.rv_truck);
        // Wait until the load-city spinner holds its 82 entries and the truck grid has its
        // adapter.
        waitUntil(() -> load.getCount() == 82 && grid.getAdapter() != null);

        // The to-date is 4 days out and the from-date 10, so the range is backwards and must fail
        // the date check.
        LocalDate from = LocalDate.now().plusDays(10), to = LocalDate.now().plusDays(4);
        pickDate(place, R.id.edt_place_ad_from_date, from);
        pickDate(place, R.id.edt_place_ad_to_date, to);
        ((EditText) place.findViewById(R.id.edt_place_ad_load_place)).setText("Depo");
        ((EditText) place.findViewById(R.id.edt_place_ad_delivery_place)).setText("Liman");
        ((EditText) place.findViewById(R.id.edt_place_ad_weight)).setText("8");
        EditText toDate = place.findViewById(R.id.edt_place_ad_to_date);
        publishExpecting(place, R.string.error_dates);
        // A failed date check clears the to-date field.
        assertEquals("", toDate.getText().toString());

        // Now to is from + 3 days, so the range is valid and the next check is the truck.
        to = from.plusDays(3);
        pickDate(place, R.id.edt_place_ad_to_date, to);
        publishExpecting(place, R.string.error_truck_selection);
        // Tapping the truck field opens the grid.
        place.findViewById(R.id.ll_truck_name).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertAllTrucksLaidOut(place, grid);
        // Row 5 of the grid is Lowbed; choosing it sets the spinner and hides the grid.
        grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.ll_main).performClick();
        assertEquals("Lowbed", truck.getSelectedItem());
        assertEquals(View.GONE, grid.getVisibility());

        // Both city spinners are still at their start, so the city check fails next.
        publishExpecting(place, R.string.please_select_city_first);
        // Positions 34 and 6, which the row below shows as İstanbul and Ankara.
        load.setSelection(34);
        dest.setSelection(6);
        place.findViewById(R.id.btn_place_ad_publish).performClick();
        waitUntil(place::isFinishing);
        // A successful publish closes the form with result code 200.
        assertEquals(200, shadowOf(place).getResultCode());

        // Bringing the home screen back makes it reload the list with the new ad.
        front.restart().resume();
        RecyclerView list = home.findViewById(R.id.rv_ad_listing);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Lay the list out at 1080×2000 so that row 0 has a view holder to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Five cells joined by spaces; each place cell is "<place>,<province>".
        assertEquals(DMY.format(from) + " " + DMY.format(to) + " Depo,İstanbul Liman,Ankara Lowbed",
                text(row, R.id.txt_row_ad_list_date) + " " + text(row, R.id.txt_row_ad_list_date_two) + " "
                        + text(row, R.id.txt_row_ad_list_place_load) + " " + text(row, R.id.txt_row_ad_list_place_deliver)
                        + " " + text(row, R.id.txt_row_ad_list_truck_recodrs));
    }

    /** Taps a date field and sets the date in the picker it opens. */
    private static void pickDate(PlaceAdActivity place, int field, LocalDate date) {
        place.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so the month value is reduced by one.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText text = place.findViewById(field);
        // The field fills in after the positive button, so poll until it shows the formatted date.
        waitUntil(() -> DMY.format(date).equals(text.getText().toString()));
    }

    private static void publishExpecting(PlaceAdActivity place, int message) {
        place.findViewById(R.id.btn_place_ad_publish).performClick();
        waitForAlert(place.getString(message));
        // The alert is dismissed so it does not stay over the form for the next step.
        ShadowDialog.getLatestDialog().dismiss();
        // A failed check must leave the form open.
        assertTrue(!place.isFinishing());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
