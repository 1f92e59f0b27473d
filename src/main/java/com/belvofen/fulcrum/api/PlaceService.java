/*
 * Declares two Retrofit GET calls that share the api/place path: predictions for typed input near
 * a location within a radius, and details for one place id limited to a list of fields.
 */
package com.belvofen.fulcrum.api;

import com.belvofen.fulcrum.model.place.PlaceDetails;
import com.belvofen.fulcrum.model.place.Prediction;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PlaceService {

    /**
     * The paths have no leading slash, so Retrofit resolves them against the path of the base URL
     * given when this interface is created.
     */
    String PLACE_API = "api/place";
    String API_AUTOCOMPLETE = PLACE_API + "/autocomplete/json";
    String API_DETAILS = PLACE_API + "/details/json";

    @GET(API_AUTOCOMPLETE)
    Call<Prediction> getPredictions(@Query("key") String apiKey,
                                    @Query("input") String input,
                                    @Query("location") String location,
                                    @Query("radius") String radius);

    @GET(API_DETAILS)
    Call<PlaceDetails> getDetails(@Query("key") String place,
                                  @Query("placeid") String id,
                                  @Query("fields") String fields);
}
