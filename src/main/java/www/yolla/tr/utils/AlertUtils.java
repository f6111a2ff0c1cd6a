package www.yolla.tr.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import www.yolla.tr.R;

/**
 * Small helpers for the app's alert dialogs and toasts. The context must be an activity with an
 * AppCompat theme.
 */
public class AlertUtils {

    /**
     * Shows the message under the app's name with an OK button that only closes the dialog.
     */
    public static void showSimpleAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), null)
                .show();
    }

    /**
     * Shows a titled message whose OK button runs the listener. It cannot be cancelled, so the
     * listener always runs when the dialog goes away.
     */
    public static void showSimpleAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), listener)
                .show();
    }

    /**
     * Asks for confirmation: OK runs the listener, Cancel only closes the dialog.
     */
    public static void showConfirmAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), listener)
                .setNegativeButton(context.getString(R.string.cancel), null)
                .show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
