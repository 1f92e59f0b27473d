/*
 * Turns Retrofit request failures into the app's own exception types: handleError builds the
 * exception through buildThrowable, logs it with FulcrumLogger and returns it to Retrofit. HTTP
 * failures that carry a response are classified by status code, and status 402 is further split by
 * the numeric code inside the body's error object. Every other failure, including an HTTP error
 * with no response, is wrapped whole in FulcrumServiceException.
 */
package com.belvofen.fulcrum.api;

import android.text.TextUtils;

import com.belvofen.fulcrum.api.exception.ApiRateLimitExceededException;
import com.belvofen.fulcrum.api.exception.AudioFieldDisabledException;
import com.belvofen.fulcrum.api.exception.DataQuotaExceededException;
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
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RestErrorHandler implements ErrorHandler
{

	public Throwable handleError(RetrofitError cause)
	{
		final Throwable throwable = buildThrowable(cause);
		FulcrumLogger.log(throwable);

		return throwable;
	}

	/**
	 * Every path assigns exception before returning: each inner status branch sets it, and every
	 * non-HTTP kind or response-less HTTP error reaches default, so the result is never null.
	 */
	private Throwable buildThrowable(RetrofitError cause)
	{
		Throwable exception = null;

		switch (cause.getKind())
		{
			case HTTP:
				final Response response = cause.getResponse();

				if (response != null)
				{
					final int status = response.getStatus();

					String errorMessage;
					HashMap body = null;

					// Reading the body may throw, for example when it is not JSON; the failure is
					// swallowed so body stays null and the message below falls back to the
					// Retrofit error itself.
					try
					{
						body = (HashMap) cause.getBodyAs(HashMap.class);
					}
					catch (Exception ignored)
					{
					}

					Map error = JSONUtils.getHashMap(body, "error");
					String errorInfo = JSONUtils.getString(error, "info");

					// The message is chosen in order of preference: error.info, then the whole
					// body written back as JSON, then the Retrofit message, then toString. Only
					// the 422 case and the InvalidResponseException fallbacks carry it.
					if (!TextUtils.isEmpty(errorInfo))
					{
						errorMessage = errorInfo;
					}
					else if (body != null && !body.isEmpty())
					{
						errorMessage = JSONUtils.toJSONString(body);
					}
					else if (!TextUtils.isEmpty(cause.getMessage()))
					{
						errorMessage = cause.getMessage();
					}
					else
					{
						errorMessage = cause.toString();
					}

					switch (status)
					{
						case 422:
							exception = new UnprocessableEntityException(errorMessage);
							break;

						case 401:
							exception = new InvalidCredentialsException();
							break;

						// Only 402 is split by the body's error code, with 1001 and 1002 sharing
						// one exception; any code not listed falls back to
						// InvalidResponseException with the status and chosen message.
						case 402:
							switch (JSONUtils.getInt(error, "code"))
							{
								case 1001:
								case 1002:
									exception = new InvalidSubscriptionException();
									break;

								case 1003:
									exception = new TrialExpiredException();
									break;

								case 1000:
									exception = new DataQuotaExceededException();
									break;

								case 1004:
									exception = new VideoFieldDisabledException();
									break;

								case 1005:
									exception = new AudioFieldDisabledException();
									break;

								case 1006:
									exception = new SuspendedSubscriptionException();
									break;

								default:
									exception = new InvalidResponseException(status, errorMessage);
							}

							break;

						case 404:
							exception = new ResourceNotFoundException();
							break;

						case 429:
							exception = new ApiRateLimitExceededException();
							break;

						case 503:
							exception = new ServerMaintenanceException();
							break;

						default:
							exception = new InvalidResponseException(status, errorMessage);
					}

					// This break sits inside the response check, so its absence on the
					// null-response path is what lets that case reach default.
					break;
				}

				// HTTP errors without a response are treated like all other kinds
			default:
				exception = new FulcrumServiceException(cause);
		}

		return exception;
	}

}
