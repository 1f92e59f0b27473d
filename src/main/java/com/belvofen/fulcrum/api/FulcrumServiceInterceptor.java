/*
 * OkHttp interceptor that stamps every outgoing request with the client's identity: user agent, a
 * JSON Accept type, the API token, and app and device details. The values are copied from
 * ClientInfo once, in the constructor. A changed token or app version therefore needs a new
 * interceptor and client.
 */
package com.belvofen.fulcrum.api;

import com.belvofen.fulcrum.app.util.ClientInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class FulcrumServiceInterceptor implements Interceptor
{
	private final String mUserAgent;
	private final String mAccountToken;
	private final String mApplicationVersion;
	private final String mApplicationBuildNumber;
	private final String mDeviceID;
	private final String mDeviceModel;
	private final String mDeviceManufacturer;
	private final String mPlatformVersion;

	/**
	 * OkHttp's header() rejects null values, so the token and every ClientInfo value used here
	 * must be non-null by the time a request is made.
	 */
	public FulcrumServiceInterceptor(ClientInfo clientInfo, String accountToken)
	{
		mUserAgent = clientInfo.getUserAgent();
		mAccountToken = accountToken;
		mApplicationVersion = clientInfo.getApplicationVersion();
		mApplicationBuildNumber = clientInfo.getApplicationBuildNumber();
		mDeviceID = clientInfo.getDeviceId();
		mDeviceModel = clientInfo.getDeviceModel();
		mDeviceManufacturer = clientInfo.getManufacturer();
		mPlatformVersion = clientInfo.getPlatformVersion();
	}

	@Override
	public Response intercept(Chain chain) throws IOException
	{
		Request request = chain.request();

		// header() replaces any existing value of the same name. An Accept header set on a call,
		// such as the one download takes, is therefore overwritten with application/json on any
		// client that uses this interceptor.
		request = request.newBuilder()
				.header("User-Agent", mUserAgent)
				.header("Accept", "application/json")
				.header("X-Platform", "Android")
				.header("X-ApiToken", mAccountToken)
				.header("X-Application-Version", mApplicationVersion)
				.header("X-Application-Build-Number", mApplicationBuildNumber)
				.header("X-Device-Identifier", mDeviceID)
				.header("X-Device-Model", mDeviceModel)
				.header("X-Device-Manufacturer", mDeviceManufacturer)
				.header("X-Platform-Version", mPlatformVersion)
				.method(request.method(), request.body())
				.build();

		return chain.proceed(request);
	}
}
