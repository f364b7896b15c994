/*
 * Shows a dialog with a title, a message and a single OK button that only dismisses it, since the
 * button has no listener.
 */
package app.network;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.tornedex.volantparcel.R;

/**
 * Shows a message in a dialog with an OK button.
 */
public class DialogHelper {
    private final Context context;

    /**
     * AlertDialog.Builder takes its theme and window from this context, so it must be able to show
     * a dialog.
     */
    public DialogHelper(Context context) {
        this.context = context;
    }

    public void showDialog(String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
