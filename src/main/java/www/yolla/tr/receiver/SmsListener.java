package www.yolla.tr.receiver;

/**
 * Receives the body of each incoming SMS from SmsReceiver.
 */
public interface SmsListener {

    void messageReceived(String messageText);
}
