/*
 * Drives the main screen with a signed-in user: its bottom tabs, the home, orders and profile
 * lists, sign-out, the contacts permission flow, an update result and the notification channel,
 * plus where the update check sends a user. Tests seed data through backend or stored preferences,
 * build MainActivity through mainWithUser, click views, and read the next started intent to see
 * where a click leads. Because started intents are taken one at a time from a queue, each test
 * consumes exactly the intents its own clicks produce, in order.
 */
package com.tornedex.volantparcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.dto.Order;

public class MainScreenTest extends AppTest {

    /**
     * Every test here uses user 7; the orders tests rely on that id to pick which seeded orders
     * belong on screen.
     */
    private MainActivity mainWithUser() {
        storeSignedInUser(seedUser(7));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        // The contacts permission prompt is the system's own screen.
        shadowOf(activity).getNextStartedActivity();
        return activity;
    }

    private static String title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * Only the rows the RecyclerView has laid out as children are returned, so rows scrolled out
     * of view are not counted.
     */
    private static List<View> rows(View root, int recyclerId) {
        RecyclerView recycler = root.findViewById(recyclerId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) rows.add(recycler.getChildAt(i));
        return rows;
    }

    @Test
    public void tabsShowTheirScreensWithTheirTitles() {
        MainActivity activity = mainWithUser();
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
        assertEquals(activity.getString(R.string.app_name), title(activity));
        assertNotNull(activity.findViewById(R.id.home_services_recycler));
        click(activity, R.id.navigation_orders);
        assertEquals(activity.getString(R.string.track_my_orders), title(activity));
        assertNotNull(activity.findViewById(R.id.orders_metro_recycler));
        click(activity, R.id.navigation_more);
        assertEquals(activity.getString(R.string.profile_n_settings), title(activity));
        assertNotNull(activity.findViewById(R.id.fp_settings_recycler));
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        MainActivity activity = mainWithUser();
        List<String> opened = new ArrayList<>();
        // The expected list below fixes both the number of home entries and their order.
        for (View row : rows(activity.getWindow().getDecorView(), R.id.home_services_recycler)) {
            row.performClick();
            opened.add(nextStarted(activity).getComponent().getClassName());
        }
        assertEquals(List.of(CargoActivity.class.getName(), MetroPackActivity.class.getName(),
                MoveTypesActivity.class.getName(), MenuActivity.class.getName()), opened);
    }

