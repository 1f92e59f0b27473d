/*
 * Creates Retrofit service proxies that share one client setup. Each call builds a fresh OkHttp
 * client with 60-second connect, read and write timeouts. It wraps that client in a Retrofit
 * instance with a Jackson converter for the given base URL and returns the proxy for the requested
 * interface. Only the authenticated Fulcrum service gets an interceptor; the general service never
 * has one.
 */
package com.belvofen.fulcrum.api;

import com.belvofen.fulcrum.app.util.ClientInfo;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Builds the Retrofit services: JSON through Jackson, over OkHttp.
 */
public class ApiServiceFactory {

    /**
     * Applies separately to connecting, to each read and to each write, not to the whole call, so
     * a slow but steady transfer is not cut off.
     */
    private static final long TIMEOUT_SECONDS = 60;

    /**
     * With authenticated, every request carries the client headers and the account token
     * (FulcrumServiceInterceptor); without, as for item downloads from any host, none of them.
     */
    public FulcrumService getFulcrumService(String baseUrl, boolean authenticated, ClientInfo clientInfo, String accountToken) {
        final OkHttpClient.Builder client = newClientBuilder();

        if (authenticated)
            client.addInterceptor(new FulcrumServiceInterceptor(clientInfo, accountToken));

        return newRetrofit(baseUrl, client.build()).create(FulcrumService.class);
    }

    public GeneralService getGeneralService(String baseUrl) {
        return newRetrofit(baseUrl, newClientBuilder().build()).create(GeneralService.class);
    }

    private static OkHttpClient.Builder newClientBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    private static Retrofit newRetrofit(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
    }
}
