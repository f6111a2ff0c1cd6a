/*
 * Robolectric tests of the sign-in option map. The first test starts a fresh stub server to see
 * the provider total read "1" with one provider, then puts the shared server back. It then checks
 * both totals against the API and taps provinces through the page bridge. A tap made off the main
 * thread takes effect only once the main looper runs, and a second tap on the same province opens
 * GuestUserActivity. The second test poses as a xiaomi device with an unreachable base URL, so
 * both the no-internet and autostart dialogs appear, and it checks that declining autostart keeps
 * the map and is asked only once.
 */
package www.yolla.tr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import www.yolla.tr.activity.GuestUserActivity;
import www.yolla.tr.activity.SignInOptionMapActivity;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.responseModel.GetTotalCountResponseModel;

/** The landing map shows the registered totals; a province opens its guest view on the second tap. */
public class LandingMapTest extends AppTest {

    @Test
    public void totalsShowAndSecondTapOpensGuestView() throws Exception {
        // Hold the shared server so it can be put back whatever happens in the try block.
        StubServer shared = server;
        server = StubServer.start(0);
        try {
            // Points the app at the fresh, empty server; the finally block calls this again once
            // the shared one is back.
            startServer();
            registerProvider("firstprovider", "secret123", phone(), "34");
            SignInOptionMapActivity empty = Robolectric.buildActivity(SignInOptionMapActivity.class).setup().get();
            TextView first = empty.findViewById(R.id.txt_sign_up_map_no_registered_provider);
            // The one provider registered above is the whole total.
            waitUntil(() -> first.getText().toString().equals("1"));
        } finally {
            // Restoring in finally keeps later steps and tests on the shared server even if the
            // wait fails.
            server.stop();
            server = shared;
            startServer();
        }

        // n is the phone number without its first two characters; it makes the usernames unique,
        // and "05" + n becomes the loader's phone.
        String n = phone().substring(2);
        registerLoader("maploader" + n, "secret123", "05" + n, "6");
        registerProvider("mapprovider" + n, "secret123", phone(), "34");
        // The expected totals come from the server itself, so the check holds whatever other tests
        // have registered.
        GetTotalCountResponseModel.DataBean totals = ApiClient.getClient().getCountTotal().execute().body().getData();

        SignInOptionMapActivity map = Robolectric.buildActivity(SignInOptionMapActivity.class).setup().get();
        TextView loaders = map.findViewById(R.id.txt_sign_up_map_no_registered_loader);
        TextView providers = map.findViewById(R.id.txt_sign_up_map_no_registered_provider);
        waitUntil(() -> providers.getText().toString().equals(totals.getProvider_count()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the loader total counts up over 2 s
        // The loader label shows its count after a leading space.
        assertEquals(" " + totals.getLoader_count(), loaders.getText().toString());

        WebView web = map.findViewById(R.id.web_sign_in_option_map);
        SignInOptionMapActivity.WebAppInterface page =
                (SignInOptionMapActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        // The first tap on a province only selects it.
        page.regionActivity("TR-06", "Ankara");
        Executors.newSingleThreadExecutor().submit(() -> page.regionActivity("TR-34", "İstanbul")).get(); // as from the page's script thread
        assertFalse("views change on the main thread only", shows(map.getWindow().getDecorView(), "İstanbul"));
        // Running the main looper applies the update posted from the other thread.
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a different province must not open the guest view.
        assertNull(nextStarted(GuestUserActivity.class));
        assertTrue(shows(map.getWindow().getDecorView(), "İstanbul"));

        // A second tap on the province already selected opens its guest view.
        page.regionActivity("TR-34", "İstanbul");
        Intent guest = nextStarted(GuestUserActivity.class);
        // The id extra is the code after "TR-", here "34".
        assertEquals("34", guest.getStringExtra("id"));
        assertEquals("İstanbul", guest.getStringExtra("title"));
    }

    @Test
    public void deniedAutostartKeepsTheMapAndNoServerMeansNoInternet() {
        // The manufacturer is set so the app shows its autostart prompt.
        ShadowBuild.setManufacturer("xiaomi");
        // An address the app can't connect to, so the first request fails with the no-internet
        // alert.
        System.setProperty("api.base.url", "http://localhost:1/");
        SignInOptionMapActivity map = Robolectric.setupActivity(SignInOptionMapActivity.class);
        waitForAlert(map.getString(R.string.e_no_internet));
        ((AlertDialog) autostartDialogs(map).get(0)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Run what the negative button posted before checking that the map is still open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(map.isFinishing());
        // A second launch must not ask for autostart again.
        Robolectric.setupActivity(SignInOptionMapActivity.class);
        // One autostart dialog across both launches.
        assertEquals("asked once", 1, autostartDialogs(map).size());
    }

    private static List<Dialog> autostartDialogs(Activity activity) {
        String message = activity.getString(R.string.auto_start_details);
        // Autostart dialogs are found by the text of their standard message view; dialogs without
        // one are skipped.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(android.R.id.message) != null
                && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())).collect(Collectors.toList());
    }

    /** The next started intent for this screen, skipping others (e.g. the permission request); null if none. */
    private static Intent nextStarted(Class<?> type) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents with no component set are skipped. Each skipped intent is taken off the
            // queue for good.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }
}
