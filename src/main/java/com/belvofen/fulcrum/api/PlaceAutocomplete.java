/*
 * Fetches place predictions and place details asynchronously and forwards them to a
 * PlacesListener. Both methods enqueue a PlaceService call, built by ServiceGenerator, with the
 * fixed API key and the caller's session token. A successful response with a body is passed on and
 * a failure is only logged. An unsuccessful HTTP response or an empty body produces no listener
 * callback at all.
 */
package com.belvofen.fulcrum.api;

import com.belvofen.fulcrum.app.PlacesListener;
import com.belvofen.fulcrum.model.place.PlaceDetails;
import com.belvofen.fulcrum.model.place.Prediction;
import com.belvofen.fulcrum.util.FulcrumLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaceAutocomplete
{
	private final PlaceService mPlaceApi;
	private final PlacesListener mListener;
	private static final String APIKEY = "YOUR_API_KEY";

	public PlaceAutocomplete(PlacesListener listener)
	{
		mListener = listener;
		mPlaceApi = ServiceGenerator.createService(PlaceService.class);
	}

	public void getPredictions(String query, String sessionToken)
	{
		// enqueue returns at once; the result arrives later on whichever thread the Retrofit
		// instance delivers callbacks to.
		mPlaceApi.getPredictions(APIKEY, query, sessionToken, "100").enqueue(new Callback<Prediction>()
		{
			@Override
			public void onResponse(Call<Prediction> call, Response<Prediction> response)
			{
				if (response.isSuccessful())
				{
					Prediction prediction = response.body();
					if (prediction != null)
						mListener.onPredictions(prediction.getPredictions());
				}
			}

			@Override
			public void onFailure(Call<Prediction> call, Throwable t)
			{
				// Only the message is logged, and getMessage may be null; the listener is never
				// told that the request failed.
				FulcrumLogger.log(t.getMessage());
			}
		});
	}

	public void getResultFromPlaceId(String placeId, String sessionToken)
	{
		mPlaceApi.getDetails(APIKEY, placeId, sessionToken).enqueue(new Callback<PlaceDetails>()
		{
			@Override
			public void onResponse(Call<PlaceDetails> call, Response<PlaceDetails> response)
			{
				if (response.isSuccessful())
				{
					PlaceDetails details = response.body();
					if (details != null)
						mListener.onPlaceDetails(details.getResult());
				}
			}

			@Override
			public void onFailure(Call<PlaceDetails> call, Throwable t)
			{
				FulcrumLogger.log(t.getMessage());
			}
		});
	}
}
