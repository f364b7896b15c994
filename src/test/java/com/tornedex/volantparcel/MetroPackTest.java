/*
 * Robolectric tests for the parcel-delivery flow. The main screen greets the signed-in user and
 * marks the device's location. The place search collects stops, contacts and details and returns
 * them as intent extras. The pricing pager lists packages priced by route distance. A chosen price
 * becomes an order that is stored through the test backend. Each test first stores a signed-in
 * user with `metroPack` or `metroWithRoute`. The search result is fed back into the main screen's
 * pending request, and assertions poll with `waitFor` because maps, routes and prices arrive
 * asynchronously.
 */
package com.tornedex.volantparcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.shadows.ShadowToast;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.dto.Order;
import app.model.PricingItem;

public class MetroPackTest extends AppTest {

    private MetroPackActivity metroPack() {
        storeSignedInUser(seedUser(7));
        return Robolectric.buildActivity(MetroPackActivity.class).setup().get();
    }

    @Test
    public void metroPackGreetsTheUserAndItsSheetExpandsAndCollapses() {
        MetroPackActivity activity = metroPack();
        // The greeting's name comes from the seeded user.
        assertEquals("Hello Amina, where are we going today?", text(activity, R.id.mt_bs_welcome));
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.mp_bottom_sheet_parent));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        // The floating button flips the bottom sheet between its two states, so two clicks bring
        // it back to expanded.
        click(activity, R.id.mp_fab);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        click(activity, R.id.mp_fab);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
    }

    @Test
    @Config(shadows = ShadowDeviceGeocoder.class)
    public void withTheLocationPermissionTheDevicesLocationIsMarkedWithItsAddress() {
        // Both location permissions are granted before launch, so the activity enables the
        // my-location layer and reads the last known position that `deviceAt` sets for the network
        // provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        deviceAt(LocationManager.NETWORK_PROVIDER, -1.2676, 36.8108);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Westlands Road, Nairobi");
        // The geocoder shadow configured for this test answers with this single address, which
        // becomes the marker's snippet.
        ShadowDeviceGeocoder.addresses = List.of(address);

        MetroPackActivity activity = metroPack();
        GoogleMap map = mapOf((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_map));
        // The marker is added after the map and the location arrive, so the test polls instead of
        // asserting at once.
        waitFor(() -> !map.getMarkers().isEmpty());
        assertTrue(map.isMyLocationEnabled());
        Marker here = map.getMarkers().get(0);
        assertEquals("Current Location", here.getTitle());
        assertEquals("Westlands Road, Nairobi", here.getSnippet());
        assertEquals(new LatLng(-1.2676, 36.8108), here.getPosition());
        // The camera must sit at exactly zoom 17; the delta of 0 allows no tolerance.
        assertEquals(17, map.getCameraPosition().zoom, 0);
    }

    /**
     * Clicking the location field must start the place search. The search activity is then built
     * from that same intent, so it sees whatever extras the main screen put in it.
     */
    private MetroPlacesActivity placeSearchFrom(MetroPackActivity metro) {
        click(metro, R.id.mp_bs_select_location);
        Intent search = shadowOf(metro).getNextStartedActivity();
        assertEquals(MetroPlacesActivity.class.getName(), search.getComponent().getClassName());
        return Robolectric.buildActivity(MetroPlacesActivity.class, search).setup().get();
    }

    private void fillTheSearch(MetroPlacesActivity places) {
        click(places, R.id.pe_current_location);
        choosePlace(places, place("ChIJ-kenyatta-avenue"));
        click(places, R.id.pe_destination);
        choosePlace(places, place("ChIJ-karen"));
        fillStop(places, 0, "ChIJ-westlands", "Mary Akinyi", "0711 222 333", "Leave with the guard");
        stopRow(places, 0).findViewById(R.id.addStopButton).performClick();
        fillStop(places, 1, "ChIJ-jkia", "John Mutua", "0722 333 444", "Office 12");
        places.findViewById(R.id.sender_details_constraintLayout).findViewById(R.id.attachContactImageView).performClick();
        chooseContact(places, "Amina Otieno", "0712 345 678");
        click(places, R.id.attachRecipientContactImageView);
        chooseContact(places, "Peter Ouma", "0799 000 111");
        ((Switch) places.findViewById(R.id.loadingSwitch)).setChecked(true);
        type(places, R.id.pd_what_to_deliver, "Documents");
        type(places, R.id.pickupPointNotesEditText, "Reception desk");
        pickTime(places, R.id.pd_pickup_date, 14, 5);
    }

    @Test
    public void thePlaceSearchOffersStopsContactsAndDetailsAndReturnsThem() {
        MetroPlacesActivity places = placeSearchFrom(metroPack());
        fillTheSearch(places);
        click(places, R.id.ps_done);
        Intent result = shadowOf(places).getResultIntent();
        // Only the first stop's place is checked here; the per-stop contacts, phones and notes are
        // checked as parallel lists in stop order.
        assertEquals("Westlands", ((Place) result.getParcelableArrayListExtra("volant.p.intent_stop_over_places_search").get(0)).getName());
        assertEquals(List.of("Mary Akinyi", "John Mutua"), result.getStringArrayListExtra("CONTACT_LIST"));
        assertEquals(List.of("0711222333", "0722333444"), result.getStringArrayListExtra("PHONE_LIST"));
        assertEquals(List.of("Leave with the guard", "Office 12"), result.getStringArrayListExtra("NOTES_LIST"));
        assertEquals("Amina Otieno", result.getStringExtra("senderName"));
        assertEquals("0712345678", result.getStringExtra("senderPhoneNumber"));
        assertEquals("Peter Ouma", result.getStringExtra("recipeint_name"));
        assertEquals("14:5", result.getStringExtra("PICK_UP_DATE"));
        assertEquals("Reception desk", result.getStringExtra("PICK_UP_NOTES"));
        // The checked loading switch is returned as 1, and 0 is only the default used when the
        // extra is absent.
        assertEquals(1, result.getIntExtra("LOADING_SERVICES", 0));
    }

    /**
     * Done reports one failed check at a time, in a fixed order: description, recipient phone,
     * pickup date, then pick-up equal to drop-off. Each step fixes the last failure so that the
     * next check is reached.
     */
    @Test
    public void thePlaceSearchShowsItsChecksInDialogs() {
        MetroPlacesActivity places = placeSearchFrom(metroPack());
        click(places, R.id.pe_destination);
        choosePlace(places, place("ChIJ-karen"));
        click(places, R.id.ps_done);
        assertEquals("Package description is required", dialogMessage());
        type(places, R.id.pd_what_to_deliver, "Documents");
        type(places, R.id.sender_name_editText, "Amina");
        type(places, R.id.sender_phone_number_editText, "0712345678");
        type(places, R.id.recipientNameEditText, "Peter");
        // A four-digit recipient phone passes the name checks but fails the phone check.
        type(places, R.id.recipientPhoneEditText, "0799");
        click(places, R.id.ps_done);
        assertEquals("Enter a valid recipient phone number", dialogMessage());
        type(places, R.id.recipientPhoneEditText, "0799000111");
        click(places, R.id.ps_done);
        assertEquals("Please enter a pickup date for the delivery", dialogMessage());
        ((TextView) places.findViewById(R.id.pd_pickup_date)).setText("9:0");
        click(places, R.id.pe_current_location);
        choosePlace(places, place("ChIJ-karen"));
        click(places, R.id.ps_done);
        assertEquals(places.getString(R.string.destination_n_pickup_cannot_be_same), dialogMessage());
        // The same-place failure keeps the search open instead of finishing it with a result.
        assertTrue(!places.isFinishing());

        // The drop-off was chosen first; with another pick-up, Done answers.
        click(places, R.id.pe_current_location);
        choosePlace(places, place("ChIJ-westlands"));
        click(places, R.id.ps_done);
        // Once the pick-up differs from the drop-off, Done finishes with RESULT_OK and returns the
        // newly chosen pick-up.
        assertEquals(Activity.RESULT_OK, shadowOf(places).getResultCode());
        assertEquals("Westlands", ((Place) shadowOf(places).getResultIntent().getParcelableExtra("volant.p.intent_pick_places_search")).getName());
    }

    @Test
    public void aPickUpChosenFirstAndTheSameDropOffAreRefused() {
        MetroPlacesActivity places = placeSearchFrom(metroPack());
        click(places, R.id.pe_current_location);
        choosePlace(places, place("ChIJ-karen"));
        click(places, R.id.pe_destination);
        choosePlace(places, place("ChIJ-karen"));
        type(places, R.id.pd_what_to_deliver, "Documents");
        type(places, R.id.sender_name_editText, "Amina");
        type(places, R.id.sender_phone_number_editText, "0712345678");
        type(places, R.id.recipientNameEditText, "Peter");
        type(places, R.id.recipientPhoneEditText, "0799000111");
        ((TextView) places.findViewById(R.id.pd_pickup_date)).setText("9:0");
        click(places, R.id.ps_done);
        assertEquals(places.getString(R.string.destination_n_pickup_cannot_be_same), dialogMessage());
        assertTrue(!places.isFinishing());
    }

    @Test
    public void atExactlyTheBaseDistanceSmallPackagesAreListedAndAFailedPriceRequestSaysSo() {
        // Builds the pricing adapter directly with a distance of 2000, so the pages are tested at
        // exactly the base distance without a route.
        MetroPackActivity metro = metroPack();
        ProgressBar bar = metro.findViewById(R.id.progressBar);
        FrameLayout pages = new FrameLayout(metro);
        adapters.PricingPagerAdapter pager = new adapters.PricingPagerAdapter(metro, 2000, 0, bar);
        View small = (View) pager.instantiateItem(pages, 0);
        waitFor(() -> pages.getChildCount() == 1);
        // Page 0 is added asynchronously; after that, its recycler must list at least one small
        // package at 2000.
        assertTrue(((RecyclerView) small.findViewById(R.id.sp_packages_recycler)).getAdapter().getItemCount() > 0);

        // With the network down, page 1's price request fails: the progress bar is hidden and the
        // generic error toast is shown. No second page view is added, so the container still holds
        // one child.
        withNetworkDown(() -> {
            pager.instantiateItem(pages, 1);
            waitFor(() -> bar.getVisibility() == View.GONE
                    && metro.getString(R.string.error_occurred).equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(1, pages.getChildCount());
    }

    private MetroPackActivity metroWithRoute(Place pickUp, Place destination, Place... stops) {
        MetroPackActivity metro = metroPack();
        click(metro, R.id.mp_bs_select_location);
        Intent search = shadowOf(metro).getNextStartedActivity();
        Intent result = new Intent("volant.search.action_places_search_results")
                .putExtra("volant.p.intent_pick_places_search", pickUp)
                .putExtra("volant.p.intent_destination_places_search", destination)
                .putParcelableArrayListExtra("volant.p.intent_stop_over_places_search", new ArrayList<>(List.of(stops)))
                .putStringArrayListExtra("CONTACT_LIST", new ArrayList<>())
                .putStringArrayListExtra("PHONE_LIST", new ArrayList<>())
                .putStringArrayListExtra("NOTES_LIST", new ArrayList<>())
                .putExtra("senderName", "Amina Otieno").putExtra("senderPhoneNumber", "0712345678")
                .putExtra("recipeint_name", "Peter Ouma").putExtra("RECIPIENT_NUMBER", "0799000111")
                .putExtra("PACKAGE_DESCRIPTION", "Documents").putExtra("PICK_UP_DATE", "14:5")
                .putExtra("LOADING_SERVICES", 1);
        shadowOf(metro).receiveResult(search, Activity.RESULT_OK, result);
        return metro;
    }

    /**
     * The price rows on the pages that the pager shows, by package title. Pages of a pager that
     * an earlier distance built may still arrive, but they are not laid out.
     */
    private static List<String> page(MetroPackActivity metro, String title) {
        // Lays out the whole window at a fixed 1080x1920 so the pager gives real widths to the
        // pages it shows. A zero width then marks a page that is not laid out.
        View screen = metro.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        ViewPager pager = metro.findViewById(R.id.mt_viewpager);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getWidth() == 0) continue;
            RecyclerView recycler = pager.getChildAt(i).findViewById(R.id.sp_packages_recycler);
            // Measuring with 0 specs (unspecified) and laying out 3000 tall lets the recycler bind
            // every row, not only those that fit on screen.
            recycler.measure(0, 0);
            recycler.layout(0, 0, 1080, 3000);
            for (int r = 0; r < recycler.getChildCount(); r++) {
                View row = recycler.getChildAt(r);
                rows.add(((TextView) row.findViewById(R.id.lp_package_title)).getText() + "="
                        + ((TextView) row.findViewById(R.id.lp_package_price)).getText());
            }
        }
        List<String> titled = new ArrayList<>();
        // An empty title keeps every row. Otherwise rows are matched by prefix on "title=price",
        // so "Pickup" matches only rows that begin with that title.
        for (String row : rows) if (title.isEmpty() || row.startsWith(title)) titled.add(row);
        return titled;
    }

    @Test
    public void theRouteIsDrawnAndThePagesArePricedBelowAndAboveTheBaseDistance() throws Exception {
        Place pickUp = place("ChIJ-kenyatta-avenue"), destination = place("ChIJ-westlands");
        MetroPackActivity metro = metroWithRoute(pickUp, destination);
        GoogleMap map = mapOf((SupportMapFragment) metro.getSupportFragmentManager().findFragmentById(R.id.main_map));
        // Waits for both the single route polyline and at least four price rows, because the route
        // and the prices arrive separately.
        waitFor(() -> map.getPolylines().size() == 1 && page(metro, "").size() >= 4);
        // Marker 0 is the pick-up and marker 1 the destination.
        assertEquals("Kenyatta Avenue", map.getMarkers().get(0).getTitle());
        assertEquals("Westlands", map.getMarkers().get(1).getTitle());

        // 2.3 km: past the Tuk Tuk's 2 km, so 20 a km on top of 450 and 10 insurance, but within
        // the Express Bike's 5 km (222 and 10). Beyond 2 km the Skater is not offered.
        double km = legMetres(pickUp, destination) / 1000.0;
        // Worked values: the Express Bike is 222 plus 10 = 232 within its 5 km. The Tuk Tuk at 2.3
        // km is 450 + 0.3 × 20 = 456, plus 10 = 466.
        assertEquals(List.of("Express Bike=Ksh 232"), page(metro, "Express Bike"));
        assertEquals(List.of("Tuk Tuk=Ksh " + (Math.round(450 + (km - 2) * 20) + 10)), page(metro, "Tuk Tuk"));
        assertEquals(List.of(), page(metro, "Skater"));
        // Within 5 km and with no stops, the Pickup is 1750 base plus 500 insurance = 2250.
        assertEquals(List.of("Pickup=Ksh 2250"), page(metro, "Pickup"));
    }

    @Test
    public void legsAreAddedUpInOrderAndAChosenPriceBecomesTheOrder() throws Exception {
        Place pickUp = place("ChIJ-kenyatta-avenue"), stop = place("ChIJ-westlands"), destination = place("ChIJ-karen");
        MetroPackActivity metro = metroWithRoute(pickUp, destination, stop);
        // The expected distance adds the legs in route order, pick-up to stop and then stop to
        // destination, not the direct pick-up-to-destination leg.
        int distance = legMetres(pickUp, stop) + legMetres(stop, destination);
        // The pickup van: 1750 for 5 km then 50 a km, 200 a stop and 500 insurance.
        double km = distance / 1000.0;
        // Polls until the Pickup row shows the stop-inclusive price. For example, at 12 km it is
        // 1750 + 7 × 50 + 200 + 500 = 2800.
        waitFor(() -> page(metro, "Pickup").size() == 1
                && page(metro, "Pickup").get(0).equals("Pickup=Ksh " + (Math.round(1750 + (km - 5) * 50) + 200 + 500)));
        ViewPager pager = metro.findViewById(R.id.mt_viewpager);
        View pickupRow = null;
        // Finds the visible Pickup row's clickable parent, skipping pages that are not laid out,
        // in the same way `page` does.
        for (int i = 0; i < pager.getChildCount() && pickupRow == null; i++) {
            if (pager.getChildAt(i).getWidth() == 0) continue;
            RecyclerView recycler = pager.getChildAt(i).findViewById(R.id.sp_packages_recycler);
            for (int r = 0; r < recycler.getChildCount(); r++) {
                if (((TextView) recycler.getChildAt(r).findViewById(R.id.lp_package_title)).getText().toString().equals("Pickup")) {
                    pickupRow = recycler.getChildAt(r).findViewById(R.id.lp_parent);
                }
            }
        }
        pickupRow.performClick();
        Intent details = nextStarted(metro);
        Order order = details.getParcelableExtra("volant.pd.intent_order_res");
        assertEquals(distance, order.distance, 0);
        assertEquals(Integer.valueOf(1), order.categoryId);
        assertEquals(Integer.valueOf(3), order.truckTypeId);
        // The order carries only the 1750 base; the per-km, stop, insurance and loading amounts
        // are not in `packagePrice`.
        assertEquals(1750, order.packagePrice, 0);
        // The stops list names the pick-up, then the destination, then the intermediate stop.
        assertEquals(List.of("Kenyatta Avenue", "Karen", "Westlands"), names(order));
        assertEquals("Pickup", ((PricingItem) details.getParcelableExtra("volant.pd.intent_v_package")).name);

        PackageDetailsActivity activity = Robolectric.buildActivity(PackageDetailsActivity.class, details).setup().get();
        assertEquals("Peter Ouma", text(activity, R.id.pd_recipient_name));
        // Confirming on the details screen stores the order and leads to tracking.
        Intent tracking = confirmAndWait(activity, R.id.finish_product_details);
        assertEquals(TrackOrdersActivity.class.getName(), tracking.getComponent().getClassName());
        // With loading services the loading fee of 300 comes on top.
        JsonObject stored = backend.orders().get(0).getAsJsonObject();
        // The stored total is the full sum. For example, at 12 km it is 1750 + 200 + 350 + 500 +
        // 300 = 3100.
        assertEquals(Math.round(1750 + 200 + (km - 5) * 50 + 500 + 300), stored.get("total").getAsDouble(), 0);
        assertEquals(7, stored.get("user_id").getAsInt());
        assertEquals("Documents", stored.get("description").getAsString());
    }

    private static List<String> names(Order order) {
        List<String> names = new ArrayList<>();
        for (app.dto.StopLocation stop : order.stops) names.add(stop.placeName);
        return names;
    }
}
