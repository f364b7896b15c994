package com.tornedex.volantparcel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app as its launcher does, under Robolectric with the backend stand-in running, and
 * saves a screenshot of each screen that shows into target/screenshots.
 *
 * -Dstart.user=ID     starts with that seed user signed in (the device already has an account)
 * -Dstart.steps=a,b   then taps the views with these ids in turn, a screenshot after each
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    private int shot;

    @Test
    public void start() throws IOException {
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) storeSignedInUser(seedUser(Integer.parseInt(user)));

        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity activity = Robolectric.buildActivity(StartScreenActivity.class, launch).setup().get();
        save(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null) {
            if (next.getComponent() == null) {
                // A system screen, such as the permission prompt: the app stays in front.
                next = shadowOf(activity).getNextStartedActivity();
                continue;
            }
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            settle();
            save(activity);
            next = shadowOf(activity).getNextStartedActivity();
        }
        for (String step : System.getProperty("start.steps", "").split(",")) {
            if (step.isEmpty()) continue;
            View view = activity.findViewById(activity.getResources().getIdentifier(step, "id", activity.getPackageName()));
            view.performClick();
            settle();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            if (opened != null && opened.getComponent() != null) {
                activity = Robolectric.buildActivity(classOf(opened), opened).setup().get();
                settle();
            }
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
