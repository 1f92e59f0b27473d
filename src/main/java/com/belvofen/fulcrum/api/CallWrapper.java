/*
 * Runs a Retrofit call synchronously and turns every failure into a FulcrumServiceException
 * subtype. execute runs the call and wraps any IOException or RuntimeException it throws. On a
 * non-2xx response it hands off to handleUnsuccessful, which picks a message from the error body
 * and maps the status code to a specific exception; for 402 the error's numeric code decides. Each
 * private helper does nothing but throw, so handleUnsuccessful never returns normally. A
 * successful response is returned untouched for the caller to read.
 */
package com.belvofen.fulcrum.api;

import android.text.TextUtils;

import com.belvofen.fulcrum.api.exception.ApiRateLimitExceededException;
import com.belvofen.fulcrum.api.exception.AudioFieldDisabledException;
import com.belvofen.fulcrum.api.exception.BadRequestException;
import com.belvofen.fulcrum.api.exception.DataQuotaExceededException;
import com.belvofen.fulcrum.api.exception.ForbiddenAccessException;
import com.belvofen.fulcrum.api.exception.FulcrumServiceException;
import com.belvofen.fulcrum.api.exception.InvalidCredentialsException;
import com.belvofen.fulcrum.api.exception.InvalidResponseException;
import com.belvofen.fulcrum.api.exception.InvalidSubscriptionException;
import com.belvofen.fulcrum.api.exception.ResourceNotFoundException;
import com.belvofen.fulcrum.api.exception.ServerMaintenanceException;
import com.belvofen.fulcrum.api.exception.SuspendedSubscriptionException;
import com.belvofen.fulcrum.api.exception.TrialExpiredException;
import com.belvofen.fulcrum.api.exception.UnprocessableEntityException;
import com.belvofen.fulcrum.api.exception.VideoFieldDisabledException;
import com.belvofen.fulcrum.util.JSONUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class CallWrapper<T>
{
	public CallWrapper()
	{
	}

	/**
	 * The cast only narrows the wildcard body type to T. Generics are erased at runtime, so the
	 * unchecked warning is suppressed rather than copying the response.
	 */
	@SuppressWarnings("unchecked")
	public Response<T> execute(Call<? extends T> call) throws FulcrumServiceException
	{
		Response<T> response = null;
		try
		{
			response = (Response<T>) call.execute();
		}
		catch (IOException | RuntimeException e)
		{
			// The helper always throws, so a network or runtime failure never reaches the
			// isSuccessful check with a null response. Such failures surface as the base
			// FulcrumServiceException wrapping the cause.
			fulcrumServiceException(e);
		}

		if (!response.isSuccessful())
			handleUnsuccessful(response);

		return response;
	}

	/**
	 * Chooses the message in this order: the "info" string inside the body's "error" object, then
	 * the raw error body text, then the HTTP reason phrase, then response.toString(). For example,
	 * a 422 whose body is {"error":{"info":"Name missing"}} throws
	 * UnprocessableEntityException("Name missing").
	 */
	private void handleUnsuccessful(Response response) throws FulcrumServiceException
	{
		int responseCode = response.code();
		String responseErrorMessage = null;
		HashMap errorResponse = null;
		// If reading or parsing the body throws, as with a missing error body, the exception is
		// swallowed and errorResponse stays null. The raw text is also discarded, so the fallback
		// chain below starts from the reason phrase.
		try
		{
			responseErrorMessage = response.errorBody().string();
			errorResponse = JSONUtils.objectFromJSON(responseErrorMessage);
		}
		catch (Exception ignored)
		{
			responseErrorMessage = null;
		}

		HashMap error = JSONUtils.getHashMap(errorResponse, "error");
		String errorMessage = JSONUtils.getString(error, "info");
		if (!TextUtils.isEmpty(errorMessage))
			responseErrorMessage = errorMessage;
		else if (TextUtils.isEmpty(responseErrorMessage))
			if (!TextUtils.isEmpty(response.message()))
				responseErrorMessage = response.message();
			else
				responseErrorMessage = response.toString();

		// Only 400 and 422 carry the chosen message into their exception; the other mapped
		// statuses throw exceptions without a message.
		switch (responseCode)
		{
			case HttpURLConnection.HTTP_BAD_REQUEST:
				badRequestException(responseErrorMessage);
				break;
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				invalidCredentialsException();
				break;
			case 402:
				// payment required: the error's "code" tells the reason
				switch (JSONUtils.getInt(error, "code"))
				{
					case 1000:
						dataQuotaExceededException();
						break;
					case 1001:
					case 1002:
						invalidSubscriptionException();
						break;
					case 1003:
						trialExpiredException();
						break;
					case 1004:
						videoFieldDisabledException();
						break;
					case 1005:
						audioFieldDisabledException();
						break;
					case 1006:
						suspendedSubscriptionException();
						break;
				}
				// A 402 whose code matches none of the cases above breaks out here and ends as
				// InvalidResponseException.
				break;
			case HttpURLConnection.HTTP_FORBIDDEN:
				throw new ForbiddenAccessException();
			case HttpURLConnection.HTTP_NOT_FOUND:
				resourceNotFoundException();
				break;
			case 422:
				unprocessableEntityException(responseErrorMessage);
				break;
			case 429:
				apiRateLimitExceededException();
				break;
			case HttpURLConnection.HTTP_UNAVAILABLE:
				serverMaintenanceException();
				break;
		}

		// Reached only for status codes the switch does not list and for an unmatched 402 code.
		// For example, a 500 with an empty body yields InvalidResponseException(500, reason
		// phrase).
		invalidResponseException(responseCode, responseErrorMessage);
	}

	/**
	 * Every helper below only throws, which lets the switch call them like statements; the break
	 * after each call is never reached.
	 */
	private void fulcrumServiceException(Exception e) throws FulcrumServiceException
	{
		throw new FulcrumServiceException(e);
	}
	private void badRequestException(String message) throws com.belvofen.fulcrum.api.exception.BadRequestException
	{
		throw new BadRequestException(message);
	}

	private void invalidCredentialsException() throws InvalidCredentialsException
	{
		throw new InvalidCredentialsException();
	}

	private void dataQuotaExceededException() throws DataQuotaExceededException
	{
		throw new DataQuotaExceededException();
	}

	private void invalidSubscriptionException() throws InvalidSubscriptionException
	{
		throw new InvalidSubscriptionException();
	}

	private void trialExpiredException() throws TrialExpiredException
	{
		throw new TrialExpiredException();
	}

	private void videoFieldDisabledException() throws VideoFieldDisabledException
	{
		throw new VideoFieldDisabledException();
	}

	private void audioFieldDisabledException() throws AudioFieldDisabledException
	{
		throw new AudioFieldDisabledException();
	}

	private void suspendedSubscriptionException() throws SuspendedSubscriptionException
	{
		throw new SuspendedSubscriptionException();
	}

	private void invalidResponseException(int statusCode, String responseErrorMessage) throws InvalidResponseException
	{
		throw new InvalidResponseException(statusCode, responseErrorMessage);
	}

	private void resourceNotFoundException() throws ResourceNotFoundException
	{
		throw new ResourceNotFoundException();
	}

	private void unprocessableEntityException(String responseErrorMessage) throws UnprocessableEntityException
	{
		throw new UnprocessableEntityException(responseErrorMessage);
	}

	private void apiRateLimitExceededException() throws ApiRateLimitExceededException
	{
		throw new ApiRateLimitExceededException();
	}

	private void serverMaintenanceException() throws ServerMaintenanceException
	{
		throw new ServerMaintenanceException();
	}
}
