/*
 * Inflates the custom_toast layout, fills in its title and message views and shows it as a long
 * toast; nothing is kept between calls.
 */
package app.network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tornedex.volantparcel.R;

/**
 * Shows a toast with a title and a message, drawn from the custom_toast layout.
 */
public class ToastHelper {
    private final Context context;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public void showToast(ViewGroup parent, String title, String message) {
        // attachToRoot is false, so parent only supplies layout parameters and the view is not
        // added to it.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, parent, false);
        ((TextView) view.findViewById(R.id.toastTitleTextView)).setText(title);
        ((TextView) view.findViewById(R.id.toastMessageTextView)).setText(message);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }
}
