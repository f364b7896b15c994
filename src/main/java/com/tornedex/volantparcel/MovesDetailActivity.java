/*
 * Collects the details of a house move before payment: it prices the move, lets the user pick a
 * house type, rooms, packing options and extra services, and sets the recipient and pickup date.
 * It then fills the order and opens the payment screen. onCreate reads the order, places and move
 * type from the launching intent or saved state, adds the distance charge to the package price,
 * binds the views and installs the listeners. The running price lives in totalPrice: the
 * house-type picker sets it outright, and the checkbox and room-tile listeners raise or lower it
 * in steps, redrawing the price label after each change. The finish button validates the form in a
 * fixed order, writes the choices into the order object and starts the payment activity with it.
 */
package com.tornedex.volantparcel;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.AmenitiesAdapter;

import app.pricing.HouseTypePicker;
import app.network.DialogHelper;
import app.dto.Order;
import app.dto.RoomPreferences;
import app.model.ItemSummary;
import app.model.MoveType;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static app.pricing.MoveConstants.BASE_PRICES;
import static app.pricing.MoveConstants.EXTRA_KM_RATE;
import static app.pricing.MoveConstants.FREE_DISTANCE_KM;
import static app.pricing.MoveConstants.HOUSE_TYPES;
import static app.pricing.MoveConstants.HOUSE_TYPE_CODES;
import static app.pricing.MoveConstants.ROOM_ITEMS;
import static app.pricing.MoveConstants.ROOM_ITEM_PRICES;
import static app.pricing.MoveConstants.EXTRA_SERVICE_ICONS;
import static app.pricing.MoveConstants.SERVICE_SUBTITLES;

/**
 * Every listener reads and writes fields shared across the class, so a listener may only run after
 * onCreate has bound the views and loaded orderResponse.
 */
public class MovesDetailActivity extends AppCompatActivity {

    /**
     * Reference to this activity, set at the start of onCreate. It serves as the Context for the
     * adapter, picker and dialogs built inside listeners, where a bare this would mean the
     * listener object.
     */
    private MovesDetailActivity activity;
    private TextView pickupDateText;
    private TextView packageTitleText;
    private TextView packagePriceText;
    private TextView packageInfoText;
    private View roomsParent;
    private View recipientMeBox;
    private View recipientSomeoneView;
    private TextView recipientMeText;
    private Switch recipientMeSwitch;
    private TextView houseTypeText;
    private EditText roomsEditText;
    private TextView recipientNameText;
    private TextView recipientPhoneText;
    private CheckBox packagingCheckBox;
    private CheckBox craftingCheckBox;
    private CheckBox paddingCheckBox;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private FloatingActionButton finishButton;
    private RecyclerView servicesRecycler;
    /**
     * Only its title is read here, for the header text.
     */
    private MoveType moveType;
    /**
     * Both places must be non-null for the header to be filled and for the finish button to go
     * past its last check.
     */
    private String destinationPlace = null;
    private String pickupPlace;
    private AmenitiesAdapter serviceAdapter;
    /**
     * Order received from the previous screen. Its packagePrice is the floor the price listeners
     * compare against, and the finish button fills its remaining fields before handing it to the
     * payment screen.
     */
    private Order orderResponse;

    /**
     * House-type picks assign this outright, while checkbox and room-tile listeners add or
     * subtract fixed amounts. Its value therefore depends on the order of user actions since the
     * last house-type pick.
     */
    private double totalPrice = 0;

    /**
     * True after house type 0 or 1 was picked. While true, picking 0 or 1 again returns early
     * without repricing, and picking another type starts from the package price less 2000.
     */
    private boolean houseTypeLocked = false;

    /**
     * Code sent with the room preferences, looked up in HOUSE_TYPE_CODES by picker position; it
     * stays 0 until a type is picked.
     */
    private int houseTypeCode = 0;

    /**
     * Labels for the two- to four-bed tiles, shown or hidden by the house-type picker together
     * with those tiles.
     */
    private TextView bedroom2Text;
    private TextView bedroom3Text;
    private TextView bedroom4Text;

    /**
     * Labels of the checked packing checkboxes, taken from each checkbox's own text and sent as
     * pcp in RoomPreferences.
     */
    private List<String> selectedOptions = new ArrayList<>();
    /**
     * Subtitles of the services selected in the grid, kept in step by the adapter listener.
     */
    private List<String> selectedServices = new ArrayList<>();
    /**
     * Entries from ROOM_ITEMS for the chosen room tiles, whether tapped by the user or forced by a
     * house type.
     */
    private List<String> selectedRoomItems = new ArrayList<>();

    /**
     * Toggle state of each room tile; its click listener reads this to choose between adding and
     * removing the tile's item and price.
     */
    private Boolean livingRoomSelected = false;
    private Boolean kitchenSelected = false;
    private Boolean diningRoomSelected = false;
    private Boolean balconySelected = false;
    private Boolean pantrySelected = false;
    private Boolean laundrySelected = false;

    private Boolean oneBedSelected = false;
    private Boolean twoBedsSelected = false;
    private Boolean threeBedsSelected = false;
    private Boolean fourBedsSelected = false;

    /**
     * Room tiles. Their background drawable shows whether they are selected, and the picker also
     * changes their visibility and enabled state.
     */
    private ImageView livingRoomImage;
    private ImageView kitchenImage;
    private ImageView diningRoomImage;
    private ImageView balconyImage;
    private ImageView pantryImage;
    private ImageView laundryImage;
    private ImageView oneBedImage;
    private ImageView twoBedsImage;
    private ImageView threeBedsImage;
    private ImageView fourBedsImage;

    private TextView instructionText;

    /**
     * Pickup date in "yyyy-MM-dd HH:mm:ss" form, set by the date picker. While it is null, the
     * finish button uses the current time instead.
     */
    private String scheduledDate = null;

