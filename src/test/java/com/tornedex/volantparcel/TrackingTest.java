/*
 * Opens the order-tracking screen for orders held by the backend and checks its tabs, map, status
 * steps, cancelling, details, billing and rating. heldOrder posts an order with four stops to the
 * backend and parses what it returns back into an Order. tracking stores user 7 as signed in and
 * starts the screen with that order as an extra. The numeric arguments read as order category,
 * truck type and status: status 4 is treated as delivered and 5 as cancelled. A Firebase dispatch
 * push must open the same screen, or post a notification for it, depending on the stored app
 * state.
 */
package com.tornedex.volantparcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.dto.Order;
import app.order.ui.OrderTrackingFragment;

public class TrackingTest extends AppTest {

    /**
     * Name, address and coordinates come from the known place with this id, so markers and route
     * points match the place data. Stopover and destination are 0 or 1 flags.
     */
    private JsonObject stop(String placeId, int stopover, int destination) {
        Place place = place(placeId);
        JsonObject stop = new JsonObject();
        stop.addProperty("location_id", placeId);
        stop.addProperty("name", place.getName());
        stop.addProperty("address", place.getAddress());
        stop.addProperty("latitude", place.getLatLng().latitude);
        stop.addProperty("longitude", place.getLatLng().longitude);
        stop.addProperty("is_stopover", stopover);
        stop.addProperty("is_destination", destination);
        return stop;
    }

    /** An order that the backend holds: pick-up, destination, then two stops on the way. */
    private Order heldOrder(int category, int truckType, int status) {
        // The user id 7 matches the user that tracking signs in, which the rating test expects to
        // see stored.
        JsonObject order = new JsonObject();
        order.addProperty("user_id", 7);
        order.addProperty("category_id", category);
        order.addProperty("truck_type_id", truckType);
        order.addProperty("status", status);
        order.addProperty("distance", 15000);
        order.addProperty("total", 2960);
        order.addProperty("stops_count", 2);
        order.addProperty("sender_name", "Amina Otieno");
        order.addProperty("recipient_name", "Peter Ouma");
        order.addProperty("payment_type_id", 1);
        order.addProperty("created_at", "2026-12-18 09:30:00");
        order.addProperty("rated", 0);
        order.addProperty("give_feedback_now", 0);
        JsonArray stops = new JsonArray();
        // The first stop is flagged neither stopover nor destination, so it acts as the pick-up.
        stops.add(stop("ChIJ-kenyatta-avenue", 0, 0));
        stops.add(stop("ChIJ-karen", 0, 1));
        stops.add(stop("ChIJ-westlands", 1, 0));
        stops.add(stop("ChIJ-jkia", 1, 0));
        order.add("stops", stops);
        // Parsing the backend's answer, not the posted JSON, gives the Order the id the backend
        // assigned.
        return new Gson().fromJson(backend.addOrder(order), Order.class);
    }

    private static ActivityController<TrackOrdersActivity> tracking(Order order) {
        storeSignedInUser(new Gson().fromJson("{\"id\":7,\"username\":\"Amina\",\"f_name\":\"Amina\",\"l_name\":\"Otieno\","
                + "\"phone\":\"+254712345678\",\"email\":\"amina.otieno@mail.example\"}", JsonObject.class));
        // The action and extra key must match what TrackOrdersActivity reads, and orderIn checks
        // the same pair on the intents the push builds.
        Intent intent = new Intent(context(), TrackOrdersActivity.class).setAction("volant.track_orders.action_track_orders")
                .putExtra("volant.track_orders.intent_track_orders", order);
        ActivityController<TrackOrdersActivity> controller = Robolectric.buildActivity(TrackOrdersActivity.class, intent).setup();
        waitFor(() -> true);
        return controller;
    }

