package www.yolla.tr;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import www.yolla.tr.activity.HomeActivity;
import www.yolla.tr.activity.SignInActivity;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.utils.Pref;

/** J16: a loader's own trucks, each with its city, on the drawer's vehicles screen. */
public class VehiclesTest extends AppTest {

    @Test
    public void loaderSeesOwnTrucks() throws Exception {
        String n = phone().substring(2);
        registerLoaderWithTrucks("trucks" + n, "05" + n,
                "[{\"truck_id\":\"1\",\"city_id\":\"6\"},{\"truck_id\":\"3\",\"city_id\":\"35\"}]");

        Pref.setValueboolean(RuntimeEnvironment.getApplication(), StringLabels.user_type_is_loader, true);
        SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
        type(signIn, R.id.edt_sign_in_username, "trucks" + n);
        EditText password = signIn.findViewById(R.id.edt_sign_in_password);
        password.setText("wrong12345");
        signIn.findViewById(R.id.btn_sign_in_sign_in).performClick();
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
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        assertEquals("1 Kamyonet Ankara", row(rv, 0));
        assertEquals("2 Tır İzmir", row(rv, 1));
    }

    private static String row(RecyclerView rv, int position) {
        View v = rv.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) v.findViewById(R.id.tv_srNo)).getText() + " " + ((TextView) v.findViewById(R.id.tv_name)).getText()
                + " " + ((TextView) v.findViewById(R.id.tv_city)).getText();
    }

    /** Signs up a loader person with these trucks through the app's own API client. */
    private static void registerLoaderWithTrucks(String username, String phone, String trucks) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("country_code", "+90");
        map.put("mobileNo", phone);
        String userId = ApiClient.getClient().sendOTP(map).execute().body().getData().getUser_id();
        map.clear();
        map.put("uid", userId);
        map.put("otp", lastCode(phone));
        ApiClient.getClient().verifyuser(map).execute();
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_type", "1");
        params.put("loader_type", "4");
        params.put("truck_ids", trucks);
        params.put("first_name", "Veli");
        params.put("last_name", "Can");
        params.put("username", username);
        params.put("password", "secret123");
        params.put("city", "6");
        params.put("contact_no", phone);
        params.put("user_id", userId);
        assertEquals("200", ApiClient.getClient().signup(params).execute().body().getStatus());
    }
}
