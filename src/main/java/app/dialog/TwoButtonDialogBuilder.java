/*
 * Collects dialog settings in fields and passes them to TwoButtonDialog in build, which creates
 * the dialog and then sets the No and OK buttons. Booleans that are never set stay false, so the
 * dialog is neither cancelable nor OK-bold unless asked.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;

public class TwoButtonDialogBuilder {
    private Context context;
    private String title, subtitle;
    private boolean okBold, cancelable;
    private Typeface typeface;
    private TwoButtonDialog.OnButtonClickListener noListener, okListener;
    private String okText, noText;

    public TwoButtonDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Each call creates a new dialog from the current fields, so one builder can produce several
     * dialogs.
     */
    public TwoButtonDialog build() {
        TwoButtonDialog dialog = new TwoButtonDialog(context, title, subtitle, okBold, typeface, cancelable);
        // If no No listener was given to the builder, null arrives here and the No button stays
        // hidden when the dialog is shown.
        dialog.setNoButton(noText, noListener);
        dialog.setOkButton(okText, okListener);

        return dialog;
    }

    public TwoButtonDialogBuilder setOkBold(boolean okBold) {
        this.okBold = okBold;

        return this;
    }

    public TwoButtonDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;

        return this;
    }

    public TwoButtonDialogBuilder setNoButton(String text, TwoButtonDialog.OnButtonClickListener listener) {
        this.noListener = listener;
        this.noText = text;

        return this;
    }

    public TwoButtonDialogBuilder setOkButton(String text, TwoButtonDialog.OnButtonClickListener listener) {
        this.okListener = listener;
        this.okText = text;

        return this;
    }

    public TwoButtonDialogBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;

        return this;
    }

    public TwoButtonDialogBuilder setTitle(String title) {
        this.title = title;

        return this;
    }


}
