/*
 * Robolectric tests of cargo booking across three screens. PlacesActivity collects a pick-up, a
 * destination, stop-overs with contacts and notes, the parcel details and a pick-up time, then
 * returns them as result extras. CargoActivity takes such a result, draws markers and one route
 * line on the map, and lists six trucks priced from the summed leg distances.
 * PackageDetailsActivity shows a truck's price and, after confirmation, stores the order in the
 * backend and opens tracking. Places come from backend.places() through place(). Expected prices
 * are worked out from the distances legMetres reads from the directions service, so they follow
 * whatever lengths that service returns.
 */
package com.tornedex.volantparcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.model.Place;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.dto.Order;
import app.model.PricingItem;

public class CargoTest extends AppTest {

    private static PlacesActivity placeSearch() {
        // The place search screen is built directly, with its search action set on the intent.
        Intent intent = new Intent(context(), PlacesActivity.class).setAction("volant.p.action_places_search");
        return Robolectric.buildActivity(PlacesActivity.class, intent).setup().get();
    }

    /**
     * Each click starts a place search for a result, and choosePlace answers the next such search.
     * Each click therefore has to be followed by its own choosePlace.
     */
    private void choosePickUpAndDestination(PlacesActivity activity, String pickUp, String destination) {
        click(activity, R.id.pe_current_location);
        choosePlace(activity, place(pickUp));
        click(activity, R.id.pe_destination);
        choosePlace(activity, place(destination));
    }

    private static void fillDetailsAndTime(PlacesActivity activity) {
        type(activity, R.id.pd_what_to_deliver, "Two sofas");
        type(activity, R.id.sender_name_editText, "Amina Otieno");
        type(activity, R.id.sender_phone_number_editText, "0712345678");
        type(activity, R.id.recipientNameEditText, "Peter Ouma");
        type(activity, R.id.recipientPhoneEditText, "0799000111");
        // The time picker is set to 9:30 and confirmed.
        pickTime(activity, R.id.pd_pickup_date, 9, 30);
    }

