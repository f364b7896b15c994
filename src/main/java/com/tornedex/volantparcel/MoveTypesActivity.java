/*
 * Lets the user pick a pick-up and a destination through PlacesActivity and fetches the route
 * between them to get its distance. It then lists the move vehicles with their prices. Picking one
 * builds an Order from the places, the distance and that vehicle's price and type id, and opens
 * MovesDetailActivity with it. onActivityResult sets the place and distance fields and
 * onMoveTypeClick reads them later, so a click uses the route found most recently.
 */
package com.tornedex.volantparcel;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.model.Place;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import adapters.MoveTypeAdapter;
import app.dto.Order;
import app.dto.StopLocation;
import app.model.MoveType;
import app.pricing.DirectionsRequest;
import app.pricing.MoveConstants;
import app.pricing.OrderItemFactory;

/**
 * Starts a house move: the place search gives the pick-up and the destination, a directions
 * request the distance, and the chosen vehicle opens the move details with the order so far.
 */
public class MoveTypesActivity extends AppCompatActivity implements MoveTypeAdapter.OnMoveTypeClickListener {
    private Place pickUpPlace, destinationPlace;
    private int distance;
    private TextView routeText;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_types);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        routeText = findViewById(R.id.move_types_route);
        recyclerView = findViewById(R.id.move_types_recycler);
        routeText.setOnClickListener(v -> openPlacesSearch());
        // The search opens automatically only on first creation; after a recreation it does not
        // reopen, though tapping the route text still opens it.
        if (savedInstanceState == null) openPlacesSearch();
    }

    private void openPlacesSearch() {
        Intent placesSearch = new Intent(this, PlacesActivity.class);
        placesSearch.setAction("volant.p.action_places_search");
        // Request code 51 is the code that onActivityResult checks for.
        startActivityForResult(placesSearch, 51);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled searches, other request codes and results without the expected action are
        // ignored, and the previous places stay as they were.
        if (requestCode != 51 || resultCode != RESULT_OK || data == null
                || !"volant.search.action_places_search_results".equals(data.getAction())) {
            return;
        }
        pickUpPlace = data.getParcelableExtra("volant.p.intent_pick_places_search");
        destinationPlace = data.getParcelableExtra("volant.p.intent_destination_places_search");
        routeText.setText(String.format("From %s to %s", pickUpPlace.getName(), destinationPlace.getName()));
        String url = "https://maps.googleapis.com/maps/api/directions/json?origin=place_id:" + pickUpPlace.getId()
                + "&destination=place_id:" + destinationPlace.getId() + "&key=" + getString(R.string.google_directions_key);
        new DirectionsRequest(url, json -> {
            try {
                // Takes the first leg of the first route; the Directions API gives this value in
                // metres. A reply with no routes throws, the error is logged, and the vehicle list
                // is not shown.
                distance = new JSONObject(json).getJSONArray("routes").getJSONObject(0).getJSONArray("legs")
                        .getJSONObject(0).getJSONObject("distance").getInt("value");
                showMoveTypes();
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void showMoveTypes() {
        ArrayList<MoveType> moveTypes = new ArrayList<>();
        // MOVE_NAMES, MOVE_PRICES and MOVE_ICONS are read at the same index, so row i of the list
        // describes vehicle i.
        for (int i = 0; i < MoveConstants.MOVE_NAMES.length; i++) {
            MoveType moveType = new MoveType();
            moveType.title = MoveConstants.MOVE_NAMES[i];
            moveType.subtitle = PackageDetailsActivity.formatPrice(MoveConstants.MOVE_PRICES[i]);
            moveType.iconUrl = MoveConstants.MOVE_ICONS[i];
            moveTypes.add(moveType);
        }
        MoveTypeAdapter adapter = new MoveTypeAdapter(moveTypes);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onMoveTypeClick(MoveType item, int position) {
        Order order = new Order();
        order.categoryId = 3;
        order.device = "Android";
        order.distance = distance;
        // position is the row index from showMoveTypes, so it selects the price and type id of the
        // tapped vehicle.
        order.packagePrice = MoveConstants.MOVE_PRICES[position];
        order.truckTypeId = MoveConstants.MOVE_TYPE_IDS[position];
        order.stopsCount = 0;
        ArrayList<StopLocation> stops = new ArrayList<>();
        // The pick-up goes first in the stops list and the destination second.
        stops.add(OrderItemFactory.convert(pickUpPlace, 0, 0));
        stops.add(OrderItemFactory.convert(destinationPlace, 1, 0));
        order.stops = stops;

        Intent details = new Intent(this, MovesDetailActivity.class);
        details.setAction("moves.action_details");
        details.putExtra("moves.intent_move_type", item);
        details.putExtra("moves.intent_pickup_place", pickUpPlace.getName());
        details.putExtra("moves.intent_destination_place", destinationPlace.getName());
        details.putExtra("moves.intent_order_res", order);
        startActivity(details);
    }
}
