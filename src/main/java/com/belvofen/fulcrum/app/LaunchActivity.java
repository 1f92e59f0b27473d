/*
 * Runs the app's entry screen: it drops a duplicate launcher instance, shows a login form in the
 * fragment container, and on every resume first makes sure data migration is done. Only after
 * migration does it decide where to go next. A login link in the intent data is verified with the
 * server before an account is created from it; otherwise an existing active account opens the
 * dashboard, and with neither the login form stays. The login and password-reset fragments report
 * back through listener callbacks, which start background tasks. Each task holds the activity only
 * weakly, and onPause cancels any task still running.
 */
package com.belvofen.fulcrum.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.api.ApiServiceFactory;
import com.belvofen.fulcrum.api.RestClient;
import com.belvofen.fulcrum.app.overview.OverviewRootActivity;
import com.belvofen.fulcrum.app.selectOrganization.SelectOrganizationActivity;
import com.belvofen.fulcrum.app.util.ClientInfo;
import com.belvofen.fulcrum.app.util.ClientInfoUtils;
import com.belvofen.fulcrum.app.util.CustomAlertDialog;
import com.belvofen.fulcrum.app.util.DialogId;
import com.belvofen.fulcrum.app.util.LaunchAppUtils;
import com.belvofen.fulcrum.data.DataMigrationTask;
import com.belvofen.fulcrum.data.MigrationHistory;
import com.belvofen.fulcrum.data.PersistentStore;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.KeyboardUtils;
import com.belvofen.fulcrum.view.FulcrumLogoImageView;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is the callback target for the login fragment, the reset-password fragment and the
 * server configuration dialog. Each callback either pushes a fragment or starts one of the
 * background tasks below.
 */