    private static List<String> tabs(Activity activity) {
        TabLayout tabLayout = activity.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) titles.add(tabLayout.getTabAt(i).getText().toString());
        return titles;
    }

    @Test
    public void aDeliveredOrderOpensOnDetailsWithBillingAndOthersOnTracking() {
        // A delivered order, status 4, opens on Details and adds a Billing tab; status 1 gets only
        // Tracking and Details, with Tracking first.
        assertEquals(List.of("Details", "Billing", "Tracking"), tabs(tracking(heldOrder(1, 3, 4)).get()));
        assertEquals(List.of("Tracking", "Details"), tabs(tracking(heldOrder(1, 3, 1)).get()));
    }

    /**
     * Throwing AssertionError makes a missing fragment fail the test with its type name, rather
     * than with a null pointer later.
     */
    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment fragment : ((TrackOrdersActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void trackingShowsThePlacesTheRouteAndTheStatusSteps() {
        TrackOrdersActivity activity = tracking(heldOrder(1, 3, 2)).get();
        OrderTrackingFragment tracking = fragment(activity, OrderTrackingFragment.class);
        GoogleMap map = mapOf((SupportMapFragment) tracking.getChildFragmentManager().findFragmentById(R.id.main_map));
        // The route is drawn after the screen opens, so the test waits for its single polyline.
        waitFor(() -> map.getPolylines().size() == 1);
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        assertTrue(titles.containsAll(List.of("Kenyatta Avenue", "Karen", "Westlands", "Jomo Kenyatta Airport")));
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        // The route starts at the pick-up and ends at Karen, the stop flagged as destination. The
        // two stopovers lie between them, even though the order lists the destination second.
        assertEquals(new LatLng(-1.2841, 36.8233), route.get(0));
        assertTrue(route.contains(new LatLng(-1.2676, 36.8108)) && route.contains(new LatLng(-1.3192, 36.9278)));
        assertEquals(new LatLng(-1.3194, 36.7073), route.get(route.size() - 1));

        View root = tracking.getView();
        assertEquals("Your driver is arriving to your pickup location", text(root, R.id.tr_title));
        RecyclerView steps = root.findViewById(R.id.tr_orders_status_recycler);
        // Status 2 gives five steps, and the row at index 3 is the current one, with the progress
        // bar and the time estimate.
        assertEquals(5, steps.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, steps.getChildAt(3).findViewById(R.id.progressBar).getVisibility());
        assertEquals("Approximately 2 hours", text(steps.getChildAt(3), R.id.time));
        // The next step moves the progress bar on: the row that had it shows it no more
        ((adapters.OrderStatusAdapter) steps.getAdapter()).setSelectedStep(3);
        // After setSelectedStep the rows are measured and laid out again, so their views are
        // rebound. The 4000-pixel height gives room to lay out every row.
        steps.measure(0, 0);
        steps.layout(0, 0, 1080, 4000);
        assertEquals(View.GONE, steps.getChildAt(3).findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, steps.getChildAt(4).findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aMoveHasTheMoverStepsAndCannotBeCancelledOnceUnderWay() {
        // A move, category 3, has six steps. At status 3 the cancel action is hidden.
        View root = fragment(tracking(heldOrder(3, 6, 3)).get(), OrderTrackingFragment.class).getView();
        RecyclerView steps = root.findViewById(R.id.tr_orders_status_recycler);
        assertEquals(6, steps.getAdapter().getItemCount());
        assertEquals("Waiting for a confirmation call", text(steps.getChildAt(1), R.id.info));
        assertEquals(View.GONE, root.findViewById(R.id.cancel_action).getVisibility());
    }

    @Test
    public void cancellingAsksThenCancelsOnTheBackendAndShowsTheNewStatus() {
        // Status 0 still shows cancel. The confirm dialog's OK button must be pressed before the
        // backend is asked to cancel.
        Order order = heldOrder(2, 5, 0);
        TrackOrdersActivity activity = tracking(order).get();
        View root = fragment(activity, OrderTrackingFragment.class).getView();
        root.findViewById(R.id.cancel_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        waitFor(() -> root.findViewById(R.id.cancel_action).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.order_cancelled), text(root, R.id.tr_title));
        // The backend stores cancelled orders as status 5.
        assertEquals(5, backend.orders().get(0).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void anAlreadyCancelledOrderSaysSo() {
        TrackOrdersActivity activity = tracking(heldOrder(2, 5, 5)).get();
        View root = fragment(activity, OrderTrackingFragment.class).getView();
        View cancel = root.findViewById(R.id.cancel_action);
        // Status 5 already hides cancel, so the test shows it by hand to reach the click handler
        // and its snackbar.
        cancel.setVisibility(View.VISIBLE);
        cancel.performClick();
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        View snackbarText = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("The order is already cancelled", ((TextView) snackbarText).getText().toString());
    }

    private static View detailsTab(TrackOrdersActivity activity, Class<? extends Fragment> type) {
        return fragment(activity, type).getView();
    }

    @Test
    public void detailsShowTheOrdersFields() {
        TrackOrdersActivity activity = tracking(heldOrder(1, 3, 4)).get();
        View details = detailsTab(activity, app.order.ui.OrderDetailsFragment.class);
        // The number comes from the id the backend gave to the only order held.
        assertEquals("VP00001", text(details, R.id.orderNumberTextView));
        assertEquals("18-12-2026 09:30 AM", text(details, R.id.orderDateTextView));
        assertEquals(activity.getString(R.string.completed), text(details, R.id.orderStatusTextView));
        assertEquals("Kenyatta Avenue", text(details, R.id.pickUpLocationTextView));
        assertEquals("Karen", text(details, R.id.destinationTextView));
        assertEquals(activity.getString(R.string.pick_up), text(details, R.id.vehicleTextView));
        assertEquals("Peter Ouma", text(details, R.id.recipientNameTextView));
        assertEquals(activity.getString(R.string.cash), text(details, R.id.payMethodTextView));
        // The total shows as a double.
        assertEquals("2960.0", text(details, R.id.amountTextView));
    }

    @Test
    public void aRecreatedScreenStillShowsTheOrderAndAnOrderWithoutStatusOpensOnTracking() {
        ActivityController<TrackOrdersActivity> controller = tracking(heldOrder(1, 3, 4));
        // Recreating checks that the order survives without the original activity instance.
        controller.recreate();
        waitFor(() -> true);
        TrackOrdersActivity activity = controller.get();
        assertEquals("VP00001", text(fragment(activity, app.order.ui.OrderDetailsFragment.class).getView(), R.id.orderNumberTextView));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        waitFor(() -> true);
        assertEquals("VP00001", text(fragment(activity, OrderTrackingFragment.class).getView(), R.id.orderNoTextView));

        Order noStatus = heldOrder(1, 3, 1);
        // A null status is handled like a non-delivered order.
        noStatus.status = null;
        assertEquals(List.of("Tracking", "Details"), tabs(tracking(noStatus).get()));
    }

    /** package price, insurance, additional distance, stops, loading fee and total, as billed. */
    private List<String> billing(int category, int truckType) {
        // Each bill uses status 4, so the Billing tab exists and sits at page 1.
        TrackOrdersActivity activity = tracking(heldOrder(category, truckType, 4)).get();
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        waitFor(() -> true);
        View bill = fragment(activity, app.order.ui.BillingFragment.class).getView();
        List<String> lines = new ArrayList<>();
        for (int id : new int[]{R.id.packagePriceTextView, R.id.insuranceTextView, R.id.additionalDistanceTextView,
                R.id.stopPriceTextView, R.id.loadingFeeTextView, R.id.totalCostTextView}) {
            lines.add(text(bill, id));
        }
        lines.add(text(bill, R.id.explanationTextView));
        return lines;
    }

    /**
     * Every total reads 2960.0, the held total, and the loading fee is what is left after the
     * other lines. With 15000 m, that is 15 km, metro pack charges (15-5)×50=500 for distance and
     * 2×100=200 for two stops, leaving 2960-(1750+500+500+200)=10. Cargo and moves get 0 for
     * distance under their 50 km free distance, leaving 2960-(5999+200)=-3239 and
     * 2960-(6000+200)=-3240.
     */
    @Test
    public void billingTakesTheFareFromTheTablesOfEachCategory() {
        // Metro pack by pickup van: 1750, insurance 500, 5 km free then 50 a km, 100 a stop.
        assertEquals(List.of("Ksh 1750", "Ksh 500", "Ksh 500", "Ksh 200", "Ksh 10", "Ksh 2960.0",
                "Metro pack orders are charged per km past the free distance."), billing(1, 3));
        // Cargo by 3-tonne truck: 5999, no insurance, 50 km free.
        assertEquals(List.of("Ksh 5999", "Ksh 0", "Ksh 0", "Ksh 200", "Ksh -3239", "Ksh 2960.0",
                "Cargo and freight orders are charged per km past the free distance."), billing(2, 5));
        // A move by 5-tonne truck: 6000 and the moves' single 50 km free distance.
        assertEquals(List.of("Ksh 6000", "Ksh 0", "Ksh 0", "Ksh 200", "Ksh -3240", "Ksh 2960.0",
                "Packaging and moves orders are charged per km past the free distance."), billing(3, 6));
    }

    private static Dialog ratingDialog() {
        // The rating prompt is taken as the latest dialog, and it must contain a rating bar.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.ratingBar));
        return dialog;
    }

    @Test
    public void aDeliveredOrderAsksForARatingRefusesNoStarAndStoresFour() {
        // Opening a delivered order shows the rating prompt straight away.
        TrackOrdersActivity activity = tracking(heldOrder(1, 3, 4)).get();
        Dialog rating = ratingDialog();
        rating.findViewById(R.id.submitButton).performClick();
        assertEquals(activity.getString(R.string.pick_a_star), ShadowToast.getTextOfLatestToast());
        // Submitting with no star only shows a toast and keeps the dialog open.
        assertTrue(rating.isShowing());
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        rating.findViewById(R.id.submitButton).performClick();
        waitFor(() -> !backend.ratings().isEmpty());
        JsonObject stored = backend.ratings().get(0);
        assertEquals(4.0, stored.get("rating").getAsDouble(), 0);
        assertEquals("7", stored.get("user_id").getAsString());
        // Storing a rating also marks the order on the backend as rated.
        assertEquals(1, backend.orders().get(0).getAsJsonObject().get("rated").getAsInt());
    }

    @Test
    public void notNowUpdatesTheFeedbackPrompt() {
        tracking(heldOrder(2, 5, 4));
        ratingDialog().findViewById(R.id.notNowButton).performClick();
        // "Not now" only sets give_feedback_now on the order and stores no rating.
        waitFor(() -> backend.orders().get(0).getAsJsonObject().get("give_feedback_now").getAsInt() == 1);
        assertTrue(backend.ratings().isEmpty());
    }

    @Test
    public void backOpensTheMainScreenAndTheAppStateFollowsTheScreen() {
        ActivityController<TrackOrdersActivity> controller = tracking(heldOrder(1, 3, 1));
        // The screen writes app_state into PREFERENCES as it comes to the front and as it pauses.
        assertEquals(context().getString(R.string.app_fore_ground), appState());
        controller.pause();
        assertEquals(context().getString(R.string.app_in_back_ground), appState());
        controller.get().onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
    }

    private static String appState() {
        return context().getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).getString("app_state", null);
    }

    private static RemoteMessage dispatchPush() {
        // Every value in the push data is a string, and locations is a JSON array in text.
        // dispatchStatus becomes the order status and orderNumber its id.
        Bundle data = new Bundle();
        data.putString("dispatchStatus", "1");
        data.putString("orderNumber", "5");
        data.putString("uniqueOrderNumber", "VP00005");
        data.putString("category_id", "2");
        data.putString("feedback_given", "0");
        data.putString("rated", "0");
        data.putString("give_feedback_now", "1");
        data.putString("locations", "[{\"location_id\":\"ChIJ-karen\",\"name\":\"Karen\",\"address\":\"Karen, Nairobi\","
                + "\"latitude\":-1.3194,\"longitude\":36.7073,\"is_stopover\":0,\"is_destination\":1}]");
        return new RemoteMessage(data);
    }

    private static Order orderIn(Intent intent) {
        assertEquals(TrackOrdersActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("volant.track_orders.action_track_orders", intent.getAction());
        return intent.getParcelableExtra("volant.track_orders.intent_track_orders");
    }

    @Test
    public void aDispatchPushOpensTrackingInTheForegroundAndPostsANotificationInTheBackground() {
        // commit writes at once, so the service reads the new state on its next message.
        context().getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("app_state", context().getString(R.string.app_fore_ground)).commit();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(dispatchPush());
        // In the foreground the service starts tracking directly from the application context.
        Order opened = orderIn(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Integer.valueOf(5), opened.id);
        assertEquals("VP00005", opened.orderNumber);
        assertEquals(Integer.valueOf(1), opened.status);
        assertEquals("Karen", opened.stops.get(0).placeName);

        context().getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("app_state", context().getString(R.string.app_in_back_ground)).commit();
        service.onMessageReceived(dispatchPush());
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // In the background it posts a single notification instead, and tapping it opens tracking
        // with the same order.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("VP00005", orderIn(tapped).orderNumber);
    }
}
