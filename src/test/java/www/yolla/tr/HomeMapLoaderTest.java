/*
 * Robolectric tests of the loader's home map, run against the stub server that the test base class
 * starts. The first test places two provider ads for province 75 and signs in a loader. It taps
 * Ardahan through the map page's JavaScript bridge and checks the counters. It then opens the
 * provider list, narrows it with a search and answers the CALL_PHONE request twice, first denied
 * and then granted. The second test makes the stored token stale with a fresh API login and checks
 * that the invalid-token alert signs the user out. answerCallPermission and nextCall both take
 * intents off Robolectric's started-activity queue, so the order of their calls decides which
 * intent each one sees.
 */
package www.yolla.tr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import www.yolla.tr.activity.HomeActivity;
import www.yolla.tr.activity.ProviderListActivity;
import www.yolla.tr.activity.SignInOptionMapActivity;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.fragment.FragmentHomeMap;
import www.yolla.tr.utils.Pref;

/** A loader taps a province on the home map, lists the providers' ads loading there and calls one. */
public class HomeMapLoaderTest extends AppTest {

    /**
     * Every user these tests register and sign in uses this one password.
     */
    private static final String PASSWORD = "secret123";

    @Test
    public void loaderFindsProvidersByLoadingPlaceAndCallsOne() throws Exception {
        // The nanoTime tag makes both ad places unique, so the expected row text "Liman
        // <tag>,Ardahan" can only come from this run's ad.
        String tag = String.valueOf(System.nanoTime());
        // Kept because the final tel: URI must match this provider, whose Liman ad is the row left
        // after the search.
        String phone = phone();
        // registerProvider returns the new user's id, which placeSignupAd sends as user_id; both
        // providers and both ads are in province 75.
        placeSignupAd(registerProvider("port" + tag, PASSWORD, phone, "75"), "Liman " + tag);
        placeSignupAd(registerProvider("mill" + tag, PASSWORD, phone(), "75"), "Fabrika " + tag);
        // The loader is registered in province 75 as well; homeMap takes the view of the fragment
        // in container_home.
        View map = homeMap(signIn("75"));

        // No province is chosen yet, so the tap only raises the please-select-city alert.
        map.findViewById(R.id.announcement_info).performClick();
        waitForAlert(map.getContext().getString(R.string.please_select_city_first));
        // Calls the bridge method the page would call, with the ISO-style id "TR-75" and the
        // display name.
        tapProvince(map, "TR-75", "Ardahan");
        TextView providers = map.findViewById(R.id.txt_home_map_no_announcement_no);
        // The counter is set asynchronously, so poll until it shows the two ads placed above.
        waitUntil(() -> "2".equals(providers.getText().toString()));
        assertEquals("1", ((TextView) map.findViewById(R.id.txt_home_map_no_trucks_no)).getText().toString());
        // The header takes the name passed to regionActivity.
        assertEquals("Ardahan", ((TextView) map.findViewById(R.id.txt_home_country_name)).getText().toString());

        map.findViewById(R.id.announcement_info).performClick();
        // With a province chosen, the same tap now starts the provider list.
        ProviderListActivity list = waitForStarted(ProviderListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycle_provider_list_providers_list);
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        ((EditText) list.findViewById(R.id.act_provider_list_search)).setText("LIMAN");
        // The search is in upper case and the ad place is "Liman …", so the filter matches without
        // regard to case and keeps one of the two rows.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        // The load-place cell joins the ad's place and the province name with a comma.
        assertEquals("Liman " + tag + ",Ardahan",
                ((TextView) row(rows, R.id.txt_row_provider_list_place_load)).getText().toString());

        // Denied: no call. Asked again and granted: the call goes to the provider's phone.
        row(rows, R.id.txt_row_provider_list_provider_contact_no).performClick();
        // A denied result must not lead to a call; nextCall drains the queue and finds no
        // ACTION_CALL.
        answerCallPermission(list, PackageManager.PERMISSION_DENIED);
        assertNull(nextCall());
        // A second tap has to raise a new permission request, which answerCallPermission then
        // takes off the queue.
        row(rows, R.id.txt_row_provider_list_provider_contact_no).performClick();
        // Grant the permission in the shadow package manager as well as in the result, as a real
        // grant would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        answerCallPermission(list, PackageManager.PERMISSION_GRANTED);
        // nextCall skips any intent started before the call.
        Intent call = nextCall();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phone, call.getDataString());
    }

    /** A token the server no longer accepts ends the session from the provider list. */
    @Test
    public void rejectedTokenSignsOutFromProviderList() throws Exception {
        // This loader is registered in province 6, and Pref holds the username from the sign-in.
        HomeActivity home = signIn("6");
        HashMap<String, String> login = new HashMap<>();
        login.put("username", Pref.getValue(home, StringLabels.username, ""));
        login.put("password", PASSWORD);
        // A second login through the API for the same user; after it the test expects the app's
        // stored token to be refused.
        ApiClient.getClient().login(login).execute();
        View map = homeMap(home);

        // The list request needs a chosen province; the province itself does not matter for the
        // token check.
        tapProvince(map, "TR-75", "Ardahan");
        map.findViewById(R.id.announcement_info).performClick();
        ProviderListActivity list = waitForStarted(ProviderListActivity.class);
        // The list's first server call comes back as an invalid token, and the list shows this
        // alert.
        waitForAlert(list.getString(R.string.error_invalid_token));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the alert returns the app to the sign-in map.
        waitForStarted(SignInOptionMapActivity.class);
        // Sign-out clears the signed-in flag and empties the stored token.
        assertFalse(Pref.getValueboolean(list, StringLabels.is_signin, false));
        assertEquals("", Pref.getValue(list, StringLabels.user_token, ""));
    }

    /** Answers the app's CALL_PHONE request as the system's permission screen does. */
    private static void answerCallPermission(ProviderListActivity list, int result) {
        // The activity's permission request is recorded as a started activity whose extras carry
        // the requested names.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Only CALL_PHONE may be asked for, as a one-element array.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, names);
        // The reply repeats the names and gives one result per name, so here it holds exactly one
        // result.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Delivered as an activity result, which the activity turns into its permission callback.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** The next ACTION_CALL the app started (the permission screen's request is skipped), or null. */
    private static Intent nextCall() {
        // Each getNextStartedActivity call removes the intent from the queue, so every intent
        // skipped here is gone for later checks; the loop returns null once the queue is empty.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private static void tapProvince(View map, String id, String name) {
        // "Android" is the name under which the fragment registered its bridge object on the
        // WebView.
        WebView web = map.findViewById(R.id.web_map_home_frag_option_map);
        ((FragmentHomeMap.WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).regionActivity(id, name);
    }

    private static View homeMap(HomeActivity home) {
        // The home screen's current fragment sits in container_home; this returns its root view.
        return home.getSupportFragmentManager().findFragmentById(R.id.container_home).getView();
    }

    /** The view of the first row, once the list has laid it out. */
    private static View row(RecyclerView list, int viewId) {
        // The list has no real window size here, so each poll measures and lays it out at 480×1600
        // until position 0 has a bound view holder.
        waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            return list.findViewHolderForAdapterPosition(0) != null;
        });
        // The view holder is known to exist after the wait, so the lookup cannot return null here.
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(viewId);
    }

    /**
     * Posts the ad straight to the API as a signup-time ad (isLoggedIn "0") for the given user id.
     */
    private static void placeSignupAd(String userId, String place) throws Exception {
        HashMap<String, String> ad = new HashMap<>();
        ad.put("isLoggedIn", "0");
        ad.put("user_id", userId);
        // The loading window runs from 2 to 5 days from today, so the ad always lies in the
        // future.
        ad.put("from_date_of_loading", LocalDate.now().plusDays(2).toString());
        ad.put("to_date_of_loading", LocalDate.now().plusDays(5).toString());
        ad.put("place_of_loading", place);
        ad.put("place_of_delivery", "Depo");
        ad.put("weight", "12");
        ad.put("weight_type", "2");
        ad.put("truck", "2");
        // Load city 75 is the province the map tap selects; the ad is delivered to city 6.
        ad.put("from_city_id", "75");
        ad.put("to_city_id", "6");
        ad.put("details", "Boxes");
        // The server reports success as the status string "200" in the response body.
        assertEquals("200", ApiClient.getClient().placeAd(ad, "Bearer ").execute().body().getStatus());
    }

    /** Registers a loader in this province and signs it in. */
    private static HomeActivity signIn(String city) throws Exception {
        // nanoTime keeps each loader's username unique across calls.
        String name = "maploader" + System.nanoTime();
        registerLoader(name, PASSWORD, phone(), city);
        return signIn(name, PASSWORD, true);
    }
}
