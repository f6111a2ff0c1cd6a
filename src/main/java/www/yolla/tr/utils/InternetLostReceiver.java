/*
 * Rebroadcasts every intent it receives as a new broadcast with the action INTERNET_LOST, for any
 * receiver registered for that action.
 */
package www.yolla.tr.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InternetLostReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent("INTERNET_LOST"));
    }
}
