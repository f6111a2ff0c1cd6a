/*
 * Opens the guest view for one province the way the landing map would, with id and title extras,
 * and compares its counts with what the count endpoint returns for that city. It then waits for
 * the map image to turn into a PictureDrawable, the drawable the SVG map arrives as. Finally it
 * drives the register-as dialog through its three buttons, checking which registration screen
 * starts and which user type is stored.
 */
package www.yolla.tr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import www.yolla.tr.activity.GuestUserActivity;
import www.yolla.tr.activity.RegistrationLoaderActivity;
import www.yolla.tr.activity.RegistrationProviderActivity;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.responseModel.TotalOfCityResponseModel;
import www.yolla.tr.utils.Pref;

/** A province's guest view shows its counts and its SVG map; "register as" opens each registration screen. */
public class GuestUserTest extends AppTest {

    @Test
    public void countsMapAndRegisterChoices() throws Exception {
        String n = phone().substring(2);
        // Registering a loader in city 58 makes its loader count at least one, which the assertion
        // below depends on.
        registerLoader("guestloader" + n, "secret123", "05" + n, "58");
        HashMap<String, String> city = new HashMap<>();
        city.put("city_id", "58");
        // The counts come straight from the API, so the screen is compared with the server rather
        // than with fixed numbers.
        TotalOfCityResponseModel.TotalLoaderProviderCityBean counts =
                ApiClient.getClient().totalLoaderProviderCity(city).execute().body().getTotal_loader_provider_city();

        // as the landing map starts it after two taps on TR-58
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuestUserActivity.class)
                .putExtra("id", "58").putExtra("title", "Sivas");
        GuestUserActivity guest = Robolectric.buildActivity(GuestUserActivity.class, intent).setup().get();
        TextView loaders = guest.findViewById(R.id.txt_guest_map_no_registered_loader);
        TextView providers = guest.findViewById(R.id.txt_guest_map_no_registered_provider);
        ImageView map = guest.findViewById(R.id.web_map_city_frag_option_map);
        assertTrue(shows(guest.getWindow().getDecorView(), "Sivas"));
        waitUntil(() -> loaders.getText().length() > 0);
        assertTrue(Integer.parseInt(counts.getLoader_count()) >= 1);
        // The loader count is shown with a leading space, and the provider count without one.
        assertEquals(" " + counts.getLoader_count(), loaders.getText().toString());
        assertEquals(counts.getProvider_count(), providers.getText().toString());
        // Each poll advances the main looper's clock, so delayed frame work can finish before the
        // drawable type is checked again.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // lets layout and Glide's frames run
            return map.getDrawable() instanceof PictureDrawable;
        });

        // Cancel opens nothing; "loader" and "provider" open their registration screens
        chooseRegisterAs(guest, DialogInterface.BUTTON_NEUTRAL);
        // Null here means the cancel button queued no activity start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        chooseRegisterAs(guest, DialogInterface.BUTTON_NEGATIVE);
        waitForStarted(RegistrationLoaderActivity.class);
        // Each flag check uses the opposite value as its default, so it fails if the button wrote
        // nothing.
        assertTrue(Pref.getValueboolean(guest, StringLabels.user_type_is_loader, false));
        chooseRegisterAs(guest, DialogInterface.BUTTON_POSITIVE);
        waitForStarted(RegistrationProviderActivity.class);
        assertFalse(Pref.getValueboolean(guest, StringLabels.user_type_is_loader, true));
    }

    /**
     * Reopens the dialog each time, presses one button and idles the main looper, so any activity
     * start and pref write have happened before the caller checks them.
     */
    private static void chooseRegisterAs(GuestUserActivity guest, int button) {
        guest.findViewById(R.id.txt_city_map_login_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
