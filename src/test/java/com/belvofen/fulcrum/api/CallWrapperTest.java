/*
 * Checks how CallWrapper.execute turns a Retrofit call's outcome into its result or a
 * FulcrumServiceException. Calls are faked with a dynamic proxy that answers with one fixed
 * Response or throws a given IOException, so execute sees exactly that outcome without a network.
 * failure runs an error response through execute and returns the exception. The single test walks
 * a status table, then checks the message, the kept status code, success and a transport failure.
 */
package com.belvofen.fulcrum.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Proxy;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallWrapperTest {

    @SuppressWarnings("unchecked")
    private static Call<Object> call(Object result) {
        return (Call<Object>) Proxy.newProxyInstance(Call.class.getClassLoader(), new Class<?>[] { Call.class },
                (proxy, method, args) -> {
                    if (result instanceof IOException) {
                        throw (IOException) result;
                    }
                    return result;
                });
    }

    private static FulcrumServiceException failure(int code, String body) {
        try {
            // Response.error builds a non-2xx response with the given JSON body; CallWrapper reads
            // that status and body to choose the exception.
            new CallWrapper<>().execute(call(Response.error(code, ResponseBody.create(MediaType.parse("application/json"), body))));
        } catch (FulcrumServiceException e) {
            return e;
        }
        // Reached only when execute returns normally, so a status that raises nothing fails the
        // test and names its code.
        throw new AssertionError("no exception for " + code);
    }

    private static String payment(int code) {
        // Builds a 402 body that carries error.code; e.g. 1003 gives {"error":{"code":1003}}.
        return "{\"error\":{\"code\":" + code + "}}";
    }

    @Test
    public void eachStatusMapsToItsException() throws Exception {
        // Each row holds a status, a body and the expected exception class. For 402 the code in
        // the body picks the class, with 1001 and 1002 sharing one, and 1999 falls back to
        // InvalidResponseException like the unlisted 500.
        Object[][] cases = {
                { 400, "{}", BadRequestException.class },
                { 401, "{}", InvalidCredentialsException.class },
                { 402, payment(1000), DataQuotaExceededException.class },
                { 402, payment(1001), InvalidSubscriptionException.class },
                { 402, payment(1002), InvalidSubscriptionException.class },
                { 402, payment(1003), TrialExpiredException.class },
                { 402, payment(1004), VideoFieldDisabledException.class },
                { 402, payment(1005), AudioFieldDisabledException.class },
                { 402, payment(1006), SuspendedSubscriptionException.class },
                { 402, payment(1999), InvalidResponseException.class },
                { 403, "{}", ForbiddenAccessException.class },
                { 404, "{}", ResourceNotFoundException.class },
                { 422, "{}", UnprocessableEntityException.class },
                { 429, "{}", ApiRateLimitExceededException.class },
                { 503, "{}", ServerMaintenanceException.class },
                { 500, "{}", InvalidResponseException.class },
        };
        for (Object[] c : cases) {
            // The message names the status and the body, so a failing row can be identified.
            assertEquals("status " + c[0] + " " + c[1], c[2], failure((Integer) c[0], (String) c[1]).getClass());
        }

        // the server's error.info is the message; an unlisted status keeps its code
        assertEquals("Title is required", failure(422, "{\"error\":{\"info\":\"Title is required\"}}").getMessage());
        // A body that is not JSON, "oops", must still give an InvalidResponseException carrying
        // status 500.
        assertEquals(500, ((InvalidResponseException) failure(500, "oops")).getStatusCode());

        Response<Object> ok = Response.success((Object) "done");
        // assertSame requires execute to return the successful Response object itself.
        assertSame(ok, new CallWrapper<>().execute(call(ok)));

        try {
            // An IOException from the call must come out as a FulcrumServiceException that keeps
            // the transport's message.
            new CallWrapper<>().execute(call(new IOException("offline")));
            fail("transport failure passed");
        } catch (FulcrumServiceException e) {
            assertEquals("offline", e.getMessage());
        }
    }
}
