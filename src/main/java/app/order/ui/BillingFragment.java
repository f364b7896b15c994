/*
 * Shows the price breakdown of one order. showPricing picks per-vehicle rates from MoveConstants
 * tables by truck type and, within most types, by category. It then derives a distance fee from
 * the order's distance in metres and a flat fee per stop. The loading fee is whatever part of the
 * order total the other items leave over. onCreateView reads the order from the fragment
 * arguments, then bindViews must run before showPricing fills the text views.
 */
package app.order.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tornedex.volantparcel.R;

import app.dto.Order;
import app.pricing.MoveConstants;

public class BillingFragment extends Fragment {


    /**
     * Inflated layout root, set in onCreateView and used by bindViews to find each price view.
     */
    private View rootView;
    private Order order;
    private TextView packagePriceView, insuranceView, stopPriceView, explanationView,
            additionalDistanceView, loadingFeeView, totalCostView;

    public BillingFragment() {
    }

    /**
     * Stores the order in the field and in the arguments under "order", the key onCreateView reads
     * back. The no-argument constructor sets neither, so a fragment made with it has no order
     * arguments.
     */
    public BillingFragment(Order mOrder) {
        order = mOrder;
        Bundle arguments = new Bundle();
        arguments.putParcelable("order", mOrder);
        setArguments(arguments);
    }

    private void bindViews() {
        packagePriceView = rootView.findViewById(R.id.packagePriceTextView);
        insuranceView = rootView.findViewById(R.id.insuranceTextView);
        additionalDistanceView = rootView.findViewById(R.id.additionalDistanceTextView);
        stopPriceView = rootView.findViewById(R.id.stopPriceTextView);
        loadingFeeView = rootView.findViewById(R.id.loadingFeeTextView);
        totalCostView = rootView.findViewById(R.id.totalCostTextView);
        explanationView = rootView.findViewById(R.id.explanationTextView);

    }

    private void showPricing() {

        // Every component starts at zero, so any rate a vehicle branch does not assign, such as
        // insurance for category 2, counts as zero in the sums below.
        int packagePrice = 0,  insurancePrice = 0, additionalStopsPrice = 0, baseDistance = 0,
                distanceCharge = 0, additionalDistanceFee = 0, loadingFee = 0;

        int category_id = order.categoryId;
        Log.d("category_id", String.valueOf(category_id));

        String categoryTitle = null;

        // A category other than 1, 2 or 3 leaves categoryTitle null, and that null is passed into
        // the explanation string.
        switch (category_id) {

            case 1:
                categoryTitle = getString(R.string.metro_tab_title);
                break;

            case 2:
                categoryTitle = getString(R.string.cargo_n_freight_tab_title);
                break;

            case 3:
                categoryTitle = getString(R.string.packaging_n_moves_tab_title);
                break;

        }

        explanationView.setText(getString(R.string.addionational_distance_explanation, categoryTitle));

        // The truck type picks which tables are read and at what index. Indexes do not follow
        // truck-type order: for category 1, type 8 reads truck index 4 while type 9 reads index 3.
        switch (order.truckTypeId) {

            // Types 1 and 2 use the bike tables at index 0 and 1 whatever the category, and set no
            // stop price.
            case 1:
                packagePrice = MoveConstants.bikePackagePrices[0];
                insurancePrice = MoveConstants.bikeInsuranceFees[0];
                baseDistance = MoveConstants.bikeBaseDistances[0];
                distanceCharge = MoveConstants.bikeDistanceCharges[0];
                insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(MoveConstants.bikeInsuranceFees[0])));
                break;

