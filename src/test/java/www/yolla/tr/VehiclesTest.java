/*
 * Checks that a loader's vehicles screen shows each truck with its city, and that a vehicles
 * request left hanging ends in the response-error alert after the user has moved to another
 * screen. Sign-in first fails with a wrong password and then succeeds. The list is laid out before
 * its rows are read. The slow server is a local port that never replies until its connection is
 * closed.
 */
package www.yolla.tr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import www.yolla.tr.activity.HomeActivity;
import www.yolla.tr.activity.SignInActivity;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.utils.Pref;

/** A loader's own trucks, each with its city, on the drawer's vehicles screen. */
public class VehiclesTest extends AppTest {

    @Test
    public void loaderSeesOwnTrucks() throws Exception {
        String n = phone().substring(2);
        // Truck type 1 in city 6 and type 3 in city 35: the rows checked below expect Kamyonet in
        // Ankara and Tır in İzmir.
        registerLoader("trucks" + n, "Veli", "secret123", "05" + n, "6",
                "[{\"truck_id\":\"1\",\"city_id\":\"6\"},{\"truck_id\":\"3\",\"city_id\":\"35\"}]");

        Pref.setValueboolean(RuntimeEnvironment.getApplication(), StringLabels.user_type_is_loader, true);
        SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
        type(signIn, R.id.edt_sign_in_username, "trucks" + n);
        EditText password = signIn.findViewById(R.id.edt_sign_in_password);
        password.setText("wrong12345");
        signIn.findViewById(R.id.btn_sign_in_sign_in).performClick();
        // The same text Store.login gives for a wrong password.
        waitForAlert("Invalid username or password");
        ShadowDialog.getLatestDialog().dismiss();
        password.setText("secret123");
        signIn.findViewById(R.id.btn_sign_in_sign_in).performClick();
        HomeActivity home = waitForStarted(HomeActivity.class);

        home.navigationView.getMenu().performIdentifierAction(R.id.nav_menu8, 0);
        waitUntil(() -> {
            RecyclerView rv = home.findViewById(R.id.rv_vehicles);
            return rv != null && rv.getAdapter() != null;
        });
        RecyclerView rv = home.findViewById(R.id.rv_vehicles);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Without a measure and layout pass no rows are bound, so findViewHolderForAdapterPosition
        // would return null inside row().
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        assertEquals("1 Kamyonet Ankara", row(rv, 0));
        assertEquals("2 Tır İzmir", row(rv, 1));

        // Port 0 gets a free port; connections queue there without any reply until accept() is
        // called.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("api.base.url", "http://localhost:" + silent.getLocalPort() + "/");
            home.navigationView.getMenu().performIdentifierAction(R.id.nav_menu8, 0);
            // Commits the vehicles screen before the contact menu replaces it.
            home.getSupportFragmentManager().executePendingTransactions();
            home.navigationView.getMenu().performIdentifierAction(R.id.nav_menu_contact_1, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the screen is left while the request waits
            // Taking the queued connection and closing it makes the waiting request fail.
            silent.accept().close();
        }
        waitForAlert(home.getString(R.string.response_error));
    }

    private static String row(RecyclerView rv, int position) {
        View v = rv.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) v.findViewById(R.id.tv_srNo)).getText() + " " + ((TextView) v.findViewById(R.id.tv_name)).getText()
                + " " + ((TextView) v.findViewById(R.id.tv_city)).getText();
    }
}
