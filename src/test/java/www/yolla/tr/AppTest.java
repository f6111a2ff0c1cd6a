package www.yolla.tr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import www.yolla.tr.activity.HomeActivity;
import www.yolla.tr.activity.SignInActivity;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.utils.Pref;

/**
 * Base of the app's tests: one in-process server stand-in on a free loopback port, the app's
 * api.base.url setting pointed at it, and helpers to wait for answers and read what is shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    private static final AtomicLong PHONES = new AtomicLong(System.nanoTime());

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("api.base.url", "http://localhost:" + server.port() + "/");
    }

    /** Every route answers again, at the server's address, after a test that broke them. */
    @After
    public void serverAnswersAgain() throws Exception {
        server.fail();
        startServer();
    }

    /** Runs the main looper until the condition holds (Retrofit answers arrive there). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts, then creates and shows it. */
    public static <T extends Activity> T waitForStarted(Class<T> type) {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Waits until an alert shows this message. */
    public static void waitForAlert(String message) {
        waitUntil(() -> message.equals(alertMessage()));
    }

    public static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    /** Whether a visible TextView under root shows exactly this text. */
    public static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An icon shows on the screens' white background: it is tinted in another colour. */
    public static void assertShowsOnWhite(View icon) {
        ColorStateList tint = ((ImageView) icon).getImageTintList();
        assertNotNull(tint);
        assertNotEquals(Color.WHITE, tint.getDefaultColor());
    }

    /** Lays the screen out so it ends just below the open truck grid's top; the scroller must still lay out all six cards. */
    public static void assertAllTrucksLaidOut(Activity activity, View grid) {
        waitUntil(grid::isLaidOut);
        View content = activity.findViewById(android.R.id.content);
        int height = ((View) grid.getParent().getParent()).getTop() + grid.getTop() + 40;
        content.measure(View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, content.getWidth(), height);
        assertEquals(6, ((ViewGroup) grid).getChildCount());
    }

    /** Signs in through the app's own sign-in screen as a loader or a provider; returns the home screen it opens. */
    public static HomeActivity signIn(String username, String password, boolean loader) {
        Pref.setValueboolean(RuntimeEnvironment.getApplication(), StringLabels.user_type_is_loader, loader);
        SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
        type(signIn, R.id.edt_sign_in_username, username);
        type(signIn, R.id.edt_sign_in_password, password);
        signIn.findViewById(R.id.btn_sign_in_sign_in).performClick();
        return waitForStarted(HomeActivity.class);
    }

    /** A phone number, "05" and nine digits, that no other call in this JVM gets. */
    public static String phone() {
        return String.format("05%09d", Math.floorMod(PHONES.getAndIncrement(), 1_000_000_000L));
    }

    /** Sets the text of the activity's EditText with this id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The six-digit code the SMS stand-in last sent to this phone. */
    public static String lastCode(String phone) {
        List<String[]> sms = server.sentSms();
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (sms.get(i)[0].equals(phone)) {
                return sms.get(i)[1].replaceAll("\\D", "");
            }
        }
        throw new AssertionError("no SMS to " + phone);
    }

    /** Registers a loader person with one Kamyonet in the city through the app's own API client; returns the user id. */
    public static String registerLoader(String username, String password, String phone, String city) throws Exception {
        return registerLoader(username, "Ali", password, phone, city, "[{\"truck_id\":\"1\",\"city_id\":\"" + city + "\"}]");
    }

    /** Registers a loader person with these trucks (the truck_ids JSON) through the app's own API client; returns the user id. */
    public static String registerLoader(String username, String firstName, String password, String phone, String city, String trucks) throws Exception {
        return register(username, firstName, password, phone, city, trucks);
    }

    /** Registers a provider firm through the app's own API client; returns the user id. */
    public static String registerProvider(String username, String password, String phone, String city) throws Exception {
        return register(username, "Ali", password, phone, city, null);
    }

    /** Signs up a loader when trucks are given, else a provider firm. */
    private static String register(String username, String firstName, String password, String phone, String city, String trucks) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("country_code", "+90");
        map.put("mobileNo", phone);
        String userId = ApiClient.getClient().sendOTP(map).execute().body().getData().getUser_id();
        map = new HashMap<>();
        map.put("uid", userId);
        map.put("otp", lastCode(phone));
        ApiClient.getClient().verifyuser(map).execute();
        HashMap<String, Object> params = new HashMap<>();
        if (trucks != null) {
            params.put("user_type", StringLabels.user_type_loader);
            params.put("loader_type", StringLabels.user_loader_type_person);
            params.put("truck_immarticulation", "34 AB 123");
            params.put("truck_ids", trucks);
        } else {
            params.put("user_type", StringLabels.user_type_provider);
            params.put("firm_name", "Firm " + username);
        }
        params.put("first_name", firstName);
        params.put("last_name", "Kaya");
        params.put("username", username);
        params.put("password", password);
        params.put("confirm_password", password);
        params.put("address", "Street 1");
        params.put("contact_no", phone);
        params.put("city", city);
        params.put("user_id", userId);
        String status = ApiClient.getClient().signup(params).execute().body().getStatus();
        if (!status.equals("200")) {
            throw new AssertionError("signup answered " + status);
        }
        return userId;
    }
}
