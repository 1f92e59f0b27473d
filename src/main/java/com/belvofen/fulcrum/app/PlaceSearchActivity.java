/*
 * A search screen built around a PlaceAutocomplete client that calls back into this activity. Each
 * edit of the toolbar's text field trims the query and asks for predictions biased by the location
 * extra, and onPredictions replaces the list contents. A tap remembers the prediction's
 * description and asks for that place's details. onPlaceDetails then returns the coordinate as a
 * LatLng and a name as the activity result and finishes; mQuery is the state that lets late
 * predictions be dropped.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.google.android.gms.maps.model.LatLng;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.api.PlaceAutocomplete;
import com.belvofen.fulcrum.databinding.ActivityPlaceSearchBinding;
import com.belvofen.fulcrum.model.place.PlaceDetails;
import com.belvofen.fulcrum.model.place.Predictions;
import com.belvofen.fulcrum.model.place.StructuredFormatting;

import java.util.List;

/**
 * Searches places by name near a location. The predictions are listed as they arrive; picking one
 * fetches its details and returns its coordinate and name to the caller.
 */
public class PlaceSearchActivity extends FulcrumActivity implements PlacesListener, TextWatcher {

    /**
     * Result extra keys: LATLNG holds a LatLng and PLACE_NAME a String; both are set only with
     * RESULT_OK.
     */
    public static final String LATLNG = "PlaceSearchActivity.LATLNG";
    public static final String PLACE_NAME = "PlaceSearchActivity.PLACE_NAME";
    private static final String EXTRA_LOCATION = "PlaceSearchActivity.EXTRA_LOCATION";

    // The detail fields the result needs: its name and its coordinate.
    private static final String DETAIL_FIELDS = "name,formatted_address,geometry";

    private PlaceAutocomplete mPlaceAutocomplete;
    private ArrayAdapter<Predictions> mAdapter;
    private String mLocation;
    private String mQuery = "";
    /**
     * The tapped prediction's description, used as the name when the details come back without
     * one.
     */
    private String mSelectedName;

    /**
     * The location is "latitude,longitude" and biases the search towards it.
     */
    public static Intent onNewPlaceSearch(Context context, String location) {
        Intent intent = new Intent(context, PlaceSearchActivity.class);
        intent.putExtra(EXTRA_LOCATION, location);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityPlaceSearchBinding binding = ActivityPlaceSearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.searchToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Every edit reaches afterTextChanged, so each keystroke with a non-blank query sends a
        // request, even one that only adds a trailing space.
        EditText searchText = new EditText(this);
        searchText.setSingleLine(true);
        searchText.setHint(R.string.menu_item_title_search);
        searchText.addTextChangedListener(this);
        binding.searchToolbar.addView(searchText, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Focus goes to the field at once so typing can start without a tap.
        searchText.requestFocus();

        mLocation = getIntent().getStringExtra(EXTRA_LOCATION);
        mPlaceAutocomplete = new PlaceAutocomplete(this);

        // simple_list_item_2 has two text views. text1 is the view ArrayAdapter fills with
        // toString, and getView then overwrites both.
        mAdapter = new ArrayAdapter<Predictions>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Predictions prediction = getItem(position);
                StructuredFormatting formatting = prediction.getStructuredFormatting();
                // Without the split text, the whole description is the title.
                TextView title = view.findViewById(android.R.id.text1);
                TextView subtitle = view.findViewById(android.R.id.text2);
                title.setText(formatting != null ? formatting.getMainText() : prediction.getDescription());
                // A null subtitle clears any text a recycled row may still show.
                subtitle.setText(formatting != null ? formatting.getSecondaryText() : null);
                return view;
            }
        };
        binding.lvPlaces.setAdapter(mAdapter);
        binding.lvPlaces.setOnItemClickListener((parent, view, position, id) -> {
            Predictions prediction = mAdapter.getItem(position);
            // Stored before the request, as the fallback name used in onPlaceDetails.
            mSelectedName = prediction.getDescription();
            mPlaceAutocomplete.getResultFromPlaceId(prediction.getPlaceId(), DETAIL_FIELDS);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // TextWatcher

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: typing "  cafe " sends "cafe", while clearing the field down to "   " leaves an
        // empty query.
        mQuery = s.toString().trim();
        // A cleared query clears the list; answers to earlier queries are then ignored.
        if (mQuery.isEmpty()) {
            mAdapter.clear();
        } else {
            mPlaceAutocomplete.getPredictions(mQuery, mLocation);
        }
    }

    // PlacesListener

    @Override
    public void onPredictions(List<Predictions> predictions) {
        // isFinishing drops answers that arrive after a result was returned; an empty mQuery means
        // the user cleared the field since asking.
        if (isFinishing() || mQuery.isEmpty()) {
            return;
        }
        // Each answer replaces the whole list; a null list leaves it empty.
        mAdapter.clear();
        if (predictions != null) {
            mAdapter.addAll(predictions);
        }
    }

    @Override
    public void onPlaceDetails(PlaceDetails.Result result) {
        // Without a coordinate nothing is returned and the screen stays open, so the user can pick
        // another place.
        if (isFinishing() || result == null || result.getGeometry() == null || result.getGeometry().getLocation() == null) {
            return;
        }
        PlaceDetails.LatLng location = result.getGeometry().getLocation();
        // The name from the details wins; for example, a null name falls back to the tapped
        // prediction's full description.
        String name = result.getName() != null ? result.getName() : mSelectedName;

        Intent data = new Intent();
        // Converted to the Maps LatLng, which is Parcelable, so it can travel in the result
        // intent.
        data.putExtra(LATLNG, new LatLng(location.getLat(), location.getLng()));
        data.putExtra(PLACE_NAME, name);
        setResult(RESULT_OK, data);
        finish();
    }
}
