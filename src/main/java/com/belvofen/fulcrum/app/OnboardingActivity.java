/*
 * Runs a three-slide onboarding intro built on AppIntro2 and picks short or tall slide images from
 * the display's aspect ratio. The slides report sign-up or log-in choices back through
 * OnboardingFragmentListener. Each choice logs an event, then opens LaunchActivity with an extra
 * that names the choice, and closes the intro.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;

import com.github.paolorotolo.appintro.AppIntro2;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.util.DeviceInfo;
import com.belvofen.fulcrum.util.FulcrumLogger;

/**
 * Hosts the slides and receives their sign-up and log-in callbacks.
 */
public class OnboardingActivity extends AppIntro2
        implements OnboardingFragment.OnboardingFragmentListener {

    public static final String EXTRA_ONBOARDING_SIGNUP = "OnboardingActivity.SIGNUP";
    public static final String EXTRA_ONBOARDING_LOGIN = "OnboardingActivity.LOGIN";

    /**
     * Convenience launcher; it adds no extras to the intent.
     */
    public static void start(final Context context) {
        Intent intent = new Intent(context, OnboardingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display display = getWindowManager().getDefaultDisplay();
        // An aspect ratio below 1.55 selects the short images, so 1.5 uses the short set and 1.78
        // uses the tall set.
        boolean shortScreen = DeviceInfo.getAspectRatio(display) < 1.55;

        addSlide(OnboardingFragment.newInstance(shortScreen ? R.drawable.onboarding_short_01 : R.drawable.onboarding_tall_01,
                false));
        addSlide(OnboardingFragment.newInstance(shortScreen ? R.drawable.onboarding_short_02 : R.drawable.onboarding_tall_02,
                false));
        addSlide(OnboardingFragment.newInstance(shortScreen ? R.drawable.onboarding_short_03 : R.drawable.onboarding_tall_03,
                true));
        // Turns off the library's progress button, so the intro is left only through the slide
        // callbacks below.
        setProgressButtonEnabled(false);
    }

    @Override
    public void onSignupButtonClick() {
        FulcrumLogger.onBoardingSignUp();

        Intent intent = new Intent(this, LaunchActivity.class);
        // LaunchActivity reads this extra to know that sign-up was chosen; the login path sets
        // EXTRA_ONBOARDING_LOGIN instead.
        intent.putExtra(EXTRA_ONBOARDING_SIGNUP, true);
        startActivity(intent);
        // Finishing removes the intro from the back stack, so Back does not return to it.
        finish();
    }

    @Override
    public void onLoginButtonClick() {
        FulcrumLogger.onBoardingLogin();

        Intent intent = new Intent(this, LaunchActivity.class);
        intent.putExtra(EXTRA_ONBOARDING_LOGIN, true);
        startActivity(intent);
        finish();
    }
}
