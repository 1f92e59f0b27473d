/*
 * Callback for place search results: the list of predictions for a typed query, and the details
 * result for one chosen place.
 */
package com.belvofen.fulcrum.app;

import com.belvofen.fulcrum.model.place.PlaceDetails;
import com.belvofen.fulcrum.model.place.Predictions;

import java.util.List;

/**
 * Hears the place search's answers: the predictions for a query, and a chosen place's details.
 */
public interface PlacesListener
{
	void onPredictions(List<Predictions> predictions);

	void onPlaceDetails(PlaceDetails.Result result);
}
