/*
 * Receives Firebase Cloud Messaging callbacks. It stores each new device token in preferences and
 * turns data messages into a system notification that opens HomeActivity. onMessageReceived reads
 * the title and message keys from the data map and passes them to sendNotification, which builds
 * the notification to suit the device's Android version and posts it under the fixed id 0, so each
 * new notification replaces the one before it. Messages that carry only a notification payload are
 * logged here and not shown by this code.
 */
package www.yolla.tr.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;

import www.yolla.tr.R;
import www.yolla.tr.activity.HomeActivity;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.utils.Pref;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        // Kept under device_token, which sign-in and sign-up send to the server.
        Pref.setValue(this, StringLabels.device_token, s);
        Log.d(ContentValues.TAG, "Refreshed token: " + FirebaseInstanceId.getInstance().getToken());
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage . RemoteMessage object.
     */


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(ContentValues.TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(ContentValues.TAG, "Message data payload: " + remoteMessage.getData());


            Map<String, String> params = remoteMessage.getData();
            String title = params.get("title");
            String message = params.get("message");


            // Any failure while building or posting the notification is printed and swallowed, so
            // the callback returns normally.
            try {
                sendNotification(message, title);
            } catch (Exception e) {
                e.printStackTrace();

            }


        }
        if (remoteMessage.getNotification() != null) {
            Log.d(ContentValues.TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String Message, String title) throws JSONException {

        Intent intent;

        intent = new Intent(this, HomeActivity.class);

        // If HomeActivity is already in the task, the activities above it are cleared and the
        // existing instance receives the intent through onNewIntent instead of a new instance
        // being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                0);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Vibration pattern in milliseconds, alternating wait and vibrate: wait 500, vibrate 500,
        // pause 500, vibrate 500, pause 500.
        long[] v = {500, 500, 500, 500, 500};

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The app name serves as both channel id and channel name. Creating a channel whose id
            // already exists does not duplicate it, so running this on every message is allowed.
            String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setSound(null, null);

            notificationManager.createNotificationChannel(notificationChannel);
            // Builder tied to that channel. A missing title falls back to the app name, so data
            // holding only message "Load ready" shows the app name above "Load ready".
            notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)

                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title != null ? title : getString(R.string.app_name))
                    .setContentText(Message)
                    .setTicker(Message)
                    .setAutoCancel(true).setVibrate(v)
                    .setStyle(new Notification.BigTextStyle().bigText(Message))
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent).build();
        } else {
            // Before Android O there are no channels, so importance is set on each notification
            // through setPriority.
            notification = new Notification.Builder(this)
                    .setContentText(Message)
                    .setContentTitle(title != null ? title : getString(R.string.app_name))
                    .setOngoing(true).setAutoCancel(true)
                    .setStyle(new Notification.BigTextStyle().bigText(Message))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(Message).setVibrate(v)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis()).build();
        }

        // Creates setup notification and issue it.
        notificationManager.notify(0, notification);
    }

}
