/*
 * Calls the Firebase messaging service directly and inspects what it leaves behind. An empty
 * message posts no notification. A data message with title and message posts one notification on a
 * channel named after the app, and tapping it starts HomeActivity. Two new tokens in a row leave
 * only the second one stored under device_token in Pref.
 */
package www.yolla.tr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import www.yolla.tr.activity.HomeActivity;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.services.MyFirebaseMessagingService;
import www.yolla.tr.utils.Pref;

/** A push data message becomes a notification that opens Home; a new push token is kept. */
public class PushMessageTest extends AppTest {

    @Test
    public void dataMessagePostsNotificationOpeningHome() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Built through Robolectric so the service has a context for notifications and
        // preferences.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // a message without a data payload posts nothing
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        // Nothing posted yet: the bundle with no title or message produces no notification.
        assertEquals(0, shadowOf(manager).size());

        Bundle data = new Bundle();
        data.putString("title", "New load");
        data.putString("message", "A load waits in Ankara");
        // Title and message travel as data keys, not as a notification payload.
        service.onMessageReceived(new RemoteMessage(data));

        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(0);
        String channel = app.getString(R.string.app_name);
        // The channel id equals the app name string, and the channel must be registered with the
        // manager as well as named on the notification.
        assertEquals(channel, notification.getChannelId());
        assertNotNull(manager.getNotificationChannel(channel));
        assertEquals("New load", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A load waits in Ankara", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent's saved Intent shows which screen a tap would open.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void newTokenIsKept() {
        // Registers FirebaseInitProvider under the app's authority so Firebase is initialised
        // before the service handles a token.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "www.yolla.tr.firebaseinitprovider");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-1");
        service.onNewToken("token-2");
        // Each new token replaces the one stored before, so only the second remains.
        assertEquals("token-2", Pref.getValue(service, StringLabels.device_token, ""));
    }
}