    /**
     * Adds the per-kilometre charge to the price once the distance passes the free range.
     * A zero price is returned unchanged.
     */
    private double adjustPrice(double originalPrice, double distance, double rangeKm, double perKmKsh) {
        // Treats distance as metres, so 25000 becomes 25 km.
        double km = distance / 1000;
        // Below the free range, or for a zero price, nothing is added. With rangeKm 10, an
        // 8000-metre trip (8 km) keeps its original price.
        if (km < rangeKm || originalPrice == 0) {
            return originalPrice;
        }
        // Only the kilometres past the free range are charged. Example: price 10000, distance
        // 25000, rangeKm 10 and perKmKsh 100 give 10000 + (25 - 10) * 100 = 11500, which is then
        // rounded to a whole number.
        double adjustedPrice = originalPrice + (distance * 0.001 - rangeKm) * perKmKsh;
        return Math.round(adjustedPrice);
    }

    /**
     * Fills the three-column services grid with one selectable item per entry of SERVICE_SUBTITLES
     * and keeps selectedServices in step with what the user selects.
     */
    private void setupServicesGrid() {
        ArrayList<ItemSummary> items = new ArrayList<>();
        // EXTRA_SERVICE_ICONS must be at least as long as SERVICE_SUBTITLES, or this loop goes out of
        // bounds.
        for (int i = 0; i < SERVICE_SUBTITLES.length; i++) {
            ItemSummary summary = new ItemSummary();
            summary.subtitle = SERVICE_SUBTITLES[i];
            summary.icon = EXTRA_SERVICE_ICONS[i];
            // Titles are built from the index ("ot0", "ot1" and so on). When an item is picked,
            // its subtitle is recorded, not its title.
            summary.title = "ot" + i;
            items.add(summary);
        }

        servicesRecycler.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false);
        servicesRecycler.setLayoutManager(layoutManager);
        serviceAdapter = new AmenitiesAdapter(activity, items);
        servicesRecycler.setAdapter(serviceAdapter);
        serviceAdapter.setExpanded(true);
        serviceAdapter.setSelectable(true);
        serviceAdapter.setListener(new AmenitiesAdapter.AmenityListener() {
            @Override
            public void onItemSelected(ItemSummary item, int position) {
                // Each selection appends the subtitle and each deselection removes one matching
                // entry. The list therefore holds one entry per selected item as long as the
                // adapter reports selections and deselections in pairs.
                selectedServices.add(item.subtitle);
            }

            @Override
            public void onItemDeselected(ItemSummary item, int position) {
                selectedServices.remove(item.subtitle);
            }
        });
    }

   /**
    * Looks up every view the listeners use and sets up the toolbar. It must run right after
    * setContentView and before any setup method, since those methods dereference the fields it
    * fills.
    */
   private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        // The toolbar is installed as the action bar first; otherwise getSupportActionBar may
        // return null and setDisplayHomeAsUpEnabled below would fail.
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        finishButton = findViewById(R.id.finish_product_details);

        servicesRecycler = findViewById(R.id.mv_other_services);
        actionBar.setDisplayHomeAsUpEnabled(true);
        houseTypeText = findViewById(R.id.mv_select_house_type);
        pickupDateText = findViewById(R.id.pd_pickup_date);
        packageTitleText = findViewById(R.id.pd_package_title);
        packagePriceText = findViewById(R.id.pd_package_price);
        packageInfoText = findViewById(R.id.pd_package_info);
        roomsParent = findViewById(R.id.mv_rooms_parent);
        recipientMeBox = findViewById(R.id.pd_recipient_me_box);
        recipientMeSwitch = findViewById(R.id.pd_recipient_me_switch);
        recipientMeText = findViewById(R.id.pd_recipient_me);
        recipientSomeoneView = findViewById(R.id.pd_recipient_someone);
        instructionText = findViewById(R.id.mv_instruction);
        roomsEditText = findViewById(R.id.mv_num_of_rooms);
        recipientNameText = findViewById(R.id.pd_recipient_name);
        recipientPhoneText = findViewById(R.id.pd_recipient_phone);

        // Room item pics
       livingRoomImage = findViewById(R.id.livingRoomImageView);
       kitchenImage = findViewById(R.id.kitchenImageView);
       diningRoomImage = findViewById(R.id.diningRoomImageView);
       balconyImage = findViewById(R.id.balconyImageView);
       pantryImage = findViewById(R.id.pantryImageView);
       laundryImage = findViewById(R.id.laundryImageView);
       oneBedImage = findViewById(R.id.oneBedImageView);
       twoBedsImage = findViewById(R.id.twoBedsImageView);
       threeBedsImage = findViewById(R.id.threeBedsImageView);
       fourBedsImage = findViewById(R.id.fourBedsImageView);

       // PCPs
        paddingCheckBox = findViewById(R.id.paddingCheckBox);
        craftingCheckBox = findViewById(R.id.craftingCheckBox);
        packagingCheckBox = findViewById(R.id.packagingCheckBox);

       // Bedrooms
       TextView bedroom1Text = findViewById(R.id.textViewBedroom1); // Label of the first bedroom
       bedroom2Text = findViewById(R.id.textViewBedroom2);
       bedroom3Text = findViewById(R.id.textViewBedroom3);
       bedroom4Text = findViewById(R.id.textViewBedroom4);

        // The rooms section starts hidden. The house-type picker shows it for positions 2 and
        // above and hides it again for 0 and 1.
        roomsParent.setVisibility(View.GONE);
    }

    /**
     * When checked, each packing checkbox adds 2000 to the price and records its label. When
     * unchecked, it removes the label and subtracts 2000 only while the price is above the package
     * price.
     */
    private void setupCheckboxListeners() {
        paddingCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                totalPrice += 2000;
                selectedOptions.add(buttonView.getText().toString());
            } else {
                selectedOptions.remove(buttonView.getText().toString());
                // The strict test keeps unchecking from taking the price below
                // orderResponse.packagePrice by this path. With a package price of 9000 and a
                // total of 9000, unchecking leaves 9000 rather than 7000.
                if(totalPrice > orderResponse.packagePrice) {
                    totalPrice -= 2000;
                }
            }
                // The label is redrawn on both branches, so it matches totalPrice after every
                // toggle.
                packagePriceText.setText(PackageDetailsActivity.formatPrice(totalPrice));
        });
        // Same add-2000 and guarded subtract-2000 rule as the padding box.
        craftingCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                totalPrice += 2000;
                selectedOptions.add(buttonView.getText().toString());
            } else {
                selectedOptions.remove(buttonView.getText().toString());
                if(totalPrice > orderResponse.packagePrice) {
                    totalPrice -= 2000;
                }
            }

            packagePriceText.setText(PackageDetailsActivity.formatPrice(totalPrice));
        });
        // Same rule again for packaging. All three boxes carry one fee, so the house-type picker
        // recomputes their share as 2000 per checked box.
        packagingCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                totalPrice += 2000;
                selectedOptions.add(buttonView.getText().toString());
            } else {
                selectedOptions.remove(buttonView.getText().toString());
                if(totalPrice > orderResponse.packagePrice) {
                    totalPrice -= 2000;
                }
            }

            packagePriceText.setText(PackageDetailsActivity.formatPrice(totalPrice));
        });
    }

    /**
     * Gives each of the ten room tiles a toggle. The first tap marks the tile, records
     * ROOM_ITEMS[i] and adds ROOM_ITEM_PRICES[i]; the next tap clears the mark and the item and
     * subtracts the price. Indexes run 0 to 9 in this order: living room, kitchen, dining room,
     * balcony, pantry, laundry, then one to four beds.
     */
    private void setupRoomListeners() {
        // Living room image clicked
        livingRoomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag decides the branch, not the tile's background, so the flag and the
                // background must always be changed together.
                if (!livingRoomSelected) {
                    livingRoomImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                    livingRoomSelected = true;
                    selectedRoomItems.add(ROOM_ITEMS[0]);
                    totalPrice += ROOM_ITEM_PRICES[0];
                } else {
                    livingRoomImage.setBackgroundResource(R.drawable.square_outline_background);
                    livingRoomSelected = false;
                    // The subtraction is skipped only when the price is already below the package
                    // price. Unlike the checkboxes, this test is inclusive: with a package price
                    // of 9000, a total of 9000 and an item price of 1500, the total becomes 7500.
                    if(totalPrice >= orderResponse.packagePrice)
                    totalPrice -= ROOM_ITEM_PRICES[0];
                    selectedRoomItems.remove(ROOM_ITEMS[0]);
                }
                packagePriceText.setText(PackageDetailsActivity.formatPrice(totalPrice));
            }
        });

        // Kitchen tile, index 1. Once a house type at position 2 or above disables it, this
        // listener stops firing, because a disabled view does not perform clicks.
        kitchenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!kitchenSelected) {
                    kitchenImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                    kitchenSelected = true;
                    selectedRoomItems.add(ROOM_ITEMS[1]);
                    totalPrice += ROOM_ITEM_PRICES[1];
                } else {
                    kitchenImage.setBackgroundResource(R.drawable.square_outline_background);
                    kitchenSelected = false;
                    if(totalPrice >= orderResponse.packagePrice)
                    totalPrice -= ROOM_ITEM_PRICES[1];
                    selectedRoomItems.remove(ROOM_ITEMS[1]);
                }
                packagePriceText.setText(PackageDetailsActivity.formatPrice(totalPrice));
            }
        });

        // Dining room tile, index 2. The picker never disables this tile, or the balcony, pantry
        // and laundry tiles, so they stay toggleable for every house type.
        diningRoomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!diningRoomSelected) {
                    diningRoomImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                    diningRoomSelected = true;
                    selectedRoomItems.add(ROOM_ITEMS[2]);
                    totalPrice += ROOM_ITEM_PRICES[2];

                } else {
                    diningRoomImage.setBackgroundResource(R.drawable.square_outline_background);
                    diningRoomSelected = false;
                    if(totalPrice >= orderResponse.packagePrice)
                    totalPrice -= ROOM_ITEM_PRICES[2];
                    selectedRoomItems.remove(ROOM_ITEMS[2]);

                }
                packagePriceText.setText(PackageDetailsActivity.formatPrice(totalPrice));
            }
        });

        balconyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!balconySelected) {
                    balconyImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                    balconySelected = true;
                    selectedRoomItems.add(ROOM_ITEMS[3]);
                    totalPrice += ROOM_ITEM_PRICES[3];
                } else {
                    balconyImage.setBackgroundResource(R.drawable.square_outline_background);
                    balconySelected = false;

                    if(totalPrice >= orderResponse.packagePrice)
                    totalPrice -= ROOM_ITEM_PRICES[3];
                    selectedRoomItems.remove(ROOM_ITEMS[3]);

                }
                packagePriceText.setText(PackageDetailsActivity.formatPrice(totalPrice));
            }
        });

        pantryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pantrySelected) {
                    pantryImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                    pantrySelected = true;
                    selectedRoomItems.add(ROOM_ITEMS[4]);
                    totalPrice += ROOM_ITEM_PRICES[4];
                } else {
                    pantryImage.setBackgroundResource(R.drawable.square_outline_background);
                    pantrySelected = false;
                    if(totalPrice >= orderResponse.packagePrice)
                    totalPrice -= ROOM_ITEM_PRICES[4];
                    selectedRoomItems.remove(ROOM_ITEMS[4]);

                }
                packagePriceText.setText(PackageDetailsActivity.formatPrice(totalPrice));
            }
        });

        laundryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!laundrySelected) {
                    laundryImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                    laundrySelected = true;
                    selectedRoomItems.add(ROOM_ITEMS[5]);
                    totalPrice += ROOM_ITEM_PRICES[5];

                } else {
                    laundryImage.setBackgroundResource(R.drawable.square_outline_background);
                    laundrySelected = false;
                    if(totalPrice >= orderResponse.packagePrice)
                    totalPrice -= ROOM_ITEM_PRICES[5];
                    selectedRoomItems.remove(ROOM_ITEMS[5]);

                }
                packagePriceText.setText(PackageDetailsActivity.formatPrice(totalPrice));
            }
        });

        // One-bed tile, index 6; the picker selects and disables it for positions 2 to 5.
        oneBedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!oneBedSelected) {
                    oneBedImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                    oneBedSelected = true;
                    selectedRoomItems.add(ROOM_ITEMS[6]);
                    totalPrice += ROOM_ITEM_PRICES[6];

                } else {
                    oneBedImage.setBackgroundResource(R.drawable.square_outline_background);
                    oneBedSelected = false;
                    if(totalPrice >= orderResponse.packagePrice)
                    totalPrice -= ROOM_ITEM_PRICES[6];
                    selectedRoomItems.remove(ROOM_ITEMS[6]);

                }
                packagePriceText.setText(PackageDetailsActivity.formatPrice(totalPrice));
            }
        });

        // Two-beds tile, index 7; it is hidden for position 2 and forced on for positions 3 to 5.
        twoBedsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!twoBedsSelected) {
                    twoBedsImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                    twoBedsSelected = true;
                    selectedRoomItems.add(ROOM_ITEMS[7]);
                    totalPrice += ROOM_ITEM_PRICES[7];

                } else {
                    twoBedsImage.setBackgroundResource(R.drawable.square_outline_background);
                    twoBedsSelected = false;
                    if(totalPrice >= orderResponse.packagePrice)
                    totalPrice -= ROOM_ITEM_PRICES[7];
                    selectedRoomItems.remove(ROOM_ITEMS[7]);
                }
                packagePriceText.setText(PackageDetailsActivity.formatPrice(totalPrice));
            }
        });

        // Three-beds tile, index 8; it is hidden for positions 2 and 3 and forced on for 4 and 5.
        threeBedsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!threeBedsSelected) {
                    threeBedsImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                    threeBedsSelected = true;
                    selectedRoomItems.add(ROOM_ITEMS[8]);
                    totalPrice += ROOM_ITEM_PRICES[8];

                } else {
                    threeBedsImage.setBackgroundResource(R.drawable.square_outline_background);
                    threeBedsSelected = false;
                    if(totalPrice >= orderResponse.packagePrice)
                    totalPrice -= ROOM_ITEM_PRICES[8];
                    selectedRoomItems.remove(ROOM_ITEMS[8]);

                }
                packagePriceText.setText(PackageDetailsActivity.formatPrice(totalPrice));
            }
        });

        // Four-beds tile, index 9; it is hidden for positions 2 to 4 and forced on only for 5.
        fourBedsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fourBedsSelected) {
                    fourBedsImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                    fourBedsSelected = true;
                    selectedRoomItems.add(ROOM_ITEMS[9]);
                    totalPrice += ROOM_ITEM_PRICES[9];

                } else {
                    fourBedsImage.setBackgroundResource(R.drawable.square_outline_background);
                    fourBedsSelected = false;
                    if(totalPrice >= orderResponse.packagePrice)
                    totalPrice -= ROOM_ITEM_PRICES[9];
                    selectedRoomItems.remove(ROOM_ITEMS[9]);

                }
                packagePriceText.setText(PackageDetailsActivity.formatPrice(totalPrice));
            }
        });
    }

    /**
     * Opens the house-type dialog listing HOUSE_TYPES. The chosen position sets the type code,
     * recomputes totalPrice from a distance-adjusted base price, and decides which room tiles
     * show, which are preselected and locked, and whether the rooms section appears.
     */
    private void showHouseTypePicker() {
        HouseTypePicker picker = new HouseTypePicker(activity);
        ArrayList<String> titles = new ArrayList<>();
        Collections.addAll(titles, HOUSE_TYPES);
        picker.setListener((type, position) -> {
            // The label and code are updated before any early return. A locked re-pick of position
            // 0 or 1 therefore still changes the text and code, but not the price.
            houseTypeText.setText("" + type);
            houseTypeCode = HOUSE_TYPE_CODES[position];
            if(position == 0) {
                // Returning here also skips the price redraw and the lock and visibility update at
                // the end of the listener.
                if (houseTypeLocked) return;
                // Positions 0 and 1 are priced alike: the distance-adjusted BASE_PRICES[0], plus a
                // flat 2000, plus 2000 per checked packing box. An adjusted base of 8000 with two
                // boxes checked gives 8000 + 2000 + 4000 = 14000. Room tiles are not counted,
                // since these types hide the rooms section.
                double priceBedsitting = adjustPrice(BASE_PRICES[0],
                        orderResponse.distance,
                        FREE_DISTANCE_KM[0],
                        EXTRA_KM_RATE[0]);

                totalPrice = priceBedsitting + 2000;

                if(paddingCheckBox.isChecked()) totalPrice += 2000;
                if(craftingCheckBox.isChecked()) totalPrice += 2000;
                if(packagingCheckBox.isChecked()) totalPrice += 2000;

            } else if (position == 1) {
                if (houseTypeLocked) return;
                double priceBedsitting = adjustPrice(BASE_PRICES[0],
                        orderResponse.distance,
                        FREE_DISTANCE_KM[0],
                        EXTRA_KM_RATE[0]);

                totalPrice = priceBedsitting + 2000;

                if(paddingCheckBox.isChecked()) totalPrice += 2000;
                if(craftingCheckBox.isChecked()) totalPrice += 2000;
                if(packagingCheckBox.isChecked()) totalPrice += 2000;
            } else {
                // For any other position, the price first falls back to the package price. Coming
                // from a locked type with a higher total, it drops a further 2000, the flat fee
                // that positions 0 and 1 add. Example: package price 9000, locked, total 14000
                // gives 7000.
                double res = totalPrice;
                if(res > orderResponse.packagePrice && houseTypeLocked) {
                    res = orderResponse.packagePrice;
                    res -= 2000;
                } else {
                    res = orderResponse.packagePrice;
                }

                // Positions 2 to 5 reassign totalPrice below, so this value stands as the final
                // price only for a position above 5.
                totalPrice = res;
                // Every room is picked afresh for the new type, so no tile stays marked
                livingRoomSelected = kitchenSelected = diningRoomSelected = balconySelected = false;
                pantrySelected = laundrySelected = oneBedSelected = twoBedsSelected = false;
                threeBedsSelected = fourBedsSelected = false;
                // Only the four tiles that the later blocks never touch are cleared here. The
                // living room, kitchen and bed tiles are cleared and set inside each position
                // block.
                diningRoomImage.setBackgroundResource(R.drawable.square_outline_background);
                balconyImage.setBackgroundResource(R.drawable.square_outline_background);
                pantryImage.setBackgroundResource(R.drawable.square_outline_background);
                laundryImage.setBackgroundResource(R.drawable.square_outline_background);
            }

            // Position 2 restarts from the adjusted BASE_PRICES[1], shows only the one-bed tile,
            // and forces the living room, kitchen and one-bed items in, adding their prices.
            if (position == 2) {
                double priceStudio = adjustPrice(BASE_PRICES[1],
                        orderResponse.distance,
                        FREE_DISTANCE_KM[0],
                        EXTRA_KM_RATE[0]);
                totalPrice = priceStudio;

                // Clearing first keeps items from an earlier pick out of the list before this
                // type's fixed items are added.
                selectedRoomItems.clear();

                // Every tile these blocks can force is unmarked first, and all bed tiles are made
                // visible again before the type hides its unused ones. Nothing from the previous
                // pick survives, and the GONE calls alone decide what stays hidden.
                livingRoomImage.setBackgroundResource(R.drawable.square_outline_background);
                kitchenImage.setBackgroundResource(R.drawable.square_outline_background);
                oneBedImage.setBackgroundResource(R.drawable.square_outline_background);
                twoBedsImage.setBackgroundResource(R.drawable.square_outline_background);
                threeBedsImage.setBackgroundResource(R.drawable.square_outline_background);
                fourBedsImage.setBackgroundResource(R.drawable.square_outline_background);

                // Force the visibility of the hidden textviews and ImageViews
                bedroom2Text.setVisibility(View.VISIBLE);
                bedroom3Text.setVisibility(View.VISIBLE);
                bedroom4Text.setVisibility(View.VISIBLE);
                twoBedsImage.setVisibility(View.VISIBLE);
                threeBedsImage.setVisibility(View.VISIBLE);
                fourBedsImage.setVisibility(View.VISIBLE);

                // Hide the items that don't apply to this house type
                twoBedsImage.setVisibility(View.GONE);
                threeBedsImage.setVisibility(View.GONE);
                fourBedsImage.setVisibility(View.GONE);

                bedroom2Text.setVisibility(View.GONE);
                bedroom3Text.setVisibility(View.GONE);
                bedroom4Text.setVisibility(View.GONE);

                // Force select and lock items relevant to the house type

                livingRoomImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                // Disabling the tile stops its click listener, so a forced item cannot be removed
                // by a tap.
                livingRoomImage.setEnabled(false);
                selectedRoomItems.add(ROOM_ITEMS[0]);
                totalPrice += ROOM_ITEM_PRICES[0];

                kitchenImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                kitchenImage.setEnabled(false);
                selectedRoomItems.add(ROOM_ITEMS[1]);
                totalPrice += ROOM_ITEM_PRICES[1];

                oneBedImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                oneBedImage.setEnabled(false);
                selectedRoomItems.add(ROOM_ITEMS[6]);
                totalPrice += ROOM_ITEM_PRICES[6];

                // If PCPs (Padding, crafting or packaging) are already active
               if(paddingCheckBox.isChecked()) totalPrice += 2000;
               if(craftingCheckBox.isChecked()) totalPrice += 2000;
               if(packagingCheckBox.isChecked()) totalPrice += 2000;
            }

            // Position 3 starts from the adjusted BASE_PRICES[2], hides the three- and four-bed
            // tiles, and forces the living room, kitchen, one-bed and two-bed items.
            if (position == 3) {
                double pricebedsitting = adjustPrice(BASE_PRICES[2],
                        orderResponse.distance,
                        FREE_DISTANCE_KM[0],
                        EXTRA_KM_RATE[0]);
                totalPrice = pricebedsitting;

                selectedRoomItems.clear();

                livingRoomImage.setBackgroundResource(R.drawable.square_outline_background);
                kitchenImage.setBackgroundResource(R.drawable.square_outline_background);
                oneBedImage.setBackgroundResource(R.drawable.square_outline_background);
                twoBedsImage.setBackgroundResource(R.drawable.square_outline_background);
                threeBedsImage.setBackgroundResource(R.drawable.square_outline_background);
                fourBedsImage.setBackgroundResource(R.drawable.square_outline_background);

                // Force the visibility of the hidden textviews and ImageViews
                bedroom2Text.setVisibility(View.VISIBLE);
                bedroom3Text.setVisibility(View.VISIBLE);
                bedroom4Text.setVisibility(View.VISIBLE);
                twoBedsImage.setVisibility(View.VISIBLE);
                threeBedsImage.setVisibility(View.VISIBLE);
                fourBedsImage.setVisibility(View.VISIBLE);

                // Hide the items that don't apply to this house type
                threeBedsImage.setVisibility(View.GONE);
                fourBedsImage.setVisibility(View.GONE);

                bedroom3Text.setVisibility(View.GONE);
                bedroom4Text.setVisibility(View.GONE);

                // Force select and lock items relevant to the house type
                livingRoomImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                livingRoomImage.setEnabled(false);
                selectedRoomItems.add(ROOM_ITEMS[0]);
                totalPrice += ROOM_ITEM_PRICES[0];

                kitchenImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                kitchenImage.setEnabled(false);
                selectedRoomItems.add(ROOM_ITEMS[1]);
                totalPrice += ROOM_ITEM_PRICES[1];

                oneBedImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                oneBedImage.setEnabled(false);
                selectedRoomItems.add(ROOM_ITEMS[6]);
                totalPrice += ROOM_ITEM_PRICES[6];

                twoBedsImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                twoBedsImage.setEnabled(false);
                selectedRoomItems.add(ROOM_ITEMS[7]);
                totalPrice += ROOM_ITEM_PRICES[7];

                // If PCPs (Padding, crafting or packaging) are already active
                if(paddingCheckBox.isChecked()) totalPrice += 2000;
                if(craftingCheckBox.isChecked()) totalPrice += 2000;
                if(packagingCheckBox.isChecked()) totalPrice += 2000;
            }


            // Position 4 uses the same base as position 3 and also forces the three-beds item,
            // hiding only the four-bed tile. With an adjusted base of 12000, item prices of 1000
            // each and no boxes checked, the total is 12000 + 5 * 1000 = 17000.
            if (position == 4) {
                double pricebedsitting = adjustPrice(BASE_PRICES[2],
                        orderResponse.distance,
                        FREE_DISTANCE_KM[0],
                        EXTRA_KM_RATE[0]);
                totalPrice = pricebedsitting;

                selectedRoomItems.clear();

                livingRoomImage.setBackgroundResource(R.drawable.square_outline_background);
                kitchenImage.setBackgroundResource(R.drawable.square_outline_background);
                oneBedImage.setBackgroundResource(R.drawable.square_outline_background);
                twoBedsImage.setBackgroundResource(R.drawable.square_outline_background);
                threeBedsImage.setBackgroundResource(R.drawable.square_outline_background);
                fourBedsImage.setBackgroundResource(R.drawable.square_outline_background);

                // Force the visibility of the hidden textviews and ImageViews
                bedroom2Text.setVisibility(View.VISIBLE);
                bedroom3Text.setVisibility(View.VISIBLE);
                bedroom4Text.setVisibility(View.VISIBLE);
                twoBedsImage.setVisibility(View.VISIBLE);
                threeBedsImage.setVisibility(View.VISIBLE);
                fourBedsImage.setVisibility(View.VISIBLE);

                // Hide the items that don't apply to this house type
                fourBedsImage.setVisibility(View.GONE);
                bedroom4Text.setVisibility(View.GONE);

                // Force select and lock items relevant to the house type
                livingRoomImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                livingRoomImage.setEnabled(false);
                selectedRoomItems.add(ROOM_ITEMS[0]);
                totalPrice += ROOM_ITEM_PRICES[0];

                kitchenImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                kitchenImage.setEnabled(false);
                selectedRoomItems.add(ROOM_ITEMS[1]);
                totalPrice += ROOM_ITEM_PRICES[1];

                oneBedImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                oneBedImage.setEnabled(false);
                selectedRoomItems.add(ROOM_ITEMS[6]);
                totalPrice += ROOM_ITEM_PRICES[6];

                twoBedsImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                twoBedsImage.setEnabled(false);
                selectedRoomItems.add(ROOM_ITEMS[7]);
                totalPrice += ROOM_ITEM_PRICES[7];

                threeBedsImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                threeBedsImage.setEnabled(false);
                selectedRoomItems.add(ROOM_ITEMS[8]);
                totalPrice += ROOM_ITEM_PRICES[8];

                // If PCPs (Padding, crafting or packaging) are already active
                if(paddingCheckBox.isChecked()) totalPrice += 2000;
                if(craftingCheckBox.isChecked()) totalPrice += 2000;
                if(packagingCheckBox.isChecked()) totalPrice += 2000;
            }

            // Position 5 shows every bed tile and forces all six of the living room, kitchen and
            // four bed items. Positions 2 to 5 all take their distance range and rate from index 0
            // of FREE_DISTANCE_KM and EXTRA_KM_RATE.
            if (position == 5) {
                double pricebedsitting = adjustPrice(BASE_PRICES[2],
                        orderResponse.distance,
                        FREE_DISTANCE_KM[0],
                        EXTRA_KM_RATE[0]);
                totalPrice = pricebedsitting;

                selectedRoomItems.clear();

                livingRoomImage.setBackgroundResource(R.drawable.square_outline_background);
                kitchenImage.setBackgroundResource(R.drawable.square_outline_background);
                oneBedImage.setBackgroundResource(R.drawable.square_outline_background);
                twoBedsImage.setBackgroundResource(R.drawable.square_outline_background);
                threeBedsImage.setBackgroundResource(R.drawable.square_outline_background);
                fourBedsImage.setBackgroundResource(R.drawable.square_outline_background);

                // Force the visibility of the hidden textviews and ImageViews
                bedroom2Text.setVisibility(View.VISIBLE);
                bedroom3Text.setVisibility(View.VISIBLE);
                bedroom4Text.setVisibility(View.VISIBLE);
                twoBedsImage.setVisibility(View.VISIBLE);
                threeBedsImage.setVisibility(View.VISIBLE);
                fourBedsImage.setVisibility(View.VISIBLE);

                // Force select and lock items relevant to the house type
                livingRoomImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                livingRoomImage.setEnabled(false);
                selectedRoomItems.add(ROOM_ITEMS[0]);
                totalPrice += ROOM_ITEM_PRICES[0];

                kitchenImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                kitchenImage.setEnabled(false);
                selectedRoomItems.add(ROOM_ITEMS[1]);
                totalPrice += ROOM_ITEM_PRICES[1];

                oneBedImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                oneBedImage.setEnabled(false);
                selectedRoomItems.add(ROOM_ITEMS[6]);
                totalPrice += ROOM_ITEM_PRICES[6];

                twoBedsImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                twoBedsImage.setEnabled(false);
                selectedRoomItems.add(ROOM_ITEMS[7]);
                totalPrice += ROOM_ITEM_PRICES[7];

                threeBedsImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                threeBedsImage.setEnabled(false);
                selectedRoomItems.add(ROOM_ITEMS[8]);
                totalPrice += ROOM_ITEM_PRICES[8];

                fourBedsImage.setBackgroundResource(R.drawable.square_outline_background_selected);
                fourBedsImage.setEnabled(false);
                selectedRoomItems.add(ROOM_ITEMS[9]);
                totalPrice += ROOM_ITEM_PRICES[9];

                // If PCPs (Padding, crafting or packaging) are already active
                if(paddingCheckBox.isChecked()) totalPrice += 2000;
                if(craftingCheckBox.isChecked()) totalPrice += 2000;
                if(packagingCheckBox.isChecked()) totalPrice += 2000;
            }

            // Reached for every pick except a locked re-pick of position 0 or 1.
            packagePriceText.setText(PackageDetailsActivity.formatPrice(totalPrice));
            // The first two house types lock the choice and hide the rooms section; the others show it
            boolean firstTypes = position == 0 || position == 1;
            // The lock is written after pricing, so the early returns above see the state left by
            // the previous pick.
            houseTypeLocked = firstTypes;
            roomsParent.setVisibility(firstTypes ? View.GONE : View.VISIBLE);
        });
        // The list holds HOUSE_TYPES in order, so the position handed to the listener indexes both
        // HOUSE_TYPES and HOUSE_TYPE_CODES.
        picker.show(activity.getString(R.string.select_house_type), titles);
    }

    /**
     * All five validators share one shape: read the field, set or clear its inline error, show an
     * error dialog on failure, and return the result so the finish button can stop at the first
     * failure.
     */
    private boolean validatePickupDate() {
      String res = pickupDateText.getText().toString();
      // In this screen the field is written only by the date picker, so any text means a date was
      // chosen.
      boolean state = !TextUtils.isEmpty(res);
      pickupDateText.setError(state ? null : getString(R.string.enter_pickup_date));
      if(!state) new DialogHelper(activity).showDialog(getString(R.string.error), getString(R.string.enter_pickup_date));
      return state;
    }

    private boolean validateRecipientName() {
        String res = recipientNameText.getText().toString();
        // Accepts 3 to 39 characters that also pass PackageDetailsActivity.isTextOnly. A
        // 2-character name fails on length, and so does a 40-character one.
        boolean state = !TextUtils.isEmpty(res) && PackageDetailsActivity.isTextOnly(res)
                && res.length() > 2 && res.length() < 40;
        recipientNameText.setError(state ? null : getString(R.string.enter_name_person_to_contact));
        if(!state) new DialogHelper(activity).showDialog(getString(R.string.error),
                getString(R.string.enter_name_person_to_contact));
        return state;
    }

    private boolean validatePhone() {
        String res = recipientPhoneText.getText().toString();
        // Only the length is checked, 10 to 14 characters. A 10-character entry passes; a
        // 9-character entry fails.
        boolean state = !TextUtils.isEmpty(res) && res.length() > 9 && res.length() < 15;
        recipientPhoneText.setError(state ? null : getString(R.string.enter_valid_phone_number));
        if(!state) new DialogHelper(activity).showDialog(getString(R.string.error),
                getString(R.string.enter_phone_number_of_person_to_contact));
        return state;
    }

    private boolean validateRooms() {
        String res = roomsEditText.getText().toString();
        // Requires a non-empty run of digits, which is what lets the finish button parse it with
        // Integer.valueOf. "3" passes; "3 rooms" fails.
        boolean state = !TextUtils.isEmpty(res) && TextUtils.isDigitsOnly(res);
        roomsEditText.setError(state ? null : getString(R.string.enter_number_of_rooms));
        if(!state) new DialogHelper(activity).showDialog(getString(R.string.error),
                getString(R.string.enter_number_of_rooms));
        return state;
    }

    private boolean validateHouseType() {
        String res = houseTypeText.getText().toString();
        // Passes as soon as the label holds any text, which the picker listener sets on each pick.
        boolean state = !TextUtils.isEmpty(res);
        houseTypeText.setError(state ? null : getString(R.string.select_type_of_house));
        if(!state) new DialogHelper(activity).showDialog(getString(R.string.error),
                getString(R.string.select_type_of_house));
        return state;
    }

    /**
     * Public with a single View parameter, the shape an XML onClick attribute needs. Request code
     * 34 is the one onActivityResult checks.
     */
    public void attachContactOfPersonToContact(View view) {
        Intent attachContact = new Intent(Intent.ACTION_PICK);
        attachContact.setType(ContactsContract.Contacts.CONTENT_TYPE);
        // When no app can handle the pick intent, nothing is launched and the fields stay as they
        // are.
        if(attachContact.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(attachContact, 34);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 34 that the user confirmed are handled; a cancelled pick
        // changes nothing.
        if (requestCode == 34 && resultCode == RESULT_OK) {
            Uri contact = data.getData();
            String phone = null;
            String name;
            // The picked contact row gives its id and the HAS_PHONE_NUMBER flag. The number itself
            // lives in the phone data table, which is queried by that id.
            Cursor cursor = (contact != null) ? getContentResolver()
                    .query(contact, null, null, null, null) : null;
            if(cursor != null && cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // Name and phone are filled only when the contact has a number; otherwise both
                // fields keep their earlier text. With several numbers, moveToFirst takes the
                // first row returned.
                if(hasPhone.equalsIgnoreCase("1")) {
                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    if(phones != null && phones.moveToFirst()) {
                        phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    if(phones != null) phones.close();
                    name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    recipientNameText.setText(name);
                    recipientPhoneText.setText(phone);
                }
            }
            // Closed here as well when moveToFirst found no row, so the cursor is released on
            // every path where it was opened.
            if(cursor != null) cursor.close();
        }
    }

    /**
     * Order matters here: setContentView, then bindViews, then loading the order and price, then
     * the setup methods and listeners, because each step uses fields the previous one filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_moves_detail);

        // Bind views to the xml views
        bindViews();

        // The launching intent wins whenever it carries the details action. Because an activity
        // keeps its intent across recreation, the saved bundle is read only when the activity was
        // started some other way.
        if (getIntent() != null && getIntent().getAction() != null &&
                getIntent().getAction().equals("moves.action_details")) {
            moveType = getIntent().getParcelableExtra("moves.intent_move_type");
            destinationPlace = getIntent().getStringExtra("moves.intent_destination_place");
            pickupPlace = getIntent().getStringExtra("moves.intent_pickup_place");
            orderResponse = getIntent().getParcelableExtra("moves.intent_order_res");
        } else if (savedInstanceState != null) {
            if (savedInstanceState.getParcelable("moves.move_type") != null) {
                moveType = savedInstanceState.getParcelable("moves.move_type");
            }
            if (savedInstanceState.getString("moves.destination") != null) {
                destinationPlace = savedInstanceState.getString("moves.destination");
            }
            if (savedInstanceState.getString("moves.pickup") != null) {
                pickupPlace = savedInstanceState.getString("moves.pickup");
            }
            orderResponse = savedInstanceState.getParcelable("moves.order_res");
        }

        // Stored user details; either value may be null. A null phone number leaves the recipient
        // switch off.
        SharedPreferences pref = getSharedPreferences("com.tornedex.volantparcel.user_details", MODE_PRIVATE);
        final String phoneNumber = pref.getString("PHONE_NUMBER", null);
        final String userName = pref.getString("USER_NAME", null);

        // The distance charge is folded into packagePrice itself, so later comparisons against
        // packagePrice, and the picker's fallback price, use the adjusted figure. If the order or
        // either place is missing, the header and price label are left unset.
        if(orderResponse != null && destinationPlace != null  && pickupPlace != null) {
            orderResponse.packagePrice = adjustPrice(orderResponse.packagePrice,
                    orderResponse.distance,
                    FREE_DISTANCE_KM[0],
                    EXTRA_KM_RATE[0]);
            totalPrice = orderResponse.packagePrice;
            packageTitleText.setText(moveType.title);
            packagePriceText.setText(PackageDetailsActivity.formatPrice(totalPrice));
            packageInfoText.setText(String.format("From %s to %s", pickupPlace, destinationPlace));
        }

        // Listeners are installed after the price is set, so their guards compare against the
        // adjusted package price.
        setupServicesGrid();
        setupCheckboxListeners();
        setupRoomListeners();

        // Tapping anywhere in the box flips the switch, which fires the switch listener below.
        recipientMeBox.setOnClickListener(v -> recipientMeSwitch.setChecked(!recipientMeSwitch.isChecked()));

        // The first state and its text and visibility are set by hand, because the listener is
        // attached only afterwards and does not fire for this setChecked.
        recipientMeSwitch.setChecked(phoneNumber != null);
        recipientSomeoneView.setVisibility(recipientMeSwitch.isChecked() ? View.GONE : View.VISIBLE);
        recipientMeText.setText(getString(recipientMeSwitch.isChecked() ?
                R.string.am_the_moves_recipient :
                R.string.am_not_the_moves_recipient));

        recipientMeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            recipientSomeoneView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            recipientMeText.setText(getString(isChecked ?
                    R.string.am_the_moves_recipient :
                    R.string.am_not_the_moves_recipient));
        });

        houseTypeText.setOnClickListener(v -> showHouseTypePicker());

       pickupDateText.setOnClickListener(v -> {
           Calendar now = Calendar.getInstance();
           int hour = now.get(Calendar.HOUR_OF_DAY);
           int minute = now.get(Calendar.MINUTE);
           // The dialog opens on today's date. The chosen day keeps the current time of day, since
           // Calendar.set(year, month, day) leaves the hour, minute and second as they were.
           DatePickerDialog picker = new DatePickerDialog(this,
                   (view, year, month, dayOfMonth) -> {
                       Calendar calendar = Calendar.getInstance();
                       // DatePickerDialog reports the month zero-based, matching Calendar's own
                       // numbering, so it is passed through unchanged.
                       calendar.set(year, month, dayOfMonth);
                       DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                       DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                       // Two formats are used: the stored value carries a time for the order,
                       // while the label shows only day, month and year.
                       scheduledDate = sdf.format(calendar.getTime());
                       pickupDateText.setText(df.format(calendar.getTime()));
                   }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

           picker.show();
       });

       // Validation runs in a fixed order and stops at the first failure, so each tap shows at
       // most one error dialog. The order is recipient phone and name (only when the user is not
       // the recipient), then house type, room count, pickup date, and finally the two places.
       finishButton.setOnClickListener(v -> {
           if (!recipientMeSwitch.isChecked()) {
               // Short-circuiting means the name is checked only after the phone passes.
               if (!validatePhone() || !validateRecipientName()) {
                   return;
               }
           }
           if (!validateHouseType()) {
               return;
           }
           if (!validateRooms()) {
               return;
           }
           if (!validatePickupDate()) {
               return;
           }
           if(!validateRooms() || pickupPlace == null || destinationPlace == null) {
               return;
           }

           // From here on, the order is filled from the form, with the total taken as currently
           // displayed.
           orderResponse.total = totalPrice;
           orderResponse.instructions = TextUtils.isEmpty(instructionText.getText().toString()) ?
                   "n/a" : instructionText.getText().toString();

           orderResponse.senderName = userName;
           // Sender phone prefers the stored phone number, then the typed recipient phone, then
           // "n/a".
           orderResponse.senderPhone = phoneNumber != null ? phoneNumber :
                   TextUtils.isEmpty(recipientPhoneText.getText().toString()) ?
                           "n/a" : recipientPhoneText.getText().toString();

           orderResponse.userId = 1;
           // When the name field is empty, the recipient name falls back to the stored user name,
           // which may be null.
           orderResponse.recipientName = !TextUtils.isEmpty(recipientNameText.getText().toString()) ?
                   recipientNameText.getText().toString() : userName;

           orderResponse.recipientPhone = !TextUtils.isEmpty(recipientPhoneText.getText().toString()) ?
                   recipientPhoneText.getText().toString() : phoneNumber != null ? phoneNumber : "n/a";

           orderResponse.description = "n/a";
           // Without a chosen pickup date, the current moment in the same "yyyy-MM-dd HH:mm:ss"
           // pattern is used.
           orderResponse.createdAt = scheduledDate == null ?
                   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(System.currentTimeMillis()) : scheduledDate;

           RoomPreferences preferences = new RoomPreferences();
           preferences.houseTypeId = houseTypeCode;
           preferences.otherServices = selectedServices;
           // validateRooms has already required this field to hold only digits.
           preferences.roomsCount = Integer.valueOf(roomsEditText.getText().toString());
           preferences.pcp = selectedOptions;
           preferences.roomTypes = selectedRoomItems;

           // The room preferences travel inside the order, so the payment screen receives
           // everything in one parcelable extra.
           orderResponse.movesExtra = preferences;

                Intent orderPay = new Intent(activity, PaymentMethodActivity.class);
                // The payment screen is reached with this action and reads the order from the
                // "volant.payment.intent_user_data" extra.
                orderPay.setAction("volant.payment.action_payment");
                orderPay.putExtra("volant.payment.intent_user_data", orderResponse);
                startActivity(orderPay);
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves only non-null values, under the "moves." keys read by the saved-state branch of
        // onCreate; these differ from the keys used in the launching intent.
        if(pickupPlace != null) outState.putString("moves.pickup", pickupPlace);
        if(moveType != null) outState.putParcelable("moves.move_type", moveType);
        if(destinationPlace != null) outState.putString("moves.destination", destinationPlace);
        if(orderResponse != null) outState.putParcelable("moves.order_res", orderResponse);
        super.onSaveInstanceState(outState);
    }

}
