/*
 * Checks two system broadcasts against the manifest and the screens that react to them. The
 * package manager must first resolve the connectivity-change and SMS-received intents to the app's
 * own receivers. A sign-in screen that already shows an alert must still raise the connection-lost
 * alert when the network goes away. An SMS built here as a raw PDU must reach the listener that
 * the code screen bound in SmsReceiver and fill its pin view, with the text taken from what the
 * app asked the test server to send.
 */
package www.yolla.tr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.provider.Telephony;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import www.yolla.tr.OTPView.Pinview;
import www.yolla.tr.activity.PhoneNumberActivity;
import www.yolla.tr.activity.SignInActivity;
import www.yolla.tr.activity.VerifyUserActivity;
import www.yolla.tr.receiver.SmsListener;
import www.yolla.tr.receiver.SmsReceiver;
import www.yolla.tr.utils.InternetLostReceiver;

/** A lost connection alerts on the open screen; an incoming SMS's code is verified on the code screen. */
public class ConnectivityAndSmsTest extends AppTest {

    @Test
    public void lostConnectionAlertsOnTheOpenScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Matching the resolved receiver's class name proves the manifest declares the receiver
        // for this action.
        assertTrue(declaresReceiver(change, InternetLostReceiver.class));

        SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
        type(signIn, R.id.edt_sign_in_username, "someone");
        // An empty password raises an alert first, so the connection alert below has to appear
        // while another dialog is already up.
        type(signIn, R.id.edt_sign_in_password, "");
        signIn.findViewById(R.id.btn_sign_in_sign_in).performClick();
        waitForAlert(signIn.getString(R.string.error_pass));

        // Clearing the active network before the broadcast means the receiver sees no connection
        // when it checks.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(change);
        waitForAlert(signIn.getString(R.string.Internet_stop_working));
    }

    @Test
    public void incomingSmsReachesTheCodeScreensListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        assertTrue(declaresReceiver(sms, SmsReceiver.class));

        PhoneNumberActivity phone = Robolectric.setupActivity(PhoneNumberActivity.class);
        // A four-digit number is rejected with the invalid-contact alert before the full number is
        // typed.
        type(phone, R.id.phone_input, "5321");
        phone.findViewById(R.id.btn_register_mobile_next).performClick();
        waitForAlert(phone.getString(R.string.error_invalid_contact));
        String digits = phone().substring(2);
        type(phone, R.id.phone_input, digits);
        phone.findViewById(R.id.btn_register_mobile_next).performClick();
        VerifyUserActivity verify = waitForStarted(VerifyUserActivity.class);

        // A recorder in front of the code screen's listener shows what reaches it.
        Field field = SmsReceiver.class.getDeclaredField("mListener");
        field.setAccessible(true);
        SmsListener bound = (SmsListener) field.get(null);
        assertNotNull(bound);
        List<String> received = new ArrayList<>();
        // The wrapper records each text and then forwards it to the original listener, so the code
        // screen still reacts as it would without the recorder.
        SmsReceiver.bindListener(text -> {
            received.add(text);
            bound.messageReceived(text);
        });

        // Each recorded SMS is a pair of recipient and text; the last one must go to 05 plus the
        // typed digits, and its text is what the device receives back.
        List<String[]> sent = server.sentSms();
        String text = sent.get(sent.size() - 1)[1];
        assertEquals("05" + digits, sent.get(sent.size() - 1)[0]);
        // These are the standard SMS_RECEIVED extras: an array of PDUs and the 3gpp format name,
        // which matches the GSM layout that deliverPdu builds.
        sms.putExtra("pdus", new Object[]{deliverPdu("905321234567", text)});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        waitUntil(() -> !received.isEmpty());
        assertEquals(List.of(text), received);
        // The code goes into the code field and is verified as a typed one: the sign-up follows.
        assertEquals(text.replaceAll("\\D", ""), ((Pinview) verify.findViewById(R.id.pinview)).getValue());
        waitForAlert("Username is required");
    }

    /**
     * Returns true when any receiver resolved for the intent has exactly the given class's fully
     * qualified name, and false when none match or nothing resolves.
     */
    private static boolean declaresReceiver(Intent intent, Class<?> receiver) {
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            if (info.activityInfo.name.equals(receiver.getName())) {
                return true;
            }
        }
        return false;
    }

    /** A GSM SMS-DELIVER PDU from a national number with a UCS-2 body. */
    private static byte[] deliverPdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no service centre address
        out.write(0x04); // SMS-DELIVER, no more messages
        // The address length counts digits, not bytes: a 12-digit sender writes 12.
        out.write(from.length());
        out.write(0x81);
        // Digits are packed two to a byte with the second digit in the high nibble, so "90"
        // becomes 0x09; an odd count is first padded with F, which ends up in the high nibble of
        // the last byte.
        String d = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < d.length(); i += 2) {
            out.write(Character.digit(d.charAt(i + 1), 16) << 4 | Character.digit(d.charAt(i), 16));
        }
        out.write(0x00); // protocol id
        out.write(0x08); // UCS-2
        out.write(new byte[]{0x62, 0x10, 0x31, 0x21, 0x00, 0x00, 0x00}, 0, 7); // time stamp
        // The UCS-2 body is written as UTF-16BE, and the length byte is the byte count, two per
        // character, so a 6-character body writes 12.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }
}
