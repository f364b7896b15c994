/*
 * Holds fixed lookup tables for the pricing screens as parallel arrays: entries at the same index
 * across a group describe one vehicle, move size, room or service. The upper block defines the
 * tables under their own names. The lower block publishes extra names, which the screens read, for
 * the same array objects. Because every alias shares its array, a write through any name changes
 * what all the others see; final only fixes the reference.
 */
package app.pricing;

import com.tornedex.volantparcel.R;

public class MoveConstants {
    /**
     * Three entries each, matching the three bikes by index; Skater gets Classic, 150, 2, 20 and
     * 10.
     */
    public static final String[] PLAN_NAMES = new String[]{"Classic", "Corporate", "Business"};
    public static final int[] BASE_PRICES = new int[]{150, 222, 450};
    public static final int[] CAPACITY_VALUES = new int[]{2, 5, 2};
    public static final int[] DISTANCE_FEES = new int[]{20, 20, 20};
    public static final int[] WAITING_FEES = new int[]{10, 10, 10};

    /**
     * Bike group: index 1 is Express Bike, with the volant_bike icon and type id 2.
     */
    public static final int[] BIKE_ICONS = new int[]{R.drawable.messenger, R.drawable.volant_bike, R.drawable.tuktuk};
    public static final String[] BIKE_NAMES = new String[]{"Skater", "Express Bike", "Tuk Tuk"};
    public static final Integer[] BIKE_TYPE_IDS = new Integer[]{1, 2, 10};
    public static final Integer[] DEFAULT_COUNTS = new Integer[]{1, 1, 1};
    /**
     * Two-entry tables, republished below as the smallVehicle billing set; EXTRA_KM_RATES is also
     * reached as EXTRA_KM_RATE.
     */
    public static final int[] MINIMUM_FARES = new int[]{1750, 1750};
    public static final int[] FREE_DISTANCE_KM = new int[]{5, 5};
    public static final int[] EXTRA_KM_RATES = new int[]{50, 50};
    public static final int[] HOURLY_RATES = new int[]{200, 200};
    public static final int[] DEPOSIT_AMOUNTS = new int[]{500, 500};

    /**
     * Three notes, one per bike, because this array serves as smallDescriptions; the two vans read
     * PICKUP_DISTANCE_NOTES instead.
     */
    public static final String[] VAN_DISTANCE_NOTES = new String[]{
            "Ksh 10/km is charged past 5km",
            "Ksh 10/km is charged past 5km",
            "Ksh 10/km is charged past 5km",
    };
    public static final int[] VAN_ICONS = new int[]{R.drawable.v_pickup, R.drawable.van};
    public static final String[] VAN_NAMES = new String[]{"Pickup", "Van"};
    public static final Integer[] VAN_TYPE_IDS = new Integer[]{3, 4};
    public static final Integer[] VAN_QUANTITIES = new Integer[]{2, 2};

    public static final String[] PICKUP_DISTANCE_NOTES = new String[]{
            "Ksh 50/km is charged past 10km",
            "Ksh 50/km is charged past 10km",
    };

    /**
     * Five notes, one per truck; the 28-Tonne Truck at index 4 has an empty note and 0 in every
     * truck fee table.
     */
    public static final String[] TRUCK_DISTANCE_NOTES = new String[]{
            "Ksh 50/km is charged past 25km",
            "Ksh 50/km is charged past 25km",
            "Ksh 70/km is charged past 25km",
            "Ksh. 70/Km charged past 20",
            "",
    };
    public static final int[] TRUCK_ICONS = new int[]{
            R.drawable.pickup,
            R.drawable.pickup,
            R.drawable.pickup,
            R.drawable.truck_large,
            R.drawable.truck_large
    };
    public static final String[] TRUCK_NAMES = new String[]{
            "3-Tonne Truck",
            "5-Tonne Truck",
            "10-Tonne Truck",
            "14-Tonne Truck",
            "28-Tonne Truck"
    };
    /**
     * Type ids do not rise with the index: the 14-Tonne Truck at index 3 has id 9 and the 28-Tonne
     * Truck at index 4 has id 8.
     */
    public static final Integer[] TRUCK_TYPE_IDS = new Integer[]{5, 6, 7, 9, 8};
    public static final Integer[] TRUCK_QUANTITIES = new Integer[]{3, 3, 3, 3, 4};
    /**
     * These five tables are exposed below as truckPackagePrices, truckBaseDistances,
     * truckDistanceCharges, truckStopPrices and truckInsuranceFees, in that order, so
     * truckPackagePrices[0] reads 4000.
     */
    public static final int[] TRUCK_LOAD_LIMITS = new int[]{4000, 6000, 7500, 11500, 0};
    public static final int[] TRUCK_WAIT_FEES = new int[]{10, 10, 20, 20, 0};
    public static final int[] TRUCK_HOURLY_RATES = new int[]{60, 60, 70, 70, 0};
    public static final int[] TRUCK_DEPOSITS = new int[]{500, 500, 500, 1000, 0};
    public static final int[] TRUCK_INSURANCE = new int[]{500, 500, 500, 500, 0};

