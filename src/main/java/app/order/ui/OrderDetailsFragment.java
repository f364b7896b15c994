/*
 * Fills a details screen from one order. It shows the order number, reformatted creation and
 * pickup times, a status label, pickup and destination names taken from the stop list, a vehicle
 * label, contact names and phones, payment method, amount, description and instructions.
 * onCreateView reads the order back from the arguments, inflates the layout, and runs bindViews
 * before showOrder so every view exists when it is written.
 */
package app.order.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tornedex.volantparcel.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.dto.Order;
import app.dto.StopLocation;

/**
 * Displays an order's fields; the order is passed in the constructor and kept in the arguments.
 */
public class OrderDetailsFragment extends Fragment {

    private View rootView;
    private Order order;
    private TextView orderNumberView, orderDateView, pickUpLocationView, destinationView,
            vehicleView, distanceView, senderNameView, recipientNameView, phoneView,
            recipientPhoneView, payMethodView, amountView, descriptionView, instructionsView, pickupTimeView, orderStatusView;

    public OrderDetailsFragment() {
    }

    /**
     * Stores the order in the field and in the arguments under "order", which onCreateView reads.
     * The no-argument constructor sets no arguments, so a fragment made with it has no order to
     * read.
     */
    public OrderDetailsFragment(Order mOrder) {
        order = mOrder;
        Bundle arguments = new Bundle();
        arguments.putParcelable("order", mOrder);
        setArguments(arguments);
    }

    private void bindViews() {
        orderNumberView = rootView.findViewById(R.id.orderNumberTextView);
        orderDateView = rootView.findViewById(R.id.orderDateTextView);
        pickupTimeView =  rootView.findViewById(R.id.pickupTimeTextView);
        orderStatusView = rootView.findViewById(R.id.orderStatusTextView);
        pickUpLocationView = rootView.findViewById(R.id.pickUpLocationTextView);
        destinationView = rootView.findViewById(R.id.destinationTextView);
        distanceView = rootView.findViewById(R.id.distanceTextView);
        vehicleView = rootView.findViewById(R.id.vehicleTextView);
        senderNameView = rootView.findViewById(R.id.senderNameTextView);
        recipientNameView = rootView.findViewById(R.id.recipientNameTextView);
        phoneView = rootView.findViewById(R.id.phoneTextView);
        recipientPhoneView = rootView.findViewById(R.id.recipientPhoneTextView);
        payMethodView = rootView.findViewById(R.id.payMethodTextView);
        amountView = rootView.findViewById(R.id.amountTextView);
        descriptionView = rootView.findViewById(R.id.descriptionTextView);
        instructionsView = rootView.findViewById(R.id.instructionsTextView);

    }

    private void showOrder() {

        orderNumberView.setText(order.orderNumber);
        // These formats are built without a locale, so they use the device's default locale. "hh"
        // with "a" gives a 12-hour clock, so a stored time of 14:05:00 shows as 02:05 PM.
        DateFormat fromDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat toDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        Date date;
        // Both strings stay null unless parsing succeeds, and a null text leaves the matching view
        // empty.
        String orderDate = null, pickupTime = null;

        // Both parses share one try, so a ParseException on createdAt also skips the pickup time
        // and leaves both views empty.
        try {

            if(order.createdAt != null) {
                date = fromDateFormat.parse(order.createdAt);
                if (date != null) {
                    orderDate = toDateFormat.format(date);
                }
            }

            if(order.pickupDatetime != null) {
                date = fromDateFormat.parse(order.pickupDatetime);
                if (date != null) {
                    pickupTime = toDateFormat.format(date);
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }


        orderDateView.setText(orderDate);
        pickupTimeView.setText(pickupTime);

        // An order without a status shows none
        switch (order.status != null ? order.status : -1) {

            // Only statuses 1 to 5 have labels; any other value leaves the view's layout text in
            // place.
            case 1:
                orderStatusView.setText(R.string.accepted);
                break;

            case 2:
                orderStatusView.setText(R.string.picked_up);
                break;

            case 3:
                orderStatusView.setText(R.string.in_transit);
                break;

            case 4:
                orderStatusView.setText(R.string.completed);
                break;


            case 5:
                orderStatusView.setText(R.string.order_cancelled);
                break;
        }

        String pickUpLocation = "";
        String destination = "";
        // A stop with stopoverFlag 0 is the destination when destinationFlag is 1 and the pickup
        // when it is 0. Stopovers are skipped, the last match in the list wins, and a name with no
        // match stays an empty string.
        for (StopLocation stop : order.stops) {

            if (stop.stopoverFlag == 0 && stop.destinationFlag == 1) {
                destination = stop.placeName;
            }else if (stop.stopoverFlag == 0 && stop.destinationFlag == 0) {
                pickUpLocation = stop.placeName;
            }
        }
        pickUpLocationView.setText(pickUpLocation);
        destinationView.setText(destination);
        // The raw order.distance is shown with no conversion, while BillingFragment divides the
        // same field by 1000 to get kilometres.
        distanceView.setText(String.valueOf(order.distance));

        int truck_type_id = order.truckTypeId;
        // Types 1 to 9 map to vehicle labels; any other type leaves the vehicle view unchanged.
        switch (truck_type_id) {
            case 1: vehicleView.setText(R.string.messenger); break;
            case 2: vehicleView.setText(R.string.express_bike); break;
            case 3: vehicleView.setText(R.string.pick_up); break;
            case 4: vehicleView.setText(R.string.van); break;
            case 5: vehicleView.setText(R.string.three_tonne_truck); break;
            case 6: vehicleView.setText(R.string.five_tonne_truck); break;
            case 7: vehicleView.setText(R.string.ten_tonne_truck); break;
            case 8: vehicleView.setText(R.string.twenty_tonne_truck); break;
            case 9: vehicleView.setText(R.string.fourteen_tonne_truck); break;
        }

        senderNameView.setText(order.senderName);
        recipientNameView.setText(order.recipientName);
        phoneView.setText(order.senderPhone);
        recipientPhoneView.setText(order.recipientPhone);

        // Only payment type 1 shows the cash label. Any other value, or a null one, shows the
        // m_pesa label.
        if (order.paymentTypeId != null) {

            int paymentTypeId = order.paymentTypeId;

            if (paymentTypeId == 1) {
                payMethodView.setText(getString(R.string.cash));
            } else {
                payMethodView.setText(getString(R.string.m_pesa));
            }

        } else {
            payMethodView.setText(getString(R.string.m_pesa));
        }

        // The total is shown through String.valueOf with no currency formatting.
        amountView.setText(String.valueOf(order.total));
        descriptionView.setText(order.description);
        instructionsView.setText(order.instructions);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // The order comes from the arguments, which a fragment recreated by the system keeps
        order = getArguments().getParcelable("order");
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_order_details, container, false);
        bindViews();
        showOrder();

        return rootView;
    }
}
