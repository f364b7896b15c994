/*
 * Stand-in for the Places SDK's search screen (not served here): a search field and the places
 * that match what is typed, which the backend stand-in finds in its place directory. Tapping a row
 * answers the caller with that Place, holding only the fields that the caller asked for, under
 * Autocomplete.EXTRA_PLACE; Back cancels.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Searches with a web text search on every text change rather than with autocomplete predictions,
 * and ignores the mode, country and bounds extras.
 */
public class AutocompleteActivity extends Activity implements TextWatcher {
    private static final String SEARCH_URL = "https://maps.googleapis.com/maps/api/place/textsearch/json?query=";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private EditText search;
    private LinearLayout rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        search = new EditText(this);
        search.setId(android.R.id.edit);
        search.setHint("Search");
        search.addTextChangedListener(this);
        rows = new LinearLayout(this);
        rows.setId(android.R.id.list);
        rows.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(rows);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(search);
        screen.addView(scroll);
        setContentView(screen);
    }

    @Override
    public void afterTextChanged(Editable text) {
        String query = text.toString().trim();
        worker.execute(() -> {
            List<Place> found = find(query);
            // An answer to an earlier text is dropped.
            runOnUiThread(() -> {
                if (query.equals(search.getText().toString().trim())) show(found);
            });
        });
    }

    private List<Place> find(String query) {
        List<Place> found = new ArrayList<>();
        List<String> fields = getIntent().getStringArrayListExtra("fields");
        try (InputStream in = new URL(SEARCH_URL + URLEncoder.encode(query, "UTF-8")).openStream()) {
            JSONArray results = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                // Id, name and point are set whatever fields were asked for; only the address
                // follows the list, and a missing list means all fields.
                Place.Builder place = Place.builder().setId(result.getString("id")).setName(result.getString("name"));
                if (fields == null || fields.contains(Place.Field.ADDRESS.name())) place.setAddress(result.getString("address"));
                found.add(place.setLatLng(new LatLng(result.getDouble("lat"), result.getDouble("lng"))).build());
            }
        } catch (IOException | JSONException e) {
            // No network or no answer: no places.
        }
        // A failed search gives an empty list, which clears the rows instead of ending the screen
        // with an error.
        return found;
    }

    private void show(List<Place> places) {
        rows.removeAllViews();
        for (Place place : places) {
            TextView row = new TextView(this);
            row.setText(place.getName());
            row.setPadding(48, 36, 48, 36);
            row.setOnClickListener(v -> {
                setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
                finish();
            });
            rows.addView(row);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
