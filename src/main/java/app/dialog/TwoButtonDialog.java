/*
 * Wraps an Android Dialog built from a two-button layout with a title, a subtitle, an OK button
 * and a No button divided by a separator. The constructor sets the layout, finds the views and
 * then applies text, OK style, typeface and click handlers, so findViews must run before any of
 * those setters. Listeners set later are read when a button is tapped. The No button stays visible
 * only if setNoButton received a non-null listener before show.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.tornedex.volantparcel.R;

public class TwoButtonDialog {
    private TextView okButton;
    private TextView noButton;
    private View separator;
    private TextView titleView;
    private TextView subtitleView;
    private Dialog dialog;
    private OnButtonClickListener okListener;
    private OnButtonClickListener noListener;
    /**
     * Becomes true only when setNoButton gets a listener; while it is false, show hides the No
     * button and its separator.
     */
    private boolean hasNoAction = false;

    public TwoButtonDialog(Context context, String title, String subtitle, boolean isOkBold, Typeface typeface, boolean isCancelable) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.alerts_two_buttons);
        // getWindow can return null, so the transparent background is set only when a window
        // exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        findViews();

        dialog.setCancelable(isCancelable);
        setTitle(title);
        setSubtitle(subtitle);
        setOkBold(isOkBold);
        applyTypeface(typeface);
        setButtonListeners();
    }

    private void setButtonListeners() {
        // The handler reads okListener at tap time, so a listener set after construction still
        // fires; with none set, a tap does nothing.
        okButton.setOnClickListener(v -> {
            if (okListener != null)
                okListener.onButtonClick(this);
        });

        noButton.setOnClickListener(v -> {
            if (noListener != null)
                noListener.onButtonClick(this);
        });
    }

    private void findViews() {
        titleView = dialog.findViewById(R.id.title);
        subtitleView = dialog.findViewById(R.id.subtitle);
        okButton = dialog.findViewById(R.id.dialogButtonOK);
        noButton = dialog.findViewById(R.id.dialogButtonNO);
        separator = dialog.findViewById(R.id.separator);
    }

    private void setOkBold(boolean isOkBold) {
        // A null base typeface gives the default face in bold or normal style. When a typeface is
        // passed, applyTypeface runs after this and also sets it on the OK button, replacing this
        // default face.
        okButton.setTypeface(null, isOkBold ? Typeface.BOLD : Typeface.NORMAL);
    }

    private void setNoText(String text) {
        noButton.setText(text);
    }

    private void setOkText(String text) {
        okButton.setText(text);
    }

    private void applyTypeface(Typeface typeface) {
        if (typeface != null) {
            titleView.setTypeface(typeface);
            subtitleView.setTypeface(typeface);
            okButton.setTypeface(typeface);
            noButton.setTypeface(typeface);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setNoButton(String text, OnButtonClickListener listener) {
        // A null listener is ignored entirely: the text is not set and hasNoAction stays false, so
        // show hides the No button.
        if (listener != null) {
            noListener = listener;
            dismiss();
            hasNoAction = true;
            setNoText(text);
        }

    }

    public void setOkButton(String text, OnButtonClickListener listener) {
        okListener = listener;
        dismiss();
        setOkText(text);

    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void show() {
        // This is checked at show time, so setNoButton must be called before show for the No
        // button to appear.
        if (!hasNoAction) {
            noButton.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }

        dialog.show();
    }

    public interface OnButtonClickListener {
        void onButtonClick(TwoButtonDialog dialog);
    }


}
