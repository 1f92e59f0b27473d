/*
 * Runs sign-up as three screens swapped in one container. The first screen is placed on a fresh
 * start, and each finished step logs a step event and replaces the current screen with the next
 * one, adding it to the back stack. Step one's email and organization reach step two through its
 * factory method, while step two hands over a ready-made argument Bundle that becomes step three's
 * arguments unchanged. The listener interfaces it implements are how the step screens report
 * completion back here.
 */
package com.belvofen.fulcrum.app;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.util.FulcrumLogger;

public class AccountCreationActivity extends FulcrumActivity implements AccountCreationPart1Fragment.AccountCreationPart1FragmentListener,
  AccountCreationPart2Fragment.AccountCreationPart2FragmentListener
{

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_container);

		// Only on first creation: after recreation the fragment manager restores the current
		// screen and back stack itself, so adding step one again would show a duplicate.
		if (savedInstanceState == null)
		{
			final FragmentManager fm = getSupportFragmentManager();
			final AccountCreationPart1Fragment fragment = new AccountCreationPart1Fragment();

			final FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.container, fragment);
			ft.commit();
		}
	}

	public void onAccountCreationPart1Finished(String email, String organization)
	{
		FulcrumLogger.logSignUpStep1();
		final AccountCreationPart2Fragment fragment = AccountCreationPart2Fragment.getInstance(
		  email, organization
		);
		pushFragment(fragment);
	}

	public void onAccountCreationPart2Finished(Bundle fragmentArguments)
	{
		FulcrumLogger.logSignUpStep2();
		final AccountCreationPart3Fragment fragment = new AccountCreationPart3Fragment();
		// The Bundle is attached as-is, so step three can read only the keys step two put in it.
		fragment.setArguments(fragmentArguments);
		pushFragment(fragment);
	}

	private void pushFragment(Fragment fragment)
	{
		// Replace the fragment and put it on the back stack so that pressing the back button takes you back to the
		// previous screen.
		final FragmentManager fm = getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.replace(R.id.container, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * The sign-up screens' login button: back to the login screen that started sign-up.
	 */
	public void onLoginButtonClick()
	{
		// Finishing also discards every sign-up screen on the back stack along with the activity.
		finish();
	}

	/**
	 * Public key strings for sign-up values; all are distinct, so entries stored under them in one
	 * Bundle never overwrite each other.
	 */
	public static final String ARG_EMAIL = "fulcrum:arg:account_creation_email";
	public static final String ARG_FIRST_NAME = "fulcrum:arg:account_creation_first_name";
	public static final String ARG_LAST_NAME = "fulcrum:arg:account_creation_last_name";
	public static final String ARG_ORGANIZATION = "fulcrum:arg:account_creation_organization";
	public static final String ARG_ORGANIZATION_SIZE = "fulcrum:arg:account_creation_organization_size";
	public static final String ARG_INDUSTRY = "fulcrum:arg:account_creation_industry";
	public static final String ARG_NEWSLETTER = "fulcrum:arg:account_creation_product_newsletter";
	public static final String ARG_PASSWORD = "fulcrum:arg:account_creation_password";

}