    @Test
    public void cargoScreenWelcomesTheUserAndOpensThePlaceSearch() {
        storeSignedInUser(seedUser(7));
        CargoActivity activity = Robolectric.buildActivity(CargoActivity.class).setup().get();
        // The greeting uses the signed-in user's first name.
        assertEquals("Hello Amina, where are we going today?", text(activity, R.id.mt_bs_welcome));
        click(activity, R.id.mp_bs_select_location);
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlacesActivity.class.getName(), search.intent.getComponent().getClassName());
        // The search must be started for a result with request code 242.
        assertEquals(242, search.requestCode);
    }

    @Test
    public void placeSearchReturnsThePlacesStopsContactsAndDetails() {
        PlacesActivity activity = placeSearch();
        choosePickUpAndDestination(activity, "ChIJ-kenyatta-avenue", "ChIJ-karen");
        fillStop(activity, 0, "ChIJ-westlands", "Mary Akinyi", "0711 222 333", "Leave with the guard");
        // Tapping add stop on the first row, once it is filled, opens a second row at position 1.
        stopRow(activity, 0).findViewById(R.id.addStopButton).performClick();
        fillStop(activity, 1, "ChIJ-jkia", "John Mutua", "0722 333 444", "Office 12");
        // Adding and filling the second row must not disturb the first row's note.
        assertEquals("Leave with the guard", ((TextView) stopRow(activity, 0).findViewById(R.id.stopsNotesEditText)).getText().toString());
        fillDetailsAndTime(activity);
        ((Switch) activity.findViewById(R.id.loadingSwitch)).setChecked(true);
        // The hour is shown without a leading zero.
        assertEquals("9:30", text(activity, R.id.pd_pickup_date));
        click(activity, R.id.ps_done);

        // Done finishes with RESULT_OK. The keys are read exactly as spelled, including
        // "recipeint_name".
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Kenyatta Avenue", ((Place) result.getParcelableExtra("volant.p.intent_pick_places_search")).getName());
        assertEquals("Karen", ((Place) result.getParcelableExtra("volant.p.intent_destination_places_search")).getName());
        ArrayList<Place> stops = result.getParcelableArrayListExtra("volant.p.intent_stop_over_places_search");
        assertEquals("Westlands", stops.get(0).getName());
        assertEquals("Jomo Kenyatta Airport", stops.get(1).getName());
        assertEquals(List.of("Mary Akinyi", "John Mutua"), result.getStringArrayListExtra("CONTACT_LIST"));
        // Spaces are stripped from picked numbers, so "0711 222 333" becomes "0711222333".
        assertEquals(List.of("0711222333", "0722333444"), result.getStringArrayListExtra("PHONE_LIST"));
        assertEquals(List.of("Leave with the guard", "Office 12"), result.getStringArrayListExtra("NOTES_LIST"));
        assertEquals("Peter Ouma", result.getStringExtra("recipeint_name"));
        assertEquals("Two sofas", result.getStringExtra("PACKAGE_DESCRIPTION"));
        assertEquals("9:30", result.getStringExtra("PICK_UP_DATE"));
        // The checked loading switch is returned as 1.
        assertEquals(1, result.getIntExtra("LOADING_SERVICES", 0));
    }

    @Test
    public void placeSearchRefusesTheSamePlaceTwiceAMissingStopAndAnEmptyRecipient() {
        // The destination is chosen first and the pick-up second, both as the same place, so the
        // check does not depend on the order of entry.
        PlacesActivity activity = placeSearch();
        click(activity, R.id.pe_destination);
        choosePlace(activity, place("ChIJ-karen"));
        click(activity, R.id.pe_current_location);
        choosePlace(activity, place("ChIJ-karen"));
        fillDetailsAndTime(activity);
        click(activity, R.id.ps_done);
        AlertDialog same = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.destination_n_pickup_cannot_be_same),
                ((TextView) same.findViewById(android.R.id.message)).getText().toString());
        assertTrue(!activity.isFinishing());

        // With the destination changed, the same-place check no longer blocks. Tapping add stop
        // while row 0 is still empty gives a toast instead.
        click(activity, R.id.pe_destination);
        choosePlace(activity, place("ChIJ-westlands"));
        stopRow(activity, 0).findViewById(R.id.addStopButton).performClick();
        assertEquals("Enter name of the stop above first", ShadowToast.getTextOfLatestToast());

        // With everything else valid, an empty recipient name is refused in its own dialog.
        type(activity, R.id.recipientNameEditText, "");
        click(activity, R.id.ps_done);
        AlertDialog recipient = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Recipient name is required",
                ((TextView) recipient.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aDeletedStopTakesItsOwnContactAndNoteAndTheRowBelowKeepsWritingToItsStop() {
        PlacesActivity activity = placeSearch();
        choosePickUpAndDestination(activity, "ChIJ-kenyatta-avenue", "ChIJ-karen");
        fillStop(activity, 0, "ChIJ-westlands", "Mary Akinyi", "0711 222 333", "Blue gate");
        stopRow(activity, 0).findViewById(R.id.addStopButton).performClick();
        fillStop(activity, 1, "ChIJ-jkia", "Peter Ouma", "0799 000 111", "C");
        RecyclerView stops = activity.findViewById(R.id.places_recycler);
        // Both stop rows are laid out before one is deleted.
        assertEquals(2, stops.getChildCount());

        // Row 1's view is kept before the delete. It then sits at position 0 without being bound
        // again, and text typed into it must still update its own stop.
        View last = stopRow(activity, 1);
        stopRow(activity, 0).findViewById(R.id.deleteButton).performClick();
        // The row below, not bound again, writes to its own stop
        ((EditText) last.findViewById(R.id.contactNameAtStopEditText)).setText("Peter Otieno");
        fillDetailsAndTime(activity);
        click(activity, R.id.ps_done);
        Intent result = shadowOf(activity).getResultIntent();
        ArrayList<Place> places = result.getParcelableArrayListExtra("volant.p.intent_stop_over_places_search");
        // Only the second stop remains, with its contact name as edited through the kept view, and
        // its own phone and note.
        assertEquals(1, places.size());
        assertEquals("Jomo Kenyatta Airport", places.get(0).getName());
        assertEquals(List.of("Peter Otieno"), result.getStringArrayListExtra("CONTACT_LIST"));
        assertEquals(List.of("0799000111"), result.getStringArrayListExtra("PHONE_LIST"));
        assertEquals(List.of("C"), result.getStringArrayListExtra("NOTES_LIST"));
    }

    @Test
    public void aPickUpThatIsAlsoTheDestinationIsRefusedWithStops() {
        PlacesActivity activity = placeSearch();
        // Pick-up and destination are the same place while a stop is present, which must still be
        // refused and keep the screen open.
        choosePickUpAndDestination(activity, "ChIJ-karen", "ChIJ-karen");
        fillStop(activity, 0, "ChIJ-westlands", "Mary Akinyi", "0711 222 333", "Blue gate");
        fillDetailsAndTime(activity);
        click(activity, R.id.ps_done);
        assertEquals(activity.getString(R.string.destination_n_pickup_cannot_be_same), dialogMessage());
        assertFalse(activity.isFinishing());
    }

    /**
     * Signs in seed user 7, opens the cargo screen and answers its place search with this route.
     */
    private CargoActivity cargoWithRoute(Place pickUp, Place destination, Place... stopOvers) {
        storeSignedInUser(seedUser(7));
        CargoActivity activity = Robolectric.buildActivity(CargoActivity.class).setup().get();
        search(activity, pickUp, destination, stopOvers);
        return activity;
    }

    /** Answers a place search of the cargo screen with these places and the details of the search. */
    private static void search(CargoActivity activity, Place pickUp, Place destination, Place... stopOvers) {
        // The result is built by hand with the same keys the place search returns: one contact,
        // phone and note, the pick-up time "9:5" and loading services on.
        click(activity, R.id.mp_bs_select_location);
        ArrayList<Place> stops = new ArrayList<>(List.of(stopOvers));
        Intent result = new Intent("volant.search.action_places_search_results")
                .putExtra("volant.p.intent_pick_places_search", pickUp)
                .putExtra("volant.p.intent_destination_places_search", destination)
                .putParcelableArrayListExtra("volant.p.intent_stop_over_places_search", stops)
                .putStringArrayListExtra("CONTACT_LIST", new ArrayList<>(List.of("Mary Akinyi")))
                .putStringArrayListExtra("PHONE_LIST", new ArrayList<>(List.of("0711222333")))
                .putStringArrayListExtra("NOTES_LIST", new ArrayList<>(List.of("Blue gate")))
                .putExtra("senderName", "Amina Otieno").putExtra("senderPhoneNumber", "0712345678")
                .putExtra("recipeint_name", "Peter Ouma").putExtra("RECIPIENT_NUMBER", "0799000111")
                .putExtra("PACKAGE_DESCRIPTION", "Two sofas").putExtra("PICK_UP_NOTES", "Gate B")
                .putExtra("PICK_UP_DATE", "9:5").putExtra("LOADING_SERVICES", 1);
        // nextStarted finds the search intent among the started intents, and the result is
        // delivered against it.
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK, result);
    }

    private static RecyclerView trucks(CargoActivity activity) {
        return activity.findViewById(R.id.mt_bs_trucks_recycler);
    }

    private static boolean trucksListed(CargoActivity activity) {
        // Checks that all six trucks are in the adapter and that more than one row is attached,
        // since tests tap child 1.
        return trucks(activity).getAdapter() != null && trucks(activity).getAdapter().getItemCount() == 6
                && trucks(activity).getChildCount() > 1;
    }

    @Test
    public void theMapShowsTheRouteAndTheTrucksArePricedForTheSummedLegs() throws Exception {
        Place pickUp = place("ChIJ-kenyatta-avenue"), stop = place("ChIJ-westlands"), destination = place("ChIJ-karen");
        CargoActivity activity = cargoWithRoute(pickUp, destination, stop);
        GoogleMap map = mapOf((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_map));
        // Waits for both the priced truck list and exactly one route line.
        waitFor(() -> trucksListed(activity) && map.getPolylines().size() == 1);

        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        // Markers come in the order pick-up, destination, then stops.
        assertEquals(List.of("Kenyatta Avenue", "Karen", "Westlands"), titles);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        // The route line starts at the pick-up, passes through the stop's point and ends at the
        // destination.
        assertEquals(pickUp.getLatLng(), route.get(0));
        assertTrue(route.contains(stop.getLatLng()));
        assertEquals(destination.getLatLng(), route.get(route.size() - 1));

        // Each leg is asked of the directions service and added up; the 3-tonne truck's row is
        // base fee 5999, one stop at 500, no insurance, all within its 50 km.
        int distance = legMetres(pickUp, stop) + legMetres(stop, destination);
        // Row 1 is the 3-tonne truck. Tapping it opens the details screen with the order and the
        // truck's pricing item as extras.
        trucks(activity).getChildAt(1).performClick();
        Intent details = nextStarted(activity);
        Order order = details.getParcelableExtra("volant.pd.intent_order_res");
        // The order distance is the sum of both legs in metres. A route of pick-up, one stop and
        // destination gives three stop entries.
        assertEquals(distance, order.distance, 0);
        assertEquals(Integer.valueOf(5), order.truckTypeId);
        assertEquals(3, order.stops.size());
        // 5999 + 500 for one stop = 6499. The list shows it without digit grouping.
        assertEquals("Ksh 6499", ((TextView) trucks(activity).getChildAt(1).findViewById(R.id.lp_package_price)).getText().toString());
        assertEquals("3-Tonne Truck", ((TextView) trucks(activity).getChildAt(1).findViewById(R.id.lp_package_title)).getText().toString());
        assertEquals("3-Tonne Truck", ((PricingItem) details.getParcelableExtra("volant.pd.intent_v_package")).name);
    }

    private static PackageDetailsActivity packageDetails(Intent details) {
        return Robolectric.buildActivity(PackageDetailsActivity.class, details).setup().get();
    }

    @Test
    public void packageDetailsCreatesTheOrderForTheSignedInUserAndOpensTracking() throws Exception {
        Place pickUp = place("ChIJ-kenyatta-avenue"), stop = place("ChIJ-westlands"), destination = place("ChIJ-karen");
        CargoActivity cargo = cargoWithRoute(pickUp, destination, stop);
        waitFor(() -> trucksListed(cargo));
        trucks(cargo).getChildAt(1).performClick();
        PackageDetailsActivity activity = packageDetails(nextStarted(cargo));
        // The details screen groups digits, so the same 6499 shows as "Ksh 6,499".
        assertEquals("Ksh 6,499", text(activity, R.id.pd_package_price));
        assertEquals("From Kenyatta Avenue to Karen", text(activity, R.id.pd_package_info));
        assertEquals("Amina Otieno", text(activity, R.id.pd_sender_name));
        assertEquals("Peter Ouma", text(activity, R.id.pd_recipient_name));

        // Passing null starts the contact picker directly. The chosen number is stored without its
        // spaces.
        activity.attachRecipientContact(null);
        chooseContact(activity, "Grace Njeri", "0733 444 555");
        assertEquals("0733444555", text(activity, R.id.pd_recipient_phone));

        // Taps finish, confirms OK and waits for the next app screen, which must be tracking.
        Intent tracking = confirmAndWait(activity, R.id.finish_product_details);
        assertEquals(TrackOrdersActivity.class.getName(), tracking.getComponent().getClassName());

        // The first stored order belongs to user 7.
        JsonObject stored = backend.orders().get(0).getAsJsonObject();
        assertEquals(7, stored.get("user_id").getAsInt());
        // With loading services, the 3-tonne truck's loading fee of 1500 comes on top.
        assertEquals(7999, stored.get("total").getAsDouble(), 0);
        assertEquals(legMetres(pickUp, stop) + legMetres(stop, destination), stored.get("distance").getAsDouble(), 0);
        assertEquals("Grace Njeri", stored.get("recipient_name").getAsString());
        assertEquals("0712345678", stored.get("sender_phone").getAsString());
        assertEquals("Two sofas", stored.get("description").getAsString());
        assertEquals("Gate B", stored.get("notesAtPickupPoint").getAsString());
        assertEquals("Mary Akinyi", stored.getAsJsonArray("contactNamesAtStopList").get(0).getAsString());
        // The tracking screen receives the order under the id the backend assigned.
        assertEquals(stored.get("id").getAsInt(), (int) ((Order) tracking.getParcelableExtra("volant.track_orders.intent_track_orders")).id);

        // The chosen pick-up time, today, is stored and shown on the order's details.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis());
        // The pick-up time "9:5" becomes "09:05:00", after today's date in yyyy-MM-dd form.
        assertEquals(today + " 09:05:00", stored.get("pickup_datetime").getAsString());
        TrackOrdersActivity order = Robolectric.buildActivity(TrackOrdersActivity.class, tracking).setup().get();
        // Runs the main looper once before the screen is read.
        waitFor(() -> true);
        // The tracking screen shows the date as dd-MM-yyyy and the time in 12-hour form.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(System.currentTimeMillis()) + " 09:05 AM",
                text(order, R.id.pickupTimeTextView));
    }

    @Test
    public void aSecondSearchPricesAndMarksOnlyItsOwnRoute() throws Exception {
        // The first route, with one stop, is listed before a second search replaces it.
        CargoActivity cargo = cargoWithRoute(place("ChIJ-kenyatta-avenue"), place("ChIJ-thika"), place("ChIJ-westlands"));
        waitFor(() -> trucksListed(cargo));
        Place pickUp = place("ChIJ-karen"), destination = place("ChIJ-kenyatta-avenue");
        search(cargo, pickUp, destination);
        GoogleMap map = mapOf((SupportMapFragment) cargo.getSupportFragmentManager().findFragmentById(R.id.main_map));
        // Karen to Kenyatta Avenue is within the 3-tonne truck's 50 km: its base fee alone.
        waitFor(() -> trucksListed(cargo) && "Ksh 5999".equals(((TextView) trucks(cargo).getChildAt(1)
                .findViewById(R.id.lp_package_price)).getText().toString()));
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        // Only the second route's two markers remain; none from the first route.
        assertEquals(List.of("Karen", "Kenyatta Avenue"), titles);
        trucks(cargo).getChildAt(1).performClick();
        Order order = nextStarted(cargo).getParcelableExtra("volant.pd.intent_order_res");
        // The order distance is the one leg of the second route, not added to the first route's
        // legs.
        assertEquals(legMetres(pickUp, destination), order.distance, 0);
    }

    @Test
    public void pastTheFreeDistanceEachKilometreIsCharged() throws Exception {
        Place pickUp = place("ChIJ-karen"), destination = place("ChIJ-thika");
        CargoActivity cargo = cargoWithRoute(pickUp, destination);
        waitFor(() -> trucksListed(cargo));
        // The 3-tonne truck: 5999 for the first 50 km, then 70 a km; Karen to Thika is over 50 km.
        double km = legMetres(pickUp, destination) / 1000.0;
        assertTrue(km > 50);
        // Math.round rounds the computed price to a whole number before it is compared with the
        // shown text.
        long price = Math.round(5999 + (km - 50) * 70);
        assertEquals("Ksh " + price, ((TextView) trucks(cargo).getChildAt(1).findViewById(R.id.lp_package_price)).getText().toString());
    }

    /** A van: 4000 for the first 10 km, then 60 a km, 500 a stop and 500 insurance. */
    private static PricingItem van() {
        PricingItem van = new PricingItem();
        van.name = "Van";
        van.baseFee = 4000;
        van.baseDistance = 10;
        van.pricePerAdditionalDistance = 60;
        van.pricePerStop = 500;
        van.insurance = 500;
        van.loadingFee = 1000;
        return van;
    }

    @Test
    public void packageDetailsPricesBelowAndAboveTheFreeDistance() {
        PricingItem van = van();
        // 8 km is within the van's 10 km, so 4000 + 500 stop + 500 insurance = 5000. At 15 km the
        // 5 extra km add 5 × 60 = 300, giving 5300.
        assertEquals("Ksh 5,000", text(packageDetails(detailsFor(van, 8000)), R.id.pd_package_price));
        assertEquals("Ksh 5,300", text(packageDetails(detailsFor(van, 15000)), R.id.pd_package_price));
    }

    private static Intent detailsFor(PricingItem item, double distance) {
        // Builds the details intent directly with one stop, fixed place names and a pick-up time,
        // without the cargo screen.
        Order order = new Order();
        order.categoryId = 2;
        order.distance = distance;
        order.stopsCount = 1;
        return new Intent(context(), PackageDetailsActivity.class).setAction("volant.pd.action_package_details")
                .putExtra("volant.pd.intent_order_res", order).putExtra("volant.pd.intent_v_package", item)
                .putExtra("volant.pd.intent_v_pick_up_place", "Westlands").putExtra("volant.pd.intent_v_dest_place", "Karen")
                .putExtra("PICK_UP_DATE", "16:40");
    }

    @Test
    public void aFailedOrderShowsTheErrorDialog() {
        PackageDetailsActivity activity = packageDetails(detailsFor(van(), 8000));
        // The finish tap and the OK press both run while connections fail, so the order request
        // errors and the error dialog appears.
        withNetworkDown(() -> {
            click(activity, R.id.finish_product_details);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
            waitForErrorDialog(activity);
        });
        // Once the network is restored, the backend must still hold no orders.
        assertTrue(backend.orders().isEmpty());
    }
}
