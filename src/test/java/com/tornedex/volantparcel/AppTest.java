package com.tornedex.volantparcel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiBuilder;
import app.dto.User;
import app.model.UserProfile;
import backend.BackendServer;
import storage.UserDatabase;
import storage.UserResponseDatabase;

/**
 * What every test starts from, as a fresh start of the app would: the backend stand-in running
 * with its seed data, the content providers and apps of the device, and no image loader left over
 * from an earlier test.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    protected BackendServer backend;

    @Before
    public void startHost() throws Exception {
        backend = BackendServer.start();
        backend.reset();
        Glide.tearDown();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.tornedex.volantparcel.com.squareup.picasso");
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        DeviceContacts.clear();
        installHandler(new Intent(Intent.ACTION_PICK).setType(ContactsContract.Contacts.CONTENT_TYPE));
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper and moves the clock on, with time for background work, until the
     * condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores a user of the seed data as signed in, the way a sign-in leaves it. */
    protected static void storeSignedInUser(JsonObject user) {
        UserResponseDatabase.getInstance(context()).saveUser(new Gson().fromJson(user, User.class));
        UserProfile profile = new UserProfile();
        profile.username = user.get("username").getAsString();
        profile.phone = user.get("phone").getAsString();
        profile.email = user.get("email").getAsString();
        UserDatabase.getInstance(context()).resetTable();
        UserDatabase.getInstance(context()).saveUser(profile);
        context().getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("USER_ID", user.get("id").getAsString())
                .putString("USER_NAME", user.get("username").getAsString())
                .putString("EMAIL", user.get("email").getAsString())
                .putString("PHONE", user.get("phone").getAsString()).apply();
        context().getSharedPreferences("com.tornedex.volantparcel.user_details", Context.MODE_PRIVATE).edit()
                .putInt("USER_ID", user.get("id").getAsInt())
                .putString("FIRST_NAME", user.get("f_name").getAsString())
                .putString("LAST_NAME", user.get("l_name").getAsString())
                .putString("USER_NAME", user.get("username").getAsString())
                .putString("PHONE_NUMBER", user.get("phone").getAsString())
                .putString("EMAIL", user.get("email").getAsString()).apply();
    }

    protected JsonObject seedUser(int id) {
        for (int i = 0; i < backend.users().size(); i++) {
            JsonObject user = backend.users().get(i).getAsJsonObject();
            if (user.get("id").getAsInt() == id) return user;
        }
        throw new IllegalArgumentException("No seed user " + id);
    }

    /** The next screen of the app that the activity started; system and stand-in screens are passed over. */
    protected static Intent nextStarted(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !next.getComponent().getClassName().startsWith(context().getPackageName())));
        return next;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** The message of the alert dialog that shows last. */
    protected static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The row of the stop at this position in a place search, laid out. */
    protected static View stopRow(Activity activity, int position) {
        RecyclerView stops = activity.findViewById(R.id.places_recycler);
        stops.measure(0, 0);
        stops.layout(0, 0, 1080, 4000);
        return stops.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the button, confirms in the two-button dialog, and returns the screen that opens. */
    protected static Intent confirmAndWait(Activity activity, int buttonId) {
        click(activity, buttonId);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    /** Sets the pick-up time with the time picker that the view opens. */
    protected static void pickTime(Activity activity, int viewId, int hour, int minute) {
        click(activity, viewId);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
    }

    /** Fills a stop of a place search: its place, a contact from the picker and a note typed key by key. */
    protected void fillStop(Activity activity, int position, String placeId, String name, String number, String note) {
        stopRow(activity, position).findViewById(R.id.pe_edit).performClick();
        choosePlace(activity, place(placeId));
        stopRow(activity, position).findViewById(R.id.attachContactImageView).performClick();
        chooseContact(activity, name, number);
        EditText notes = stopRow(activity, position).findViewById(R.id.stopsNotesEditText);
        for (char key : note.toCharArray()) notes.append(String.valueOf(key));
    }

    /** The device's location provider is on, and its last fix is at this point. */
    protected static void deviceAt(String provider, double latitude, double longitude) {
        LocationManager locations = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(provider, true);
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(provider, fix);
    }

    /** A place of the stand-in's directory, as the place search gives it. */
    protected Place place(String id) {
        for (int i = 0; i < backend.places().size(); i++) {
            JsonObject place = backend.places().get(i).getAsJsonObject();
            if (place.get("id").getAsString().equals(id)) {
                return Place.builder().setId(id).setName(place.get("name").getAsString())
                        .setAddress(place.get("address").getAsString())
                        .setLatLng(new LatLng(place.get("lat").getAsDouble(), place.get("lng").getAsDouble())).build();
            }
        }
        throw new IllegalArgumentException("No place " + id);
    }

    /** Answers the place search that the activity started last with the given place. */
    protected static void choosePlace(Activity activity, Place place) {
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds a place in the search that the activity started last, by typing part of its name,
     * taps its row and hands the answer back; returns the names that the search showed.
     */
    protected static List<String> searchPlace(Activity activity, String typed, String name) {
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(AutocompleteActivity.class, search.intent).setup().get();
        type(screen, android.R.id.edit, typed);
        List<String> shown = tapRow(screen, name);
        answer(activity, search.intent, screen);
        return shown;
    }

    /** Taps the row that shows this text on a stand-in's list screen once it shows; returns the rows' texts. */
    protected static List<String> tapRow(Activity screen, String text) {
        ViewGroup rows = screen.findViewById(android.R.id.list);
        List<String> shown = new ArrayList<>();
        waitFor(() -> {
            shown.clear();
            for (int i = 0; i < rows.getChildCount(); i++) shown.add(((TextView) rows.getChildAt(i)).getText().toString());
            return shown.contains(text);
        });
        rows.getChildAt(shown.indexOf(text)).performClick();
        return shown;
    }

    /** Hands what a screen answered back to the activity that started it for a result. */
    protected static void answer(Activity caller, Intent request, Activity screen) {
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The length in metres that the directions service gives the way from one place to another. */
    protected static int legMetres(Place from, Place to) throws Exception {
        URL url = new URL("https://maps.googleapis.com/maps/api/directions/json?origin=place_id:" + from.getId()
                + "&destination=place_id:" + to.getId() + "&key=test");
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("routes")
                    .getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONObject("distance").getInt("value");
        }
    }

    /** Runs the steps with the network down: every new connection goes to a closed port. */
    protected static void withNetworkDown(Runnable steps) {
        try {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "9");
            ((OkHttpClient) ApiBuilder.getInstance().callFactory()).connectionPool().evictAll();
            steps.run();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** Waits for the two-button dialog that tells of an error. */
    protected static void waitForErrorDialog(Activity activity) {
        waitFor(() -> {
            TextView subtitle = ShadowDialog.getLatestDialog().findViewById(R.id.subtitle);
            return subtitle != null && activity.getString(R.string.error_occurred).equals(subtitle.getText().toString());
        });
    }

    /** The map that a map fragment hands out. */
    protected static GoogleMap mapOf(SupportMapFragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Answers the contact picker that the activity started last with a contact of the device. */
    protected static void chooseContact(Activity activity, String name, String number) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(DeviceContacts.add(name, number)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an app of the device that answers the intent, like the settings or gallery. */
    protected static void installHandler(Intent intent) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.android.handler";
        handler.activityInfo.name = "Handler";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