    @Test
    public void ordersTabListsTheUsersOrdersAndOpensTracking() {
        // Each pair is user id and category id: two orders belong to user 7, one to user 8, and
        // user 8's order must not appear.
        for (int[] order : new int[][]{{7, 1}, {7, 2}, {8, 2}}) {
            JsonObject json = new JsonObject();
            json.addProperty("user_id", order[0]);
            json.addProperty("category_id", order[1]);
            json.addProperty("truck_type_id", 3);
            json.add("stops", new com.google.gson.JsonArray());
            backend.addOrder(json);
        }
        MainActivity activity = mainWithUser();
        click(activity, R.id.navigation_orders);
        // The total of 2 proves the other user's order is left out; category 1 goes to the metro
        // list and category 2 to the cargo list.
        waitFor(() -> rows(activity.getWindow().getDecorView(), R.id.orders_metro_recycler).size()
                + rows(activity.getWindow().getDecorView(), R.id.orders_cargo_recycler).size() == 2);
        View metro = rows(activity.getWindow().getDecorView(), R.id.orders_metro_recycler).get(0);
        // The first seeded order reads VP00001 and the second VP00002, so the number is the order
        // id padded to five digits.
        assertEquals("VP00001", ((TextView) metro.findViewById(R.id.orderNumber)).getText().toString());
        assertEquals("VP00002", ((TextView) rows(activity.getWindow().getDecorView(), R.id.orders_cargo_recycler)
                .get(0).findViewById(R.id.orderNumber)).getText().toString());
        metro.performClick();
        Intent tracking = nextStarted(activity);
        assertEquals(TrackOrdersActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals("volant.track_orders.action_track_orders", tracking.getAction());
        // The tracking intent carries the clicked order itself, and its id 1 shows it is the metro
        // one.
        assertEquals(Integer.valueOf(1), ((Order) tracking.getParcelableExtra("volant.track_orders.intent_track_orders")).id);
    }

    @Test
    public void anOrderWithoutStopsStillOpensFromEachList() {
        // Categories 1 to 3 give one order per list, each with a status and no stops property at
        // all.
        for (int category = 1; category <= 3; category++) {
            JsonObject json = new JsonObject();
            json.addProperty("user_id", 7);
            json.addProperty("category_id", category);
            json.addProperty("truck_type_id", 3);
            json.addProperty("status", 1);
            backend.addOrder(json);
        }
        MainActivity activity = mainWithUser();
        click(activity, R.id.navigation_orders);
        View root = activity.getWindow().getDecorView();
        int[] lists = {R.id.orders_metro_recycler, R.id.orders_cargo_recycler, R.id.orders_moves_recycler};
        // Each list must fill before clicking, since get(0) on an empty list would throw.
        waitFor(() -> rows(root, lists[0]).size() + rows(root, lists[1]).size() + rows(root, lists[2]).size() == 3);
        for (int list : lists) {
            rows(root, list).get(0).performClick();
            Intent tracking = nextStarted(activity);
            assertNotNull(tracking);
            assertEquals(TrackOrdersActivity.class.getName(), tracking.getComponent().getClassName());
        }
    }

    @Test
    public void profileShowsTheUserAndEachRowOpensItsScreen() {
        // Registers something that can answer the notification settings intent, so that row has a
        // screen to open.
        installHandler(new Intent("android.settings.APP_NOTIFICATION_SETTINGS"));
        MainActivity activity = mainWithUser();
        click(activity, R.id.navigation_more);
        assertEquals("Amina", ((TextView) activity.findViewById(R.id.fp_user_name)).getText().toString());
        assertEquals("amina.otieno@mail.example", ((TextView) activity.findViewById(R.id.fp_user_email)).getText().toString());
        List<String> opened = new ArrayList<>();
        for (View row : rows(activity.getWindow().getDecorView(), R.id.fp_settings_recycler)) {
            row.findViewById(R.id.st_parent).performClick();
            Intent[] next = new Intent[1];
            // The array lets the lambda store the intent it found; the wait ends at the first
            // intent that appears.
            waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
            // Explicit intents are labelled by short class name and the others by action; two rows
            // both open ContactUsActivity.
            opened.add(next[0].getComponent() != null && next[0].getAction() == null
                    ? next[0].getComponent().getShortClassName() : next[0].getAction());
        }
        assertEquals(List.of(".AccountDetailsActivity", "android.settings.APP_NOTIFICATION_SETTINGS",
                Intent.ACTION_CHOOSER, ".ContactUsActivity", ".ContactUsActivity", ".ChangePasswordActivity",
                ".CorporateAccountActivity"), opened);
    }

    @Test
    public void signOutAfterConfirmationClearsTheUserAndStaysOnSignIn() {
        // A Firebase user is signed in first so the later null check shows sign-out actually
        // cleared it.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("id-token", null));
        MainActivity activity = mainWithUser();
        context().getSharedPreferences("com.tornedex.volantparcel.user_details", Context.MODE_PRIVATE).edit()
                .putString("PROFILE_PHOTO", "cGhvdG8=").apply();
        click(activity, R.id.navigation_more);
        click(activity, R.id.fp_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        Intent signIn = nextStarted(activity);
        assertEquals(SignUpActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(context().getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE).getString("USER_ID", null));
        // The default of -1 means a 0 here proves the id was written as 0, not removed.
        assertEquals(0, context().getSharedPreferences("com.tornedex.volantparcel.user_details", Context.MODE_PRIVATE)
                .getInt("USER_ID", -1));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(context().getSharedPreferences("com.tornedex.volantparcel.user_details", Context.MODE_PRIVATE)
                .getString("PROFILE_PHOTO", null));
        SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class, signIn).setup().get();
        waitFor(() -> true);
        // The sign-in screen opened after sign-out must start nothing itself and show the phone
        // entry box.
        assertNull(nextStarted(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ac_sign_up_phone_box).getVisibility());
    }

    @Test
    public void aStoredUserIsAskedForContactsWithTheRationaleAndItsPushTokenIsSent() {
        // With the rationale flag set, the screen shows an explanation dialog before asking for
        // contacts.
        shadowOf(context().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        storeSignedInUser(seedUser(7));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // The permission is requested only after the dialog's positive button is clicked.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The grant is delivered by calling the callback directly, with the request code it is
        // expected to carry.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());
        // The push token is sent under the user's id as a string key, and the sent token must not
        // be empty.
        waitFor(() -> backend.tokens().containsKey("7"));
        assertFalse(backend.tokens().get("7").isEmpty());
    }

    @Test
    public void aCompletedUpdateSaysSoOnceAndStaysOnTheMainScreen() {
        MainActivity activity = mainWithUser();
        // The result is fed straight to the callback; the screen must only show a toast, not move
        // on or close.
        activity.onActivityResult(68, Activity.RESULT_OK, null);
        assertEquals("Updates have been completed", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theNotificationChannelIsCreated() {
        mainWithUser();
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel exists once the main screen has been built, without any notification being
        // posted.
        assertNotNull(manager.getNotificationChannel("primary_notification_channel"));
    }

    @Test
    public void theUpdateCheckFindsNoUpdateAndGoesOn() {
        // With no stored user the check leads to sign-in; after storing one, a new check leads to
        // the main screen.
        CheckForUpdateActivity signedOut = Robolectric.buildActivity(CheckForUpdateActivity.class).setup().get();
        waitFor(() -> true);
        assertEquals(SignUpActivity.class.getName(), nextStarted(signedOut).getComponent().getClassName());
        storeSignedInUser(seedUser(7));
        CheckForUpdateActivity signedIn = Robolectric.buildActivity(CheckForUpdateActivity.class).setup().get();
        waitFor(() -> true);
        assertEquals(MainActivity.class.getName(), nextStarted(signedIn).getComponent().getClassName());
    }
}