            case 2:
                packagePrice = MoveConstants.bikePackagePrices[1];
                insurancePrice = MoveConstants.bikeInsuranceFees[1];
                baseDistance = MoveConstants.bikeBaseDistances[1];
                distanceCharge = MoveConstants.bikeDistanceCharges[1];
                insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(MoveConstants.bikeInsuranceFees[1])));
                break;

            case 3:
                // Category 1 uses small-vehicle rates with insurance. Category 2 uses cargo rates
                // and shows insurance as 0. Category 3 uses the small-vehicle package price with
                // the first moves distance rates. Any other category leaves every rate at zero and
                // the insurance text unchanged.
                if(category_id == 1) {
                    packagePrice = MoveConstants.smallVehiclePackagePrices[0];
                    insurancePrice = MoveConstants.smallVehicleInsuranceFees[0];
                    baseDistance = MoveConstants.smallVehicleBaseDistances[0];
                    distanceCharge = MoveConstants.smallVehicleDistanceCharges[0];
                    additionalStopsPrice = MoveConstants.smallVehicleStopPrices[0];
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(MoveConstants.smallVehicleInsuranceFees[0])));
                } else if (category_id == 2) {
                    packagePrice = MoveConstants.cargoPackagePrices[0];
                    baseDistance = MoveConstants.cargoBaseDistances[0];
                    distanceCharge = MoveConstants.cargoDistanceCharges[0];
                    additionalStopsPrice = MoveConstants.cargoStopPrices[0];
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(0)));
                } else if(category_id == 3) {
                    packagePrice = MoveConstants.smallVehiclePackagePrices[0];
                    insurancePrice = 0;
                    // The cast to int drops any fractional part the moves base distance holds.
                    baseDistance = (int) MoveConstants.movesBaseDistances[0];
                    distanceCharge = MoveConstants.movesDistanceCharges[0];
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(0)));
                }
                break;


            case 4:
                if(category_id == 1) {
                    packagePrice = MoveConstants.smallVehiclePackagePrices[1];
                    insurancePrice = MoveConstants.smallVehicleInsuranceFees[1];
                    baseDistance = MoveConstants.smallVehicleBaseDistances[1];
                    distanceCharge = MoveConstants.smallVehicleDistanceCharges[1];
                    additionalStopsPrice = MoveConstants.smallVehicleStopPrices[1];
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(MoveConstants.smallVehicleInsuranceFees[1])));
                } else {
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(0)));
                }
                break;

            case 5:
                // Types 5 to 9 share one pattern. Category 1 reads the truck tables, and category
                // 2 reads the cargo tables at one index past the truck index (type 5 reads truck 0
                // and cargo 1). Category 3 reuses the truck package price with moves distance
                // index 0.
                if(category_id == 1) {
                    packagePrice = MoveConstants.truckPackagePrices[0];
                    insurancePrice = MoveConstants.truckInsuranceFees[0];
                    baseDistance = MoveConstants.truckBaseDistances[0];
                    distanceCharge = MoveConstants.truckDistanceCharges[0];
                    additionalStopsPrice = MoveConstants.truckStopPrices[0];
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(MoveConstants.truckInsuranceFees[0])));
                } else if (category_id == 2) {
                    packagePrice = MoveConstants.cargoPackagePrices[1];
                    baseDistance = MoveConstants.cargoBaseDistances[1];
                    distanceCharge = MoveConstants.cargoDistanceCharges[1];
                    additionalStopsPrice = MoveConstants.cargoStopPrices[1];
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(0)));
                } else if(category_id == 3) {
                    packagePrice = MoveConstants.truckPackagePrices[0];
                    insurancePrice = 0;
                    baseDistance = (int) MoveConstants.movesBaseDistances[0];
                    distanceCharge = MoveConstants.movesDistanceCharges[0];
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(0)));
                }
                break;


            case 6:
                if(category_id == 1) {
                    packagePrice = MoveConstants.truckPackagePrices[1];
                    insurancePrice = MoveConstants.truckInsuranceFees[1];
                    baseDistance = MoveConstants.truckBaseDistances[1];
                    distanceCharge = MoveConstants.truckDistanceCharges[1];
                    additionalStopsPrice = MoveConstants.truckStopPrices[1];
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(MoveConstants.truckInsuranceFees[1])));
                } else if (category_id == 2) {
                    packagePrice = MoveConstants.cargoPackagePrices[2];
                    baseDistance = MoveConstants.cargoBaseDistances[2];
                    distanceCharge = MoveConstants.cargoDistanceCharges[2];
                    additionalStopsPrice = MoveConstants.cargoStopPrices[2];
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(0)));
                } else if(category_id == 3) {
                    packagePrice = MoveConstants.truckPackagePrices[1];
                    insurancePrice = 0;
                    baseDistance = (int) MoveConstants.movesBaseDistances[0];
                    distanceCharge = MoveConstants.movesDistanceCharges[0];
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(0)));
                }
                break;

            case 7:
                if(category_id == 1) {
                    packagePrice = MoveConstants.truckPackagePrices[2];
                    insurancePrice = MoveConstants.truckInsuranceFees[2];
                    baseDistance = MoveConstants.truckBaseDistances[2];
                    distanceCharge = MoveConstants.truckDistanceCharges[2];
                    additionalStopsPrice = MoveConstants.truckStopPrices[2];
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(MoveConstants.truckInsuranceFees[2])));
                } else if (category_id == 2) {
                    packagePrice = MoveConstants.cargoPackagePrices[3];
                    baseDistance = MoveConstants.cargoBaseDistances[3];
                    distanceCharge = MoveConstants.cargoDistanceCharges[3];
                    additionalStopsPrice = MoveConstants.cargoStopPrices[3];
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(0)));
                } else if(category_id == 3) {
                    packagePrice = MoveConstants.truckPackagePrices[2];
                    insurancePrice = 0;
                    baseDistance = (int) MoveConstants.movesBaseDistances[0];
                    distanceCharge = MoveConstants.movesDistanceCharges[0];
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(0)));
                }
                break;

            case 8:
                if(category_id == 1) {
                    packagePrice = MoveConstants.truckPackagePrices[4];
                    insurancePrice = MoveConstants.truckInsuranceFees[4];
                    baseDistance = MoveConstants.truckBaseDistances[4];
                    distanceCharge = MoveConstants.truckDistanceCharges[4];
                    additionalStopsPrice = MoveConstants.truckStopPrices[4];
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(MoveConstants.truckInsuranceFees[4])));
                } else if (category_id == 2) {
                    packagePrice = MoveConstants.cargoPackagePrices[5];
                    baseDistance = MoveConstants.cargoBaseDistances[5];
                    distanceCharge = MoveConstants.cargoDistanceCharges[5];
                    additionalStopsPrice = MoveConstants.cargoStopPrices[5];
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(0)));
                } else if(category_id == 3) {
                    // For category 3, types 8 and 9 have no package or distance charge, so only
                    // the base distance is set and the distance fee below comes out as zero.
                    packagePrice = 0;
                    insurancePrice = 0;
                    baseDistance = (int) MoveConstants.movesBaseDistances[0];
                    distanceCharge = 0;
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(0)));
                }
                break;

            case 9:
                if(category_id == 1) {
                    packagePrice = MoveConstants.truckPackagePrices[3];
                    insurancePrice = MoveConstants.truckInsuranceFees[3];
                    baseDistance = MoveConstants.truckBaseDistances[3];
                    distanceCharge = MoveConstants.truckDistanceCharges[3];
                    additionalStopsPrice = MoveConstants.truckStopPrices[3];
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(MoveConstants.truckInsuranceFees[3])));
                } else if (category_id == 2) {
                    packagePrice = MoveConstants.cargoPackagePrices[4];
                    baseDistance = MoveConstants.cargoBaseDistances[4];
                    distanceCharge = MoveConstants.cargoDistanceCharges[4];
                    additionalStopsPrice = MoveConstants.cargoStopPrices[4];
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(0)));
                } else if(category_id == 3) {
                    packagePrice = 0;
                    insurancePrice = 0;
                    baseDistance = (int) MoveConstants.movesBaseDistances[0];
                    insuranceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(0)));
                }
                break;

            // An unknown truck type leaves every rate at zero and does not touch the insurance
            // text.
            default:
                packagePrice = 0;
                baseDistance = 0;
                distanceCharge = 0;
                break;

        }


        packagePriceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(packagePrice)));

        // order.distance is in metres; dividing by 1000.0 gives kilometres with the fraction kept,
        // for comparison with the whole-kilometre base distance.
        double distance = order.distance / 1000.0;
        // No distance fee is charged below the base distance or when the order total is zero. A
        // trip exactly at the base gets a fee of zero. For example, 12500 m with a 10 km base and
        // a rate of 50 gives (12.5 - 10) * 50 = 125, rounded to the nearest whole amount.
        if (distance < baseDistance || order.total == 0) {
            additionalDistanceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(additionalDistanceFee)));
        } else {
            // charge per kilometre beyond the base distance
            additionalDistanceFee = (int) Math.round((order.distance * 0.001 - baseDistance) * distanceCharge);
            additionalDistanceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(additionalDistanceFee)));
        }



        // A null stopsCount counts as no stops.
        int stopsCount = order.stopsCount == null ? 0 : order.stopsCount;
        if (stopsCount > 0) {
            // Each stop costs a flat 100, replacing any stop price the vehicle switch chose; 3
            // stops give 300.
            additionalStopsPrice = stopsCount * 100;
            stopPriceView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(additionalStopsPrice)));
        } else {
            // With no stops the view shows the literal "0.00" instead of an integer like the other
            // amounts.
            stopPriceView.setText(getString(R.string.charged_amount_in_ksh, "0.00"));
            additionalStopsPrice = 0;
        }



        // The loading fee is not looked up; it is whatever remains of the total after the other
        // items, and the int cast drops any fraction of the total first. For example, a total of
        // 2000 with package 1000, distance fee 125, two stops at 200 and insurance 100 leaves 575.
        // The result can go negative when the items exceed the total.
        loadingFee = (int) order.total - (packagePrice + additionalDistanceFee + additionalStopsPrice + insurancePrice);

        loadingFeeView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(loadingFee)));

        // The total is shown as stored on the order, not as a sum of the amounts computed here.
        totalCostView.setText(getString(R.string.charged_amount_in_ksh, String.valueOf(order.total)));

    }

    /**
     * The arguments must hold the order under "order", as the one-argument constructor stores it.
     * Views and pricing are rebuilt each time the view is created.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // The order comes from the arguments, which a fragment recreated by the system keeps
        order = getArguments().getParcelable("order");
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_billing, container, false);
        // bindViews must come before showPricing, which writes into the views it finds.
        bindViews();
        showPricing();

        return rootView;
    }
}
