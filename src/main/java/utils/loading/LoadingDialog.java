/*
 * Shows an untitled dialog whose content is a vertical, centred box holding a ProgressBar and,
 * once setLabel is called, a text label. Callers get an instance from create, chain the setters
 * and then call show. The setters only record values or change views. show applies the rounded
 * background, padding, transparent window and dim amount each time it runs, so background colour
 * and dim changes made after show wait for the next show. isShowing and dismiss pass straight to
 * the wrapped Dialog.
 */
package utils.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner in a rounded box over a dimmed screen, shown while a request runs. Callers set it up
 * once and then show and dismiss it around each request.
 */
public class LoadingDialog {

    public enum Style {SPIN_INDETERMINATE}

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout box;
    private final TextView label;
    private int backgroundColor = Color.parseColor("#B0000000");
    /**
     * Stays 0 until setDimAmount is called, so by default show does not dim the screen behind the
     * box.
     */
    private float dimAmount;

    private LoadingDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        // Android requires window features to be requested before content is set, so this has to
        // come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        dialog.setContentView(box);
        // The box starts with a spinner. The label is created but is not added until setLabel.
        setStyle(Style.SPIN_INDETERMINATE);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public LoadingDialog setStyle(Style style) {
        // Clearing the box also removes a label added earlier. Its parent is then null, so a later
        // setLabel adds it again below the new spinner.
        box.removeAllViews();
        box.addView(new ProgressBar(context));
        return this;
    }

    public LoadingDialog setLabel(String text, int color) {
        label.setText(text);
        label.setTextColor(color);
        // A view that already has a parent cannot be added twice, so only the first call adds the
        // label. Later calls only change its text and colour.
        if (label.getParent() == null) box.addView(label);
        return this;
    }

    /**
     * These are minimum sizes in dp, so content can still grow the box.
     */
    public LoadingDialog setSize(int widthDp, int heightDp) {
        box.setMinimumWidth(dp(widthDp));
        box.setMinimumHeight(dp(heightDp));
        return this;
    }

    public LoadingDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public LoadingDialog setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public LoadingDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public LoadingDialog show() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(dp(10));
        box.setBackground(background);
        box.setPadding(dp(16), dp(16), dp(16), dp(16));
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background and WRAP_CONTENT layout leave only the rounded box
            // visible, sized to its content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setDimAmount(dimAmount);
        }
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * The int cast truncates: 16 dp at density 1.33 gives 21.28, which becomes 21 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
