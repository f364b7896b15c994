/*
 * Robolectric tests for the moves flow. Choosing a move type after a place search opens a details
 * screen, where house type, rooms, options and services change the shown total. Finishing opens a
 * payment screen that stores the order through the test backend. Most tests build the details or
 * payment screens straight from hand-made intents with a chosen distance or order. Each screen is
 * laid out explicitly so that its recycler rows exist and can be clicked. Totals are compared
 * through the app's own price formatter.
 */
package com.tornedex.volantparcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.model.Place;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.dto.Order;
import app.dto.RoomPreferences;
import app.model.MoveType;

public class MovesTest extends AppTest {

    /**
     * Measures at exactly 1080 wide and up to 6000 tall, then lays out at the measured height.
     * This lets tall screens and dialogs create every recycler row that `getChildAt` needs.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
    }

    private Intent chooseMoveType(Place pickUp, Place destination, int position) {
        // On setup the move-types screen starts the place search at once, so its next started
        // activity must be that search.
        MoveTypesActivity activity = Robolectric.buildActivity(MoveTypesActivity.class).setup().get();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlacesActivity.class.getName(), search.getComponent().getClassName());
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent("volant.search.action_places_search_results")
                .putExtra("volant.p.intent_pick_places_search", pickUp)
                .putExtra("volant.p.intent_destination_places_search", destination));
        RecyclerView types = activity.findViewById(R.id.move_types_recycler);
        // The six move types load asynchronously after the places come back.
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getItemCount() == 6);
        layout(activity.getWindow().getDecorView());
        assertEquals("From Kenyatta Avenue to Karen", text(activity, R.id.move_types_route));
        // Clicking the row at `position` opens the details screen; the caller gets that intent.
        types.getChildAt(position).performClick();
        return nextStarted(activity);
    }

    @Test
    public void theMovesEntryGivesPlacesDistanceAndMoveTypesThenOpensTheDetails() throws Exception {
        Place pickUp = place("ChIJ-kenyatta-avenue"), destination = place("ChIJ-karen");
        Intent details = chooseMoveType(pickUp, destination, 2);
        assertEquals(MovesDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("moves.action_details", details.getAction());
        assertEquals("5-Tonne Truck", ((MoveType) details.getParcelableExtra("moves.intent_move_type")).title);
        assertEquals("Kenyatta Avenue", details.getStringExtra("moves.intent_pickup_place"));
        assertEquals("Karen", details.getStringExtra("moves.intent_destination_place"));
        Order order = details.getParcelableExtra("moves.intent_order_res");
        assertEquals(legMetres(pickUp, destination), order.distance, 0);
        assertEquals(7499, order.packagePrice, 0);
        assertEquals(Integer.valueOf(3), order.categoryId);
        assertEquals(Integer.valueOf(6), order.truckTypeId);
        // The order carries two stops, the pick-up and the destination.
        assertEquals(2, order.stops.size());
    }

    /**
     * Builds the details intent with a chosen distance in metres and the truck's 7499 base, so the
     * distance rule can be tested without a route.
     */
    private Intent detailsFor(double distance) {
        MoveType type = new MoveType();
        type.title = "5-Tonne Truck";
        Order order = new Order();
        order.categoryId = 3;
        order.truckTypeId = 6;
        order.distance = distance;
        order.packagePrice = 7499;
        return new Intent(context(), MovesDetailActivity.class).setAction("moves.action_details")
                .putExtra("moves.intent_move_type", type).putExtra("moves.intent_order_res", order)
                .putExtra("moves.intent_pickup_place", "Kenyatta Avenue").putExtra("moves.intent_destination_place", "Karen");
    }

    /**
     * Stores user 7 before launch and lays out the window so the screen's rows and buttons can be
     * clicked.
     */
    private MovesDetailActivity moveDetails(double distance) {
        storeSignedInUser(seedUser(7));
        MovesDetailActivity activity = Robolectric.buildActivity(MovesDetailActivity.class, detailsFor(distance)).setup().get();
        layout(activity.getWindow().getDecorView());
        return activity;
    }

    /**
     * Uses the screen's own formatter, so the asserts do not depend on the currency text or
     * separators.
     */
    private static String price(double amount) {
        return PackageDetailsActivity.formatPrice(amount);
    }

    @Test
    public void thePriceIsAdjustedOnlyPastTheFreeDistance() {
        // 4000 m is under the 5 free km, so the base 7499 is shown unchanged.
        MovesDetailActivity near = moveDetails(4000);
        assertEquals("5-Tonne Truck", text(near, R.id.pd_package_title));
        assertEquals("From Kenyatta Avenue to Karen", text(near, R.id.pd_package_info));
        assertEquals(price(7499), text(near, R.id.pd_package_price));
        // 5 km are free, then 50 a km: 13.5 km adds 425.
        assertEquals(price(7924), text(moveDetails(13500), R.id.pd_package_price));
    }

