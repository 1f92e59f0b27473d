package com.belvofen.fulcrum.api;

import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.app.settings.UserSettings;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ServiceGenerator {

    /**
     * Retrofit requires the trailing slash here, and relative service paths are appended after
     * "maps/". The places:base_url setting, when saved, takes its place.
     */
    private static final String PLACES_BASE_URL = "https://maps.googleapis.com/maps/";

    private static Retrofit retrofit;
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(PLACES_BASE_URL)
                    .addConverterFactory(JacksonConverterFactory.create());
    private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
    private static OkHttpClient.Builder httpClientBuilder =
            new OkHttpClient.Builder();

    public static <S> S createService(Class<S> serviceClass) {
        // The interceptor doubles as an init flag: the client is built only on the first call.
        // Retrofit is built on each call, with the base URL saved then.
        if (!httpClientBuilder.interceptors().contains(loggingInterceptor)) {
            httpClientBuilder.addInterceptor(loggingInterceptor);

            builder = builder.client(httpClientBuilder.build());
        }
        retrofit = builder.baseUrl(UserSettings.getPlacesBaseUrl(Fulcrum.getInstance(), PLACES_BASE_URL)).build();

        return retrofit.create(serviceClass);
    }

}
