/*
 * Retrofit interface holding only a streaming download of an arbitrary relative path, with the
 * same signature as FulcrumService.download.
 */
package com.belvofen.fulcrum.api;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

public interface GeneralService
{
	@Streaming
	@GET("{path}")
	Call<ResponseBody> download(@Header("Accept") String type, @Path("path") String path, @QueryMap(encoded = true) HashMap<String, String> params);
}
