/*
 * Robolectric tests of the provider's home map. In the first test three loaders are registered in
 * province 62, two with truck type "3" and one with type "2", and a provider in province 6 signs
 * in. The provider is shown the city-first alert, then the response-error alert while the
 * truck-list route fails, then picks Tır from the truck sheet for Tunceli. Only the two type-3
 * loaders are listed, the search "meh" leaves Mehmet, and a granted CALL_PHONE dials his number.
 * The second test moves a provider's plan expiry to yesterday, so opening the search shows a
 * renewal alert whose button leads to the profile fragment.
 */
package www.yolla.tr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import www.yolla.tr.activity.HomeActivity;
import www.yolla.tr.activity.SearchLoaderListActivity;
import www.yolla.tr.fragment.FragmentHomeMap;
import www.yolla.tr.fragment.FragmentProfile;

/** A provider picks a province and a truck type on the home map, finds loaders and calls one. */
public class HomeMapProviderTest extends AppTest {

    /**
     * Every user in these tests shares this password.
     */
    private static final String PASSWORD = "secret123";
    /** Position of truck type "3" (Tır) in the server's truck list. */
    private static final int TIR = 2;

    @Test
    public void providerFindsLoadersByTruckAndFirstNameAndCallsOne() throws Exception {
        // Kept because the call at the end must go to Mehmet, the only row left after the search.
        String phone = phone();
        loader("Mehmet", "3", phone);
        loader("Ayse", "3", phone());
        // Veli has truck type "2", so picking Tır leaves him out of the list.
        loader("Veli", "2", phone());
        String name = "mapprov" + System.nanoTime();
        // The provider lives in province 6 and still searches province 62 from the map.
        registerProvider(name, PASSWORD, phone(), "6");
        HomeActivity home = signIn(name, PASSWORD, false);
        View map = home.getSupportFragmentManager().findFragmentById(R.id.container_home).getView();

        // No province is chosen yet, so this only raises the city-first alert.
        map.findViewById(R.id.announcement_info).performClick();
        waitForAlert(home.getString(R.string.please_select_city_first));
        // Fail only the truck-list route, so the sheet can't load and the response-error alert
        // shows.
        server.fail("get_truck_list");
        openLoaderSearch(map, false);
        waitForAlert(home.getString(R.string.response_error));
        // Called with no route before the next attempt, which then loads all seven trucks.
        server.fail();
        SearchLoaderListActivity search = openLoaderSearch(map, true);
        // The counter counts all three loaders in province 62 whatever their truck, and its
        // caption switches to loaders_registered.
        waitUntil(() -> "3".equals(((TextView) map.findViewById(R.id.txt_home_map_no_announcement_no)).getText().toString()));
        assertEquals(home.getString(R.string.loaders_registered),
                ((TextView) map.findViewById(R.id.txt_home_map_no_announcement_info)).getText().toString());

        RecyclerView rows = search.findViewById(R.id.recycle_registration_loader_loader_list);
        // Only the two type-3 loaders match the picked truck.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        ((EditText) search.findViewById(R.id.act_provider_list_search)).setText("meh");
        // The lower-case "meh" still matches "Mehmet", so the filter ignores case.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Mehmet Kaya", ((TextView) row(rows, 0, R.id.txt_row_loader_list_loader_name)).getText().toString());

        row(rows, 0, R.id.txt_row_loader_list_contact_no).performClick();
        // The tap raises the permission request first; its extras hold the requested names.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, names);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result is answered as granted with one result for the one name, after the
        // package-level grant above.
        shadowOf(search).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        // With the permission granted, the next started intent is the call itself.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phone, call.getDataString());
    }

    @Test
    public void expiredPlanOffersRenewalInTheProfile() throws Exception {
        String name = "expired" + System.nanoTime();
        String id = registerProvider(name, PASSWORD, phone(), "6");
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // Sets the plan's expiry in the stub server's store to yesterday before the provider signs
        // in.
        server.store().setPlanExpiry(id, yesterday);
        HomeActivity home = signIn(name, PASSWORD, false);

        openLoaderSearch(home.getSupportFragmentManager().findFragmentById(R.id.container_home).getView(), true);
        // The alert's message names the expiry date in ISO form, as LocalDate.toString gives it.
        waitUntil(() -> alertMessage() != null && alertMessage().contains(yesterday.toString()));
        AlertDialog renew = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.renew), renew.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Renewing starts a new HomeActivity rather than changing this one.
        renew.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeActivity profile = waitForStarted(HomeActivity.class);
        waitUntil(() -> true);
        // The new HomeActivity shows the profile fragment in container_home.
        assertEquals(FragmentProfile.class,
                profile.getSupportFragmentManager().findFragmentById(R.id.container_home).getClass());
    }

    /** Taps province 62 on the map, opens the truck sheet and, when asked, picks the Tır row. */
    private static SearchLoaderListActivity openLoaderSearch(View map, boolean pick) {
        // The bridge registered on the map's WebView under "Android" takes the tap, here Tunceli
        // (TR-62).
        WebView web = map.findViewById(R.id.web_map_home_frag_option_map);
        ((FragmentHomeMap.WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).regionActivity("TR-62", "Tunceli");
        // The header switches to "Tunceli" once the tap has been handled, so clicking before that
        // would hit the city-first alert.
        waitUntil(() -> "Tunceli".equals(((TextView) map.findViewById(R.id.txt_home_country_name)).getText().toString()));
        map.findViewById(R.id.announcement_info).performClick();
        // Without a pick the method returns null after the click, as the failing truck-list step
        // needs.
        if (!pick) {
            return null;
        }
        // reduce((a, b) -> b) keeps the last BottomSheetDialog shown, which is the sheet this
        // click just opened.
        Dialog sheet = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof BottomSheetDialog)
                .reduce((a, b) -> b).get();
        RecyclerView trucks = sheet.findViewById(R.id.recycle_provider_truck_list);
        // Wait until all seven truck types have loaded before reading a row.
        waitUntil(() -> trucks.getAdapter().getItemCount() == 7);
        // Check that the row is really Tır before tapping it.
        assertEquals("Tır", ((TextView) row(trucks, TIR, R.id.txt_provider_truck_list_truck_type)).getText().toString());
        row(trucks, TIR, R.id.ll_row_provider_truck).performClick();
        return waitForStarted(SearchLoaderListActivity.class);
    }

    /** The view of a row, once the list has laid it out. */
    private static View row(RecyclerView list, int position, int viewId) {
        // Each poll measures and lays the list out at 480×1600 until the row at this position is
        // bound.
        waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    /** Registers a loader person in province 62 with one truck of this type. */
    private static void loader(String firstName, String truckId, String phone) throws Exception {
        // Username is the first name plus nanoTime; the last argument is a JSON array of truck and
        // city pairs, with one truck in province 62.
        registerLoader(firstName + System.nanoTime(), firstName, PASSWORD, phone, "62", "[{\"truck_id\":\"" + truckId + "\",\"city_id\":\"62\"}]");
    }
}