    /**
     * Six entries each, aligned with the six MOVE_ rows and exposed as the cargo tables.
     */
    public static final int[] FLOOR_RATES = new int[]{50, 50, 50, 50, 50, 50};
    public static final int[] ROUTE_RATES = new int[]{60, 70, 70, 90, 90, 100};
    public static final int[] ROUTE_DEPOSITS = new int[]{500, 500, 500, 500, 500, 500};

    public static final int[] MOVE_ICONS = new int[]{
            R.drawable.pickup,
            R.drawable.pickup,
            R.drawable.pickup,
            R.drawable.pickup,
            R.drawable.truck_large,
            R.drawable.truck_large,
    };
    public static final String[] MOVE_NAMES = new String[]{
            "Pickup",
            "3-Tonne Truck",
            "5-Tonne Truck",
            "10-Tonne Truck",
            "14-Tonne Truck",
            "28-Tonne Truck",
    };
    /**
     * Pickup at index 0 has type id 3 and a MOVE_PRICES entry of 4500; the 28-Tonne Truck at index
     * 5 has id 8 and 17499.
     */
    public static final Integer[] MOVE_TYPE_IDS = new Integer[]{3, 5, 6, 7, 9, 8};
    public static final Integer[] MOVE_QUANTITIES = new Integer[]{3, 3, 3, 3, 3, 4};

    public static final int[] MOVE_PRICES = new int[]{4500, 5999, 7499, 9999, 12499, 17499};

    public static final Integer[] EXTRA_COUNTS = new Integer[]{7};
    /**
     * Two rows each; PACKAGE_FEES is exposed as the double table movesBaseDistances and
     * PACKAGE_LIMITS as movesDistanceCharges.
     */
    public static final double[] PACKAGE_PRICES = new double[]{7499.00, 9999.00};
    public static final double[] PACKAGE_FEES = new double[]{50.00, 50.00};
    public static final int[] PACKAGE_LIMITS = new int[]{70, 90};

    public static final int[] SERVICE_ICONS = new int[]{
            R.drawable.real_estate_64px
    };

    public static final String[] SERVICE_NAMES = new String[]{
            "Domestic Moving & Relocation"
    };

    public static final String[] SERVICE_DESCRIPTIONS = new String[]{
            "Move or relocate everything from you house to a different place",
            "Easily and securely move or relocate your office"
    };

    /**
     * Six labels in the order of HOUSE_TYPE_CODES, so "Two Bedroom House" pairs with code 4.
     */
    public static final String[] HOUSE_TYPES = new String[]{
            "Bedsitter",
            "Studio Apartment",
            "One Bedroom House",
            "Two Bedroom House",
            "Three Bedroom House",
            "Four or More Bedroom House"
    };

    /**
     * One code per HOUSE_TYPES entry, always the index plus one, so Bedsitter is 1.
     */
    public static final Integer[] HOUSE_TYPE_CODES = new Integer[]{1, 2, 3, 4, 5, 6};

    public static final String[] ROOM_NAMES = new String[]{
            "Living Room",
            "Kitchen",
            "Dinning",
            "Balcony",
            "Kitchen Pantry",
            "Laundry",
            "Bedroom 1",
            "Bedroom 2",
            "Bedroom 3",
            "Bedroom 4+",
    };

    /**
     * Price per room, index-aligned with ROOM_NAMES: Living Room is 3750.0 and Bedroom 4+ is
     * 1350.0. Also exposed as ROOM_ITEM_PRICES.
     */
    public static final double[] ROOM_PRICES = new double[]{3750.0, 3500.0, 3000.0, 1500.0,
            1500.0, 1500.0, 1750.0, 1250.0, 1200.0, 1350.0};

