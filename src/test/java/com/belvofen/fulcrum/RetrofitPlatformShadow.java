/*
 * Shadows Retrofit's Platform by class name, because it is not an Android SDK class, and replaces
 * its default callback executor. The replacement posts each callback to a Handler on the main
 * looper, so tests see callbacks only when they drain that looper.
 */
package com.belvofen.fulcrum;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/**
 * The host's part: Robolectric's JVM is not Dalvik, so Retrofit takes it for a plain JVM and runs enqueued calls'
 * callbacks on OkHttp's threads. On a device it calls back on the main thread, as this makes it do here
 * (robolectric.properties applies it to every run, the start command's too).
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class RetrofitPlatformShadow
{
    @Implementation
    protected Executor defaultCallbackExecutor()
    {
        return new Handler(Looper.getMainLooper())::post;
    }
}