public class LaunchActivity extends FulcrumActivity implements LoginFragment.LoginFragmentListener,
                                                               ResetPasswordFragment.ResetPasswordFragmentListener,
                                                               ServerConfigurationDialog.RegionListener
{

    // Host of the URL we receive containing credentials for logging in
    private static final String LAUNCH_ACTION_LOGIN               = "login";

    /**
     * Each fragment is added under one of these tags so it can be looked up again later;
     * resetIsLoginFormValid and onPasswordReset rely on this.
     */
    private static final String TAG_LOGIN_FRAGMENT                = "TAG_LOGIN_FRAGMENT";
    private static final String TAG_RESET_PASSWORD_FRAGMENT       = "TAG_RESET_PASSWORD_FRAGMENT";
    private static final String TAG_RESET_PASSWORD_ERROR          = "TAG_RESET_PASSWORD_ERROR";

    /**
     * Intent extra holding a parcelable list of Account objects; when it is present, onCreate
     * opens the account picker and the removed-user alert.
     */
    private static final String DASHBOARD_ACTIVITY_USER_CONTEXTS = "DashboardActivity.USER_CONTEXTS";

    /**
     * Created lazily in onResume and set back to null when migration finishes or the activity is
     * destroyed, so every use checks for null first.
     */
    private ProgressDialog mMigrationProgress;
    /**
     * Shared singleton: onResume installs a fresh callback each time, and onDestroy clears it so
     * the task stops reporting to a dead activity.
     */
    private DataMigrationTask mMigrationTask;
    /**
     * Non-null only while a request is in flight; onPause cancels the task and clears the field.
     */
    private AuthenticationTask mAuthenticationTask;
    private LoginLinkTask mLoginLinkTask;
    private ResetPasswordTask mResetPasswordTask;
    private FulcrumLogoImageView fulcrumLogo;

    public static Intent newIntent(Context ctx)
    {
        return new Intent(ctx, LaunchActivity.class);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get the incoming target
        final Intent intent = getIntent();

        // A second tap on the launcher icon over an existing task would start another copy;
        // finishing that copy leaves the existing task as it was.
        if (!isTaskRoot())
        {
            final String intentAction = intent.getAction();
            // We've started with a MAIN intent, which implies we're a dup (from the launcher)
            final boolean isMainIntent = intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null
                                         && intentAction.equals(Intent.ACTION_MAIN);

            if (isMainIntent)
            {
                Log.w(LaunchActivity.class.getCanonicalName(),
                        "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }

        // The layout must be set before findViewById can find the logo view.
        setContentView(R.layout.activity_launch);

        fulcrumLogo = findViewById(R.id.fulcrum_logo);
        // The listener is set before the restore check because the view is rebuilt on every
        // creation; a double tap opens the server configuration dialog.
        fulcrumLogo.setOnDoubleTapListener(this::configureHost);

        // On restore, the fragment manager brings back the login fragment itself, and the account
        // extra was already handled on first creation.
        if (savedInstanceState != null)
        {
            return;
        }

        // Instantiate the fragment
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final LoginFragment loginFragment = new LoginFragment();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace, not add, so the container holds exactly one fragment.
        transaction.replace(R.id.container, loginFragment, TAG_LOGIN_FRAGMENT);
        transaction.commit();

        // We should only ever have a single instance in at a time, so only create new ones if no restoration
        if (savedInstanceState == null)
        {
            // Do we have any user contexts to select?
            if (intent.hasExtra(DASHBOARD_ACTIVITY_USER_CONTEXTS))
            {
                final ArrayList<Account> accounts = intent.getParcelableArrayListExtra(DASHBOARD_ACTIVITY_USER_CONTEXTS);

                // With an empty list the picker is skipped, but the alert still appears. For
                // example, 2 accounts open the picker and show the "select new account" text,
                // while 0 accounts show the authentication-error text only.
                if (accounts.size() > 0)
                {
                    showAccountPicker(accounts);
                }

                showRemovedUserAlert(accounts.size());
            }
        }
    }

    // Currently doing nothing with the session data
    private static final Branch.BranchReferralInitListener branchReferralInitListener = (JSONObject referringParams, BranchError error) -> {};

    @Override
    public void onStart()
    {
        // The session is set up with the intent's data URI, or with null when there is no intent.
        super.onStart();

        // Branch init
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).withData(getIntent() != null ?
                getIntent().getData() : null).init();
    }

    @Override
    protected void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);

        // If we receive a new intent, replace the intent used by getIntent
        setIntent(intent);

        // Runs after setIntent so the re-initialised session works from the new intent rather than
        // the old one.
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).reInit();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // BEFORE doing anything else! If there isn't a valid set of google libraries, this isn't going to work!
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS shows the platform's error dialog, whose cancel finishes
        // the activity. The return skips migration and routing, so nothing proceeds until a later
        // resume passes this check.
        final int result = googleAPI.isGooglePlayServicesAvailable(this);

        if (result != ConnectionResult.SUCCESS)
        {
            googleAPI.getErrorDialog(this,result, 0, dialogInterface -> finish()).show();
            return;
        }

        // The callback forwards progress and completion to the activity's own handlers.
        mMigrationTask = DataMigrationTask.getInstance();
        mMigrationTask.setCallback(new DataMigrationTask.Callback()
        {
            @Override
            public void onMigrationProgress(String msg)
            {
                onDatabaseMigrationProgress(msg);
            }

            @Override
            public void onMigrationFinished()
            {
                onDatabaseMigrationFinished();
            }
        });

        // Reuses the dialog from an earlier resume if migration had not yet finished it.
        if (mMigrationProgress == null)
        {
            mMigrationProgress = new ProgressDialog(this);
            mMigrationProgress.setTitle(R.string.configuring_database_title);
            mMigrationProgress.setIndeterminate(true);
            mMigrationProgress.setCancelable(false);
        }

        // Three cases: a migration already running is shown with its latest message; a pending one
        // is started only if the store or the migration history needs it; otherwise routing
        // happens at once.
        if (mMigrationTask.isRunning())
        {
            // If I'm already running, let's rock and roll
            mMigrationProgress.show();
            // The dialog is shown before the message is pushed, because
            // onDatabaseMigrationProgress ignores messages while the dialog is hidden.
            onDatabaseMigrationProgress(mMigrationTask.getRecentMessage());
        }
        else if (mMigrationTask.isPending() && (PersistentStore.needUpgrade(this) ||
                MigrationHistory.isMigrationRequired(this)))
        {
            // Database upgrade needed
            mMigrationTask.start(this);
            mMigrationProgress.show();
            onDatabaseMigrationProgress(mMigrationTask.getRecentMessage());
        }
        else
        {
            // Database already up to date
            onDatabaseMigrationFinished();
        }
    }

    @Override
    public void onBackPressed()
    {
        // On the login form, back finishes the screen. From a fragment pushed by pushFragment,
        // super pops that back stack entry and returns to the previous fragment.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof LoginFragment)
        {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // cancel(false) lets doInBackground run to its end, but AsyncTask then skips
        // onPostExecute, so results never reach a paused activity. Clearing the fields lets a
        // fresh task start later.
        if (mAuthenticationTask != null)
        {
            mAuthenticationTask.cancel(false);
            mAuthenticationTask = null;
        }

        if (mLoginLinkTask != null)
        {
            mLoginLinkTask.cancel(false);
            mLoginLinkTask = null;
        }

        if (mResetPasswordTask != null)
        {
            mResetPasswordTask.cancel(false);
            mResetPasswordTask = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Detaching the callback stops the singleton task from calling into this destroyed
        // instance.
        if (mMigrationTask != null)
        {
            mMigrationTask.setCallback(null);
            mMigrationTask = null;
        }

        if (mMigrationProgress != null)
        {
            mMigrationProgress.dismiss();
            mMigrationProgress = null;
        }
    }

    @Override
    public void onLoginButtonClick()
    {
        // A new login fragment goes on the back stack with the horizontal slide.
        final LoginFragment loginFragment = new LoginFragment();
        pushFragment(loginFragment, true, TAG_LOGIN_FRAGMENT);
    }

    @Override
    public void onLogin(final String email, final String password)
    {
        // An AsyncTask instance runs only once, so every attempt gets a new task that replaces the
        // field.
        mAuthenticationTask = new AuthenticationTask(this, email, password);
        mAuthenticationTask.execute();
    }

    @Override
    public void onResetPasswordButtonClick()
    {
        final ResetPasswordFragment resetPasswordFragment = new ResetPasswordFragment();
        pushFragment(resetPasswordFragment, true, TAG_RESET_PASSWORD_FRAGMENT);
    }

    @Override
    public void onResetPassword(String email)
    {
        KeyboardUtils.hideSoftKeyboard(this);
        // The email becomes params[0] in ResetPasswordTask.doInBackground.
        mResetPasswordTask = new ResetPasswordTask(this);
        mResetPasswordTask.execute(email);
    }

    @Override
    public void hideFulcrumLogo()
    {
        hideLogo();
    }

    @Override
    public void showFulcrumLogo()
    {
        showLogo();
    }

    private void configureHost()
    {
        // The dialog is built with this activity, which receives onChangeRegion when the region
        // changes.
        ServerConfigurationDialog serverConfigurationDialog = new ServerConfigurationDialog(this);
        serverConfigurationDialog.show(getSupportFragmentManager(), "ServerConfigurationDialog");
    }

    private void hideLogo()
    {
        fulcrumLogo.setVisibility(View.GONE);
    }

    private void showLogo()
    {
        fulcrumLogo.setVisibility(View.VISIBLE);
    }

    /**
     * When slideHorizontal is true, the four animations cover enter, exit, pop-enter and pop-exit,
     * and a back stack entry lets back reverse the change. When false, the standard open
     * transition is used with no back stack entry. Both callers here pass true.
     */
    private void pushFragment(Fragment fragment, boolean slideHorizontal, String tag)
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (slideHorizontal)
        {
            ft.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left,android.R.anim.slide_in_left,android.R.anim.slide_out_right);
            ft.addToBackStack(null);
        }
        else
        {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        ft.replace(R.id.container,fragment,tag);
        ft.commit();
    }

    ////////////////////////////////////////////
    // DATABASE MIGRATION
    ////////////////////////////////////////////

    private void onDatabaseMigrationProgress(String message)
    {
        // A null message, or a dialog that is missing or not showing, leaves the dialog untouched.
        if (mMigrationProgress != null && mMigrationProgress.isShowing() && message != null)
        {
            mMigrationProgress.setMessage(message);
        }
    }

    private void onDatabaseMigrationFinished()
    {
        // Nulling the field makes a later onResume build a fresh dialog only if migration is
        // needed again.
        if (mMigrationProgress != null)
        {
            mMigrationProgress.dismiss();
            mMigrationProgress = null;
        }

        // Check if there is an active account
        final Account account = Account.getActiveAccount(this);

        final Intent intent = getIntent();
        final Uri data = intent.getData();
        // Intent data whose host is "login" is treated as a login link and wins over any existing
        // active account. The link carries user_id, email, organization_id, domain and token query
        // parameters.
        if (data != null && data.getHost().equals(LAUNCH_ACTION_LOGIN))
        {
            // Sign in only once the server confirms the link's token belongs to its user and organization
            mLoginLinkTask = new LoginLinkTask(this, data);
            mLoginLinkTask.execute();
        }
        else if (account != null)
        {
            // Launch the main Fulcrum application!
            LaunchAppUtils.Companion.startDashboardActivity(this);
        }
    }

    ////////////////////////////////////////////
    // AUTHENTICATION CALLBACK
    ////////////////////////////////////////////

    private static class AuthenticationTask extends AsyncTask<Void, Void, Map>
    {
        /**
         * A weak reference keeps a pending request from holding a finished activity in memory.
         */
        private final WeakReference<LaunchActivity> mActivity;
        private final RestClient mClient;
        private final String mUsername;
        private final String mPassword;
        /**
         * Set only when the request throws IOException; it is handed to onAuthenticationFailure.
         */
        private Exception mException;

        public AuthenticationTask(LaunchActivity activity, String username, String password)
        {
            mActivity = new WeakReference<>(activity);
            final ClientInfo clientInfo = ClientInfoUtils.getClientInfo(mActivity.get());
            final ApiServiceFactory factory = new ApiServiceFactory();
            // The third argument is empty here, whereas LoginLinkTask passes the link's token;
            // this request authenticates with the username and password given to getAccount.
            mClient = new RestClient(factory,clientInfo,"");
            mUsername = username;
            mPassword = password;
        }

        @Override
        protected HashMap<String,Object> doInBackground(Void... params)
        {
            // Stays null if the request throws, and onPostExecute treats null as failure.
            HashMap<String,Object> response = null;
            try
            {
                response = mClient.getAccount(mUsername,mPassword);
            }
            catch (IOException e)
            {
                mException = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(Map account)
        {
            super.onPostExecute(account);
            if (account != null)
            {
                ArrayList<Account> list = null;
                // Each entry of the "contexts" array becomes an Account built from the whole
                // response plus that entry's map, so 3 contexts give 3 accounts. A missing or
                // empty array leaves list null, which onAuthenticationSuccess handles as the
                // zero-contexts case.
                final ArrayList<Object> data = JSONUtils.getArrayList(account,"contexts");
                if (data != null && data.size() > 0)
                {
                    list = new ArrayList<>();
                    for (final Object object : data)
                    {
                        list.add(Account.getAccount(account, JSONUtils.getHashMap(object)));
                    }
                }

                final String email = JSONUtils.getString(account, "email");

                mActivity.get().onAuthenticationSuccess(list, email);
            }
            else
            {
                mActivity.get().onAuthenticationFailure(mException);
            }
        }
    }

    private static class LoginLinkTask extends AsyncTask<Void, Void, Map>
    {
        private final WeakReference<LaunchActivity> mActivity;
        private final RestClient mClient;
        private final Uri mUri;

        public LoginLinkTask(LaunchActivity activity, Uri uri)
        {
            mActivity = new WeakReference<>(activity);
            final ClientInfo clientInfo = ClientInfoUtils.getClientInfo(mActivity.get());
            final ApiServiceFactory factory = new ApiServiceFactory();
            // The link's token becomes the client's token, so the no-argument getAccount asks the
            // server for the user that token belongs to.
            mClient = new RestClient(factory,clientInfo,uri.getQueryParameter("token"));
            mUri = uri;
        }

        @Override
        protected HashMap<String,Object> doInBackground(Void... params)
        {
            try
            {
                return mClient.getAccount();
            }
            catch (IOException e)
            {
                // On a network error the result is null, and onPostExecute falls through to the
                // error toast.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Map user)
        {
            super.onPostExecute(user);
            final ArrayList<Object> data = JSONUtils.getArrayList(user,"contexts");
            // The link is accepted only if the server's user id equals the link's user_id and some
            // context matches both organization_id and domain. For example, user_id=42 with
            // organization_id=7 passes when the response id is "42" and one context has id "7" and
            // the same domain.
            if (data != null && TextUtils.equals(JSONUtils.getString(user, "id"), mUri.getQueryParameter("user_id")))
            {
                for (final Object object : data)
                {
                    final HashMap<String,Object> context = JSONUtils.getHashMap(object);
                    if (TextUtils.equals(JSONUtils.getString(context, "id"), mUri.getQueryParameter("organization_id"))
                            && TextUtils.equals(JSONUtils.getString(context, "domain"), mUri.getQueryParameter("domain")))
                    {
                        mActivity.get().handleLoginAction(mUri);
                        return;
                    }
                }
            }
            // Reached on any mismatch, or when no contexts came back.
            Toast.makeText(mActivity.get(),R.string.error, Toast.LENGTH_LONG).show();
        }
    }

    private void handleLoginAction(final Uri uri)
    {
        // All five values come from the link itself; the server check in LoginLinkTask has already
        // matched the user, organization and domain.
        final String userId = uri.getQueryParameter("user_id");
        final String email = uri.getQueryParameter("email");
        final String organizationId = uri.getQueryParameter("organization_id");
        final String domain = uri.getQueryParameter("domain");
        final String token = uri.getQueryParameter("token");

        // Any empty value among the five stops the login with an error toast, and no account is
        // created.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(email) || TextUtils.isEmpty(organizationId) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(token))
        {
            Toast.makeText(this,R.string.error, Toast.LENGTH_LONG).show();
            return;
        }

        // The order matters: the account is built, saved, made active and then synced, so the sync
        // runs against the stored active account.
        final Account account = Account.setupAccount(userId, email, organizationId, domain, token);

        // save account
        account.save();

        // set active
        Account.setActiveAccount(account);

        // sync data
        ((Fulcrum)getApplicationContext()).getAppContainer().getSyncServiceManager().synchronizeData(account);

        // proceed to the next activity
        final Intent intent = new Intent(this, OverviewRootActivity.class);
        startActivity(intent);

        // Finishing keeps back from returning to the launch screen.
        finish();
    }

    private void onAuthenticationSuccess(ArrayList<Account> accounts, String email)
    {
        // The login event is logged whenever the server answered, even when it returned zero
        // contexts.
        FulcrumLogger.logLogin();

        // One account is selected directly, two or more open the picker, and a null or empty list
        // shows the zero-contexts dialog.
        if (accounts != null && accounts.size() > 0)
        {
            if (accounts.size() == 1)
            {
                final Account account = accounts.get(0);
                // Go directly to the main Fulcrum application
                LaunchAppUtils.Companion.selectAccount(this, account);
            }
            else
            {
                showAccountPicker(accounts);
            }
        }
        else
        {
            // No contexts to select
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.zero_contexts_title);
            // The signed-in email is inserted into the message's format string.
            builder.setMessage(getResources().getString(R.string.zero_contexts_message,email));
            builder.show();

            // Clear out any progress views
            resetIsLoginFormValid();
        }
    }

    private void onAuthenticationFailure(final Exception exception)
    {
        // The callback can arrive while the activity is finishing or destroyed, and a dialog
        // cannot be shown then.
        if (!isFinishing() && !isDestroyed())
        {
            CustomAlertDialog alertDialog = new CustomAlertDialog(this, null);
            alertDialog.show(getString(R.string.login_failed_title),getString(R.string.invalid_credentials_message),false,DialogId.INVALID_CREDENTIALS_DIALOG_ID,getString(R.string.try_againt), "");
            KeyboardUtils.hideSoftKeyboard(this);

            // Clear out any progress views
            resetIsLoginFormValid();
        }
    }

    ////////////////////////////////////////////
    // HELPERS
    ////////////////////////////////////////////

    private void showAccountPicker(final ArrayList<Account> accounts)
    {
        // The list is passed to the picker through a static setter on its companion, not as an
        // intent extra, and it is set before the activity starts.
        SelectOrganizationActivity.Companion.setOrganizationList(accounts);

        final Intent picker = new Intent(this, SelectOrganizationActivity.class);

        // Pass the launch data on to the picker
        final Intent intent = getIntent();
        // The launch data, such as a login link, is forwarded so the picker gets the same URI.
        picker.setData(intent.getData());
        startActivity(picker);
    }

    private void showRemovedUserAlert(int numContexts)
    {
        // A count of 0 chooses the authentication-error title and no-context message; any other
        // count chooses the select-new-account pair.
        final int titleResId = numContexts == 0 ? R.string.authentication_error_title : R.string.select_new_account_title;
        final int messageResId = numContexts == 0 ? R.string.removed_user_no_context_message : R.string.removed_user_select_context_message;
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(R.string.okay, (dialog1, which) -> {
                    dialog1.dismiss();
                }).create();
        dialog.show();
    }

    private void resetIsLoginFormValid()
    {
        // Does nothing when no fragment carries the login tag.
        LoginFragment loginFragment = (LoginFragment)getSupportFragmentManager().findFragmentByTag(TAG_LOGIN_FRAGMENT);
        if (loginFragment != null)
        {
            loginFragment.resetIsLoginFormValid();
        }
    }

    private static class ResetPasswordTask extends AsyncTask<String, Void, Boolean>
    {
        private final WeakReference<LaunchActivity> mActivity;
        private final RestClient mClient;
        private Exception mException;

        public ResetPasswordTask(LaunchActivity activity)
        {
            mActivity = new WeakReference<>(activity);
            final ClientInfo clientInfo = ClientInfoUtils.getClientInfo(mActivity.get());
            final ApiServiceFactory factory = new ApiServiceFactory();
            // Uses an empty token like AuthenticationTask; the email is sent with the request
            // itself.
            mClient = new RestClient(factory,clientInfo,"");

        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                // params[0] is the email passed to execute; the server's answer comes back as a
                // boolean.
                return mClient.resetPassword(params[0]);
            }
            catch (IOException e)
            {
                // Returning false with an exception set tells onPasswordReset that the request
                // failed, not that the email was rejected.
                mException = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);
            // A false result with no exception means the server refused the email.
            mActivity.get().onPasswordReset(aBoolean, mException);
        }
    }

    private void onPasswordReset(boolean result, Exception exception)
    {
        // True shows a confirmation. False without an exception shows an email-not-found toast.
        // False with an exception shows the exception's message in a dialog and re-enables the
        // reset button.
        if (result)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.reset_password_confirmation);
            builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Popping undoes the back stack entry added by pushFragment and returns the
                    // user to the login form.
                    getSupportFragmentManager().popBackStackImmediate();
                }
            });
            builder.show();
        }
        else
        {
            if (exception == null)
            {
                Toast.makeText(this, R.string.email_not_found, Toast.LENGTH_SHORT).show();
            }
            else
            {
                GenericDialog dialog = new GenericDialog();
                dialog.setTitle(R.string.error);
                dialog.setMessage(exception.getMessage());
                dialog.setPositiveButtonText(R.string.okay);
                dialog.show(getSupportFragmentManager(),TAG_RESET_PASSWORD_ERROR);

                ResetPasswordFragment fragment = (ResetPasswordFragment)getSupportFragmentManager().findFragmentByTag(TAG_RESET_PASSWORD_FRAGMENT);
                if (fragment != null)
                {
                    // Re-enabling the button lets the user send the request again after the error.
                    fragment.setButtonEnabled(true);
                }
            }
        }
    }

    @Override
    public void onChangeRegion()
    {
        // Whatever is in the container is replaced with a new login fragment under the same tag,
        // with no back stack entry.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment loginFragment = new LoginFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container,loginFragment, TAG_LOGIN_FRAGMENT);
        transaction.commit();
    }
}