    public static final String[] EXTRA_SERVICE_NAMES = new String[]{
            "DStv or Zuku Installation",
            "Basic Housekeeping",
            "Mounting TVs or Wall Hanging",
            "Labeling",
            "Mounting",
            "Furniture Protection"
    };

    /**
     * Six icons matching EXTRA_SERVICE_NAMES by index; for example, Labeling uses labels_48px.
     */
    public static final int[] EXTRA_SERVICE_ICONS = new int[]{
            R.drawable.gps_antenna_48px,
            R.drawable.house_with_a_garden_48px,
            R.drawable.tv_48px,
            R.drawable.labels_48px,
            R.drawable.mounting_48px,
            R.drawable.furniture_48px
    };

    /**
     * The names that the screens read these tables under. Pricing pager pages: small is the bike
     * group, medium the van group and large the truck group, each with its associate types.
     */
    public static final String[] smallNames = BIKE_NAMES, smallTitles = BIKE_NAMES, smallSubtitles = PLAN_NAMES,
            smallDescriptions = VAN_DISTANCE_NOTES;
    /**
     * smallTitles and smallNames are one array; the medium and large groups likewise reuse their
     * name array for both titles and subtitles.
     */
    public static final int[] smallIcons = BIKE_ICONS;
    public static final Integer[] smallTypeIds = BIKE_TYPE_IDS;
    public static final String[] mediumNames = VAN_NAMES, mediumTitles = VAN_NAMES, mediumSubtitles = VAN_NAMES,
            mediumDescriptions = PICKUP_DISTANCE_NOTES;
    public static final int[] mediumIcons = VAN_ICONS;
    public static final Integer[] mediumTypeIds = VAN_TYPE_IDS;
    public static final String[] largeNames = TRUCK_NAMES, largeTitles = TRUCK_NAMES, largeSubtitles = TRUCK_NAMES,
            largeDescriptions = TRUCK_DISTANCE_NOTES;
    public static final int[] largeIcons = TRUCK_ICONS;
    public static final Integer[] largeTypeIds = TRUCK_TYPE_IDS;

    /** Billing tables, by truck type: package price, insurance, free distance, per km, per stop. */
    public static final int[] bikePackagePrices = BASE_PRICES, bikeBaseDistances = CAPACITY_VALUES,
            bikeDistanceCharges = DISTANCE_FEES, bikeInsuranceFees = WAITING_FEES;
    /**
     * Each of these five tables holds two entries, so the valid indices are 0 and 1.
     */
    public static final int[] smallVehiclePackagePrices = MINIMUM_FARES, smallVehicleBaseDistances = FREE_DISTANCE_KM,
            smallVehicleDistanceCharges = EXTRA_KM_RATES, smallVehicleStopPrices = HOURLY_RATES,
            smallVehicleInsuranceFees = DEPOSIT_AMOUNTS;
    public static final int[] truckPackagePrices = TRUCK_LOAD_LIMITS, truckBaseDistances = TRUCK_WAIT_FEES,
            truckDistanceCharges = TRUCK_HOURLY_RATES, truckStopPrices = TRUCK_DEPOSITS, truckInsuranceFees = TRUCK_INSURANCE;
    /**
     * Six entries each, one per move row; cargoPackagePrices[1] is 5999, for the 3-Tonne Truck.
     */
    public static final int[] cargoPackagePrices = MOVE_PRICES, cargoBaseDistances = FLOOR_RATES,
            cargoDistanceCharges = ROUTE_RATES, cargoStopPrices = ROUTE_DEPOSITS;
    public static final double[] movesBaseDistances = PACKAGE_FEES;
    public static final int[] movesDistanceCharges = PACKAGE_LIMITS;

    /** House moves: the free distance and rate, rooms and other services. */
    public static final int[] EXTRA_KM_RATE = EXTRA_KM_RATES;
    /**
     * SERVICE_SUBTITLES is the six extra-service names, not SERVICE_NAMES.
     */
    public static final String[] ROOM_ITEMS = ROOM_NAMES, SERVICE_SUBTITLES = EXTRA_SERVICE_NAMES;
    public static final double[] ROOM_ITEM_PRICES = ROOM_PRICES;
}
