package com.belvofen.fulcrum.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.belvofen.fulcrum.Await;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.SyncedAccount;
import com.belvofen.fulcrum.app.overview.OverviewRootActivity;
import com.belvofen.fulcrum.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest
{
    /**
     * As a JUnit rule, the server is set up around each test, so every test signs in against a
     * fresh server.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void logInAgainstTheServerLandsOnTheOverview() throws Exception
    {
        final Context context = RuntimeEnvironment.getApplication();
        // Resolving the launch intent through the package manager starts the activity the way the
        // manifest's launcher entry would, not by naming the class directly.
        final Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        // The login button may not exist when setup() returns, so the test waits for it before
        // filling in the form.
        Await.until(() -> activity.findViewById(R.id.login_btn) != null);

        ((EditText) activity.findViewById(R.id.username_field)).setText("ben@fieldco.example");
        ((EditText) activity.findViewById(R.id.password_field)).setText("Surveyor22");
        // The click submits the text typed into both fields, so the fields must be filled before
        // this line.
        activity.findViewById(R.id.login_btn).performClick();

        final ShadowActivity shadow = shadowOf(activity);
        // peekNextStartedActivity only looks and leaves the intent queued, so the
        // getNextStartedActivity call below still finds it.
        Await.until(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(OverviewRootActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The context name is taken from the active account, so this passes only if the login
        // stored and activated the account.
        assertEquals("Fieldco Surveys", Account.getActiveAccount(context).getContextName());
    }

    @Test
    public void signedInStartGoesStraightToTheOverview() throws Exception
    {
        // Signing in before the activity is built leaves an active account in place, which should
        // make the activity skip the login form.
        SyncedAccount.signIn("ben@fieldco.example", "Surveyor22");
        final Context context = RuntimeEnvironment.getApplication();
        final Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();

        final ShadowActivity shadow = shadowOf(activity);
        Await.until(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(OverviewRootActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // isFinishing confirms the activity removes itself after the hand-off, so back does not
        // return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void singleSignOnLinkSignsInAndOpensTheOverview() throws Exception
    {
        final Context context = RuntimeEnvironment.getApplication();
        final String token = "b967fa5508a47fa6fa9982a925ad6fa174e56e58496d6a6eeaf9da3e476d0c5e";
        final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fulcrum://login?user_id=user-ben&email=ben@fieldco.example"
                + "&organization_id=org-fieldco&domain=fieldco&token=" + token));
        // This checks that the manifest's intent filter routes the link to LaunchActivity, so the
        // test covers real link handling and not only a direct build.
        assertEquals(LaunchActivity.class.getName(), context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, link).setup().get();

        final ShadowActivity shadow = shadowOf(activity);
        Await.until(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(OverviewRootActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The account is reloaded by its row id so the email and token are checked as stored, not
        // as held in memory.
        final Account stored = Account.getAccount(Account.getActiveAccount(context).getRowID(), true);
        assertEquals("ben@fieldco.example", stored.getUserEmailAddress());
        assertEquals(token, stored.getToken());
    }

    @Test
    public void singleSignOnLinkWithATokenTheServerRejectsSignsNoOneIn() throws Exception
    {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fulcrum://login?user_id=user-ben&email=ben@fieldco.example"
                + "&organization_id=org-fieldco&domain=fieldco&token=" + "f".repeat(80)));
        final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, link).setup().get();

        final ShadowActivity shadow = shadowOf(activity);
        // Waiting for either a toast or a started activity lets a wrong success end the wait too,
        // and the asserts below then tell which outcome happened.
        Await.until(() -> ShadowToast.getLatestToast() != null || shadow.peekNextStartedActivity() != null);
        assertNull(shadow.peekNextStartedActivity());
        assertNull(Account.getActiveAccount(context));
        // The toast text must equal the app's generic error string.
        assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