    private static void chooseHouseType(MovesDetailActivity activity, int position) {
        click(activity, R.id.mv_select_house_type);
        Dialog picker = ShadowDialog.getLatestDialog();
        layout(picker.getWindow().getDecorView());
        RecyclerView types = picker.findViewById(R.id.ad_recycler);
        types.getChildAt(position).performClick();
    }

    @Test
    public void roomsOptionsAndServicesChangeTheTotalAndTheHouseTypeRecomputesIt() {
        MovesDetailActivity activity = moveDetails(13500);
        ((CheckBox) activity.findViewById(R.id.paddingCheckBox)).setChecked(true);
        assertEquals(price(7924 + 2000), text(activity, R.id.pd_package_price));
        // The rooms section is forced visible so the kitchen can be clicked. Clicking it once adds
        // 3500 and clicking it again removes it.
        activity.findViewById(R.id.mv_rooms_parent).setVisibility(View.VISIBLE);
        click(activity, R.id.kitchenImageView);
        assertEquals(price(7924 + 2000 + 3500), text(activity, R.id.pd_package_price));
        click(activity, R.id.kitchenImageView);
        assertEquals(price(7924 + 2000), text(activity, R.id.pd_package_price));

        // One bedroom: the house's own base 222, adjusted for distance, plus living room,
        // kitchen and bedroom 1, plus the checked padding.
        chooseHouseType(activity, 2);
        assertEquals("One Bedroom House", text(activity, R.id.mv_select_house_type));
        // Worked total: 222 + 8.5 × 50 = 647, plus 3750 + 3500 + 1750 = 9000 for the rooms, plus
        // the 2000 padding, gives 11647.
        assertEquals(price(Math.round(222 + 8.5 * 50) + 3750 + 3500 + 1750 + 2000), text(activity, R.id.pd_package_price));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mv_rooms_parent).getVisibility());
        // The one-bedroom type disables the living-room button and hides the two-bedroom option.
        assertFalse(activity.findViewById(R.id.livingRoomImageView).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.twoBedsImageView).getVisibility());

        // A bedsitter costs base 150 adjusted plus a fixed 2000, and hides the rooms.
        chooseHouseType(activity, 0);
        // Worked total: 150 + 425 = 575, plus the fixed 2000, plus the 2000 padding, gives 4575.
        assertEquals(price(Math.round(150 + 8.5 * 50) + 2000 + 2000), text(activity, R.id.pd_package_price));
        assertEquals(View.GONE, activity.findViewById(R.id.mv_rooms_parent).getVisibility());
    }

    /**
     * Keeps only the digits of the shown price, so totals can be compared as integers.
     */
    private static int shownPrice(MovesDetailActivity activity) {
        return Integer.parseInt(text(activity, R.id.pd_package_price).replaceAll("[^0-9]", ""));
    }

    @Test
    public void aRoomTickedBeforeAnotherHouseTypeIsPickedAfreshAfterIt() {
        // The dining room is ticked before a house type is chosen. After the choice, the first
        // click raises the price, so the earlier tick did not carry over, and a second click
        // brings the price back.
        MovesDetailActivity activity = moveDetails(13500);
        activity.findViewById(R.id.mv_rooms_parent).setVisibility(View.VISIBLE);
        click(activity, R.id.diningRoomImageView);
        chooseHouseType(activity, 2);
        int oneBedroom = shownPrice(activity);
        click(activity, R.id.diningRoomImageView);
        assertTrue(shownPrice(activity) > oneBedroom);
        click(activity, R.id.diningRoomImageView);
        assertEquals(oneBedroom, shownPrice(activity));
    }

    private static void pickDate(MovesDetailActivity activity) {
        click(activity, R.id.pd_pickup_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, 0, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void eachCheckShowsItsMessageAndFinishOpensThePaymentMethod() {
        MovesDetailActivity activity = moveDetails(13500);
        ((CompoundButton) activity.findViewById(R.id.pd_recipient_me_switch)).setChecked(false);
        ((EditText) activity.findViewById(R.id.pd_recipient_name)).setText("Al");
        ((EditText) activity.findViewById(R.id.pd_recipient_phone)).setText("0799000111");
        click(activity, R.id.finish_product_details);
        assertEquals(activity.getString(R.string.enter_name_person_to_contact), dialogMessage());
        ((EditText) activity.findViewById(R.id.pd_recipient_name)).setText("Alice Wambui");
        chooseHouseType(activity, 3);
        ((EditText) activity.findViewById(R.id.mv_num_of_rooms)).setText("3");
        click(activity, R.id.finish_product_details);
        assertEquals(activity.getString(R.string.enter_pickup_date), dialogMessage());
        // A failed check starts nothing.
        assertNull(nextStarted(activity));

        layout(activity.getWindow().getDecorView());
        RecyclerView services = activity.findViewById(R.id.mv_other_services);
        services.getChildAt(1).findViewById(R.id.av_parent).performClick();
        for (int box : new int[]{R.id.paddingCheckBox, R.id.craftingCheckBox, R.id.packagingCheckBox}) {
            ((CheckBox) activity.findViewById(box)).setChecked(true);
        }
        ((CheckBox) activity.findViewById(R.id.craftingCheckBox)).setChecked(false);
        pickDate(activity);
        assertEquals("15-01-2027", text(activity, R.id.pd_pickup_date));
        String total = text(activity, R.id.pd_package_price);
        click(activity, R.id.finish_product_details);
        Intent payment = nextStarted(activity);
        assertEquals(PaymentMethodActivity.class.getName(), payment.getComponent().getClassName());
        Order order = payment.getParcelableExtra("volant.payment.intent_user_data");
        // The order's total must format to the same text that the screen showed before Finish.
        assertEquals(total, price(order.total));
        assertEquals("Alice Wambui", order.recipientName);
        assertEquals(Integer.valueOf(4), order.movesExtra.houseTypeId);
        assertEquals(Integer.valueOf(3), order.movesExtra.roomsCount);
        assertEquals(List.of("Basic Housekeeping"), order.movesExtra.otherServices);
        // The room list for house type 4 holds four rooms, ending with two bedrooms.
        assertEquals(List.of("Living Room", "Kitchen", "Bedroom 1", "Bedroom 2"), order.movesExtra.roomTypes);

        // The order is stored with the options that it was charged for.
        PaymentMethodActivity pay = Robolectric.buildActivity(PaymentMethodActivity.class, payment).setup().get();
        ((CheckBox) pay.findViewById(R.id.pm_cod_switch)).setChecked(true);
        confirmAndWait(pay, R.id.pm_next);
        assertEquals("[\"Padding\",\"Packaging\"]", backend.orders().get(0).getAsJsonObject().getAsJsonObject("moves_extra").get("pcp").toString());
    }

    private PaymentMethodActivity payment(Order order) {
        // Builds the payment screen with its action and a ready-made order, bypassing the details
        // screen.
        Intent intent = new Intent(context(), PaymentMethodActivity.class).setAction("volant.payment.action_payment")
                .putExtra("volant.payment.intent_user_data", order);
        return Robolectric.buildActivity(PaymentMethodActivity.class, intent).setup().get();
    }

    private static Order moveOrder() {
        Order order = new Order();
        order.categoryId = 3;
        order.truckTypeId = 6;
        order.total = 12345;
        order.stops = new java.util.ArrayList<>();
        order.movesExtra = new RoomPreferences(4, List.of("Living Room"), List.of("Padding"), List.of("Labeling"), 3);
        return order;
    }

    @Test
    public void paymentTakesOneMethodAndPlacesTheOrder() {
        storeSignedInUser(seedUser(7));
        PaymentMethodActivity activity = payment(moveOrder());
        CheckBox cash = activity.findViewById(R.id.pm_cod_switch), mpesa = activity.findViewById(R.id.m_pesa_payment_check_box);
        cash.setChecked(true);
        mpesa.setChecked(true);
        // Checking the second payment box unchecks cash, so only one method is ever chosen. The
        // stored type id 2 belongs to the box that stays checked.
        assertFalse(cash.isChecked());
        assertEquals(TrackOrdersActivity.class.getName(), confirmAndWait(activity, R.id.pm_next).getComponent().getClassName());
        JsonObject stored = backend.orders().get(0).getAsJsonObject();
        assertEquals(2, stored.get("payment_type_id").getAsInt());
        assertEquals(12345, stored.get("paid_amount").getAsDouble(), 0);
        assertEquals(7, stored.get("user_id").getAsInt());
        assertEquals(4, stored.getAsJsonObject("moves_extra").get("house_type_id").getAsInt());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedPaymentShowsTheErrorDialogAndStaysOpen() {
        storeSignedInUser(seedUser(7));
        PaymentMethodActivity activity = payment(moveOrder());
        ((CheckBox) activity.findViewById(R.id.pm_cod_switch)).setChecked(true);
        // With the network down, the confirm dialog is accepted, the request fails and the error
        // dialog appears. The screen stays open and no order reaches the backend.
        withNetworkDown(() -> {
            click(activity, R.id.pm_next);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
            waitForErrorDialog(activity);
        });
        assertFalse(activity.isFinishing());
        assertTrue(backend.orders().isEmpty());
    }

    @Test
    public void withoutAStoredPhoneOrEmailNextDoesNothing() {
        // No signed-in user is stored in this test.
        PaymentMethodActivity activity = payment(moveOrder());
        ((CheckBox) activity.findViewById(R.id.pm_cod_switch)).setChecked(true);
        Dialog before = ShadowDialog.getLatestDialog();
        click(activity, R.id.pm_next);
        // The latest dialog is unchanged, so Next opened no confirm dialog, and the user-details
        // preferences file is still empty.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertTrue(context().getSharedPreferences("com.tornedex.volantparcel.user_details", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
