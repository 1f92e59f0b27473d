/*
 * A Robolectric shadow that makes GoogleApiAvailability report SUCCESS for any context, so app
 * code that checks for Play services carries on as it would on a device that has them.
 */
package com.belvofen.fulcrum;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric's device has no Google Play services package, so this stands in for a device that
 * has them (robolectric.properties applies it to every run, the start command's too).
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesShadow
{
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context)
    {
        return ConnectionResult.SUCCESS;
    }
}
