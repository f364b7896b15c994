package com.tornedex.volantparcel;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app as its launcher does, under Robolectric with the backend stand-in running, and
 * saves a screenshot of each screen that shows into target/screenshots. A screen that another
 * started for a result answers it when it finishes, and the run goes back to that one.
 *
 * -Dstart.user=ID       starts with that seed user signed in (the device already has an account)
 * -Dstart.account=EMAIL the device holds this Google account
 * -Dstart.steps=a,b     then does these steps in turn, a screenshot after each: a view's id (the
 *                       app's or Android's, on the screen or its dialog) taps it, "id=text" types
 *                       the text into it, and any other step taps the view that shows that text,
 *                       on a showing dialog first
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    private int shot;
    private final Deque<Object[]> callers = new ArrayDeque<>();

    @Test
    public void start() throws IOException {
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) storeSignedInUser(seedUser(Integer.parseInt(user)));
        String account = System.getProperty("start.account", "");
        if (!account.isEmpty()) shadowOf(AccountManager.get(context())).addAccount(new Account(account, "com.google"));

        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity activity = Robolectric.buildActivity(StartScreenActivity.class, launch).setup().get();
        save(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity = follow(activity);
        for (String step : System.getProperty("start.steps", "").split(",")) {
            if (step.isEmpty()) continue;
            int typed = step.indexOf('=');
            View view = view(activity, typed < 0 ? step : step.substring(0, typed));
            if (typed >= 0) {
                ((TextView) view).setText(step.substring(typed + 1));
            } else {
                if (view == null) {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    if (dialog != null && dialog.isShowing()) view = showing(dialog.getWindow().getDecorView(), step);
                    if (view == null) view = showing(activity.getWindow().getDecorView(), step);
                    while (!view.isClickable()) view = (View) view.getParent();
                }
                view.performClick();
            }
            settle();
            Activity next = follow(activity);
            if (next == activity) save(activity);
            activity = next;
        }
    }

    /** The view with this id name, the app's or else Android's, on the screen or its dialog, or null. */
    private static View view(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) id = activity.getResources().getIdentifier(name, "id", "android");
        View view = id == 0 ? null : activity.findViewById(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return view == null && id != 0 && dialog != null && dialog.isShowing() ? dialog.findViewById(id) : view;
    }

    /** The shown text view whose text starts with this text, or null. */
    private static View showing(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = showing(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Opens each screen that the activity starts and goes back to the caller of each that
     * finishes with an answer, a screenshot of each; returns the screen in front.
     */
    private Activity follow(Activity activity) throws IOException {
        while (true) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                // A system screen, such as the permission prompt: the app stays in front.
                continue;
            }
            if (next != null) {
                ShadowActivity.IntentForResult asked = shadowOf(activity).peekNextStartedActivityForResult();
                if (asked != null && asked.intent == next) callers.push(new Object[]{activity, next});
                activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            } else if (activity.isFinishing() && !callers.isEmpty()) {
                Object[] caller = callers.pop();
                shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
                activity = (Activity) caller[0];
            } else {
                return activity;
            }
            settle();
            save(activity);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void settle() {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void save(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
