package www.yolla.tr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import www.yolla.tr.activity.GuestUserActivity;
import www.yolla.tr.activity.SignInOptionMapActivity;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.responseModel.GetTotalCountResponseModel;

/** J2: the landing map shows the registered totals; a province opens its guest view on the second tap. */
public class LandingMapTest extends AppTest {

    @Test
    public void totalsShowAndSecondTapOpensGuestView() throws Exception {
        StubServer shared = server;
        server = StubServer.start(0);
        try {
            startServer();
            registerProvider("firstprovider", "secret123", phone(), "34");
            SignInOptionMapActivity empty = Robolectric.buildActivity(SignInOptionMapActivity.class).setup().get();
            TextView first = empty.findViewById(R.id.txt_sign_up_map_no_registered_provider);
            waitUntil(() -> first.getText().toString().equals("1"));
        } finally {
            server.stop();
            server = shared;
            startServer();
        }

        String n = phone().substring(2);
        registerLoader("maploader" + n, "secret123", "05" + n, "6");
        registerProvider("mapprovider" + n, "secret123", phone(), "34");
        GetTotalCountResponseModel.DataBean totals = ApiClient.getClient().getCountTotal().execute().body().getData();

        SignInOptionMapActivity map = Robolectric.buildActivity(SignInOptionMapActivity.class).setup().get();
        TextView loaders = map.findViewById(R.id.txt_sign_up_map_no_registered_loader);
        TextView providers = map.findViewById(R.id.txt_sign_up_map_no_registered_provider);
        waitUntil(() -> providers.getText().toString().equals(totals.getProvider_count()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the loader total counts up over 2 s
        assertEquals(" " + totals.getLoader_count(), loaders.getText().toString());

        WebView web = map.findViewById(R.id.web_sign_in_option_map);
        SignInOptionMapActivity.WebAppInterface page =
                (SignInOptionMapActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        page.regionActivity("TR-06", "Ankara");
        page.regionActivity("TR-34", "İstanbul");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted(GuestUserActivity.class));
        assertTrue(shows(map.getWindow().getDecorView(), "İstanbul"));

        page.regionActivity("TR-34", "İstanbul");
        Intent guest = nextStarted(GuestUserActivity.class);
        assertEquals("34", guest.getStringExtra("id"));
        assertEquals("İstanbul", guest.getStringExtra("title"));
    }

    /** The next started intent for this screen, skipping others (e.g. the permission request); null if none. */
    private static Intent nextStarted(Class<?> type) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }
}
