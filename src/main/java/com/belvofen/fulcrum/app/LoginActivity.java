/*
 * Shows the sign-in screen, but first runs or waits on a database migration in onResume. When the
 * migration finishes, an already active account goes straight to the dashboard; otherwise the
 * hidden username, password and login controls are revealed. Logging in runs AuthenticationTask
 * off the main thread and turns the returned user's contexts into accounts, then activates the
 * single one or offers a picker. Activating an account starts a sync and opens the dashboard, or
 * routes a launch URI whose host names an action. The authentication task is cancelled on pause,
 * and the migration callback is detached on destroy.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.api.RestClient;
import com.belvofen.fulcrum.data.DataMigrationTask;
import com.belvofen.fulcrum.data.MigrationHistory;
import com.belvofen.fulcrum.data.PersistentStore;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.app.dashboard.DashboardActivity;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.util.AlertUtils;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.KeyboardUtils;
import com.belvofen.fulcrum.util.NetworkUtils;
import com.belvofen.fulcrum.view.FulcrumLogoImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends FulcrumActivity {
	/**
	 * Each launch action is matched against the host of the launch URI, so a URI whose host is
	 * new-record selects LAUNCH_ACTION_NEW_RECORD.
	 */
	private static final String LAUNCH_ACTION_OPEN = "open";
	private static final String LAUNCH_ACTION_NEW_RECORD = "new-record";
	private static final String LAUNCH_ACTION_EDIT_RECORD = "edit-record";

	private EditText mUsername;
	private EditText mPassword;
	private Button mLoginButton;

	private AuthenticationTask mAuthenticationTask;
	private DataMigrationTask mMigrationTask;
	private ProgressDialog mMigrationProgress;

	public static void start(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		FulcrumLogoImageView fulcrumLogo = (FulcrumLogoImageView) findViewById(R.id.fulcrum_logo);
		mUsername = (EditText) findViewById(R.id.username_field);
		mPassword = (EditText) findViewById(R.id.password_field);
		mLoginButton = (Button) findViewById(R.id.login_btn);
		Button createAcctButton = (Button) findViewById(R.id.create_account_btn);

		// The fields stay hidden until onDatabaseMigrationFinished finds no active account, so the
		// form never appears during a migration or just before forwarding to the dashboard.
		mUsername.setVisibility(View.INVISIBLE);
		mPassword.setVisibility(View.INVISIBLE);
		mLoginButton.setVisibility(View.INVISIBLE);

		// One watcher serves both fields and re-evaluates the login button after every edit.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				resetIsLoginFormValid();
			}
		};

		fulcrumLogo.setOnDoubleTapListener(new FulcrumLogoImageView.OnDoubleTapListener() {
			@Override
			public void onFulcrumLogoDoubleTap() {
				onSpatialLogoDoubleTapped();
			}
		});

		mUsername.addTextChangedListener(textWatcher);
		mPassword.addTextChangedListener(textWatcher);

		// Starts disabled because both fields are empty when the screen is created.
		mLoginButton.setEnabled(false);

		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoginButtonClicked();
			}
		});

		createAcctButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, AccountCreationActivity.class);
				startActivity(intent);
				// Finishing here keeps the back button in account creation from returning to this
				// screen.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The callback is re-registered on every resume so that a migration already running can
		// report its progress and completion to this instance.
		mMigrationTask = DataMigrationTask.getInstance(this);
		mMigrationTask.setCallback(new DataMigrationTask.Callback() {
			@Override
			public void onMigrationProgress(String message) {
				onDatabaseMigrationProgress(message);
			}

			@Override
			public void onMigrationFinished() {
				onDatabaseMigrationFinished();
			}
		});

		// The dialog is rebuilt only after onDatabaseMigrationFinished or onDestroy has cleared
		// it.
		if (mMigrationProgress == null) {
			mMigrationProgress = new ProgressDialog(this);
			mMigrationProgress.setTitle(R.string.configuring_database_title);
			mMigrationProgress.setIndeterminate(true);
			mMigrationProgress.setCancelable(false);
		}

		// A running migration just shows progress. A pending one is started only when the store or
		// the migration history says an upgrade is needed. Otherwise the migration counts as
		// finished at once, which forwards to the dashboard or reveals the form.
		if (mMigrationTask.isRunning()) {
			mMigrationProgress.show();
			onDatabaseMigrationProgress(mMigrationTask.getRecentMessage());
		} else if (mMigrationTask.isPending() && (PersistentStore.needUpgrade(this) || MigrationHistory.isMigrationRequired(this))) {
			mMigrationTask.start();
			mMigrationProgress.show();
			onDatabaseMigrationProgress(mMigrationTask.getRecentMessage());
		} else {
			onDatabaseMigrationFinished();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// With cancel(false), doInBackground still completes, but AsyncTask then skips
		// onPostExecute, so no alert or navigation follows once the screen leaves the foreground.
		cancelAuthentication();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mMigrationTask != null) {
			// Detaching the callback stops the migration task from calling into a destroyed
			// activity.
			mMigrationTask.setCallback(null);
			mMigrationTask = null;
		}
		if (mMigrationProgress != null) {
			mMigrationProgress.dismiss();
			mMigrationProgress = null;
		}
	}

	private void resetIsLoginFormValid() {
		mLoginButton.setEnabled(isLoginFormValid());
	}

	private void onLoginButtonClicked() {
		// The form is checked again here, even though the button is disabled while the form is
		// invalid.
		if (isLoginFormValid()) {
			if (NetworkUtils.isConnected(this)) {

				// Disabling the button prevents a second concurrent task. resetIsLoginFormValid
				// re-enables it after a failure, after a zero-context result, or when the account
				// picker is dismissed.
				mLoginButton.setEnabled(false);
				String username = mUsername.getText().toString();
				String password = mPassword.getText().toString();
				mAuthenticationTask = new AuthenticationTask(this, username, password);
				mAuthenticationTask.execute();
			} else {
				AlertUtils.showNetworkUnavailableAlert(this);
			}
		}
	}

	private void onSpatialLogoDoubleTapped() {
		// Double-tapping the logo opens the server configuration dialog with an empty completion
		// callback.
		ServerConfigurationDialog dialog = new ServerConfigurationDialog(() -> { });
		dialog.show(getSupportFragmentManager(), "ServerConfigurationDialog");
	}

	private boolean isLoginFormValid() {
		String username = mUsername.getText().toString();
		String password = mPassword.getText().toString();
		// TextUtils.isEmpty tests only for null or zero length, so input made only of whitespace
		// counts as valid.
		return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
	}

	private void startDashboardActivity() {
		Intent intent = getIntent();
		Uri uri = intent.getData();
		// The URI host is taken as the action name; without a URI, the plain dashboard opens.
		if (uri != null) {
			startDashboardActivity(uri.getHost(), uri);
		} else {
			startActivity(new Intent(this, DashboardActivity.class));
			finish();
		}
	}

	/**
	 * Builds one intent for the action and then starts it and finishes. An empty or unknown
	 * action, or a missing form or record, shows a toast and falls back to the plain dashboard
	 * intent.
	 */
	private void startDashboardActivity(String action, Uri uri) {
		final Account account = Account.getActiveAccount(this);

		Intent intent = new Intent(this, DashboardActivity.class);
		if (TextUtils.isEmpty(action)) {
			Toast.makeText(this, R.string.error_opening_url_bad_action, Toast.LENGTH_LONG).show();
		} else if (action.equals(LAUNCH_ACTION_OPEN)) {
			String formID = uri.getQueryParameter("form_id");
			Form form = Form.getForm(account, formID);
			// A form_id that matches no local form triggers a warning. A found form becomes the
			// active form, and otherwise the dashboard opens unchanged.
			if (!TextUtils.isEmpty(formID) && form == null) {
				Toast.makeText(this, R.string.app_not_on_device, Toast.LENGTH_LONG).show();
			} else if (form != null) {
				UserSettings.setActiveFormID(this, form.getRowID());
			}
		} else if (action.equals(LAUNCH_ACTION_NEW_RECORD)) {
			String formID = uri.getQueryParameter("form_id");
			Form form = Form.getForm(account, formID);
			if (form == null) {
				Toast.makeText(this, R.string.app_not_on_device, Toast.LENGTH_LONG).show();
			} else {
				// A sync parameter with any value, or none, starts a sync and sends the editor
				// extras to the dashboard tagged with the action. Without it, the record editor
				// opens directly with the same extras.
				if (uri.getQueryParameterNames().contains("sync")) {
					SyncService.synchronizeData(this, account);
					intent.putExtra("DashboardActivity.EXTRA_ACTION", action);
				} else {
					intent = new Intent(this, RecordEditorActivity.class);
				}
				intent.putExtra("RecordEditorActivity.EXTRA_FORM_ID", form.getRowID());
				// All remaining query parameters are serialized as JSON and become the record's
				// default values.
				intent.putExtra("RecordEditorActivity.EXTRA_RECORD_DEFAULTS", JSONUtils.toJSONString(getRecordParameters(uri)));
			}
		} else if (action.equals(LAUNCH_ACTION_EDIT_RECORD)) {
			String recordID = uri.getQueryParameter("record_id");
			Record record = Record.getRecordByRemoteID(account, recordID);
			if (record == null) {
				Toast.makeText(this, R.string.record_not_on_device, Toast.LENGTH_LONG).show();
			} else {
				if (uri.getQueryParameterNames().contains("sync")) {
					SyncService.synchronizeData(this, account);
					intent.putExtra("DashboardActivity.EXTRA_ACTION", action);
				} else {
					intent = new Intent(this, RecordEditorActivity.class);
				}
				intent.putExtra("RecordEditorActivity.EXTRA_RECORD_ID", record.getRowID());
				intent.putExtra("RecordEditorActivity.EXTRA_RECORD_DEFAULTS", JSONUtils.toJSONString(getRecordParameters(uri)));
			}
		} else {
			Toast.makeText(this, R.string.error_opening_url_bad_action, Toast.LENGTH_LONG).show();
		}

		startActivity(intent);
		finish();
	}

	/**
	 * Copies every query parameter except form_id, record_id and sync. For example,
	 * ?form_id=5&sync&name=Oak yields {name=Oak}, and a repeated name keeps only its first value.
	 */
	private HashMap<String, String> getRecordParameters(Uri uri) {
		HashMap<String, String> data = new HashMap<String, String>();
		for (String name : uri.getQueryParameterNames()) {
			if (!name.equals("form_id") && !name.equals("record_id") && !name.equals("sync")) {
				data.put(name, uri.getQueryParameter(name));
			}
		}
		return data;
	}

	//---------------------------------
	// Authentication task
	//---------------------------------

	private void cancelAuthentication() {
		if (mAuthenticationTask != null) {
			mAuthenticationTask.cancel(false);
			mAuthenticationTask = null;
		}
	}

	/**
	 * The login is logged even when no accounts come back. A null or empty list shows an alert
	 * naming the email, one account is activated directly, and several open the picker.
	 */
	private void onAuthenticationSuccess(final ArrayList<Account> accounts, final String emailAddress) {
		FulcrumLogger.logLogin();

		if (accounts != null && accounts.size() > 0) {
			if (accounts.size() == 1) {
				Account account = accounts.get(0);
				setAccount(account);
			} else {
				showAccountPicker(accounts);
			}
		} else {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(R.string.zero_contexts_title);
			b.setMessage(getResources().getString(R.string.zero_contexts_message, emailAddress));
			b.show();

			resetIsLoginFormValid();
		}
	}

	private void onAuthenticationFailure(Exception error) {
		// A dialog needs a live window, so the alert is skipped once the activity is finishing or
		// destroyed.
		if (!isFinishing() && !isDestroyed()) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(R.string.login_failed_title);
			b.setMessage(AlertUtils.getExceptionMessage(this, error));
			b.show();

			KeyboardUtils.hideSoftKeyboard(this);
			resetIsLoginFormValid();
		}
	}

	private void setAccount(Account account) {
		// The account must be active before startDashboardActivity runs, because that method reads
		// Account.getActiveAccount.
		Account.setActiveAccount(account);
		SyncService.synchronizeData(this, account);
		startDashboardActivity();
	}

	private void showAccountPicker(final ArrayList<Account> accounts) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.select_account_title);

		// The labels keep the order of accounts, so the tapped index which maps straight back to
		// its account.
		final String[] titlesArr = new String[accounts.size()];
		for (int i = 0; i < accounts.size(); i++) {
			titlesArr[i] = accounts.get(i).getContextName();
		}

		b.setItems(titlesArr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setAccount(accounts.get(which));
			}
		});
		AlertDialog alert = b.create();
		// Any dismissal, whether by a choice or by backing out, re-enables the login button.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				resetIsLoginFormValid();
			}
		});
		alert.show();
	}

	//---------------------------------
	// Database Migration
	//---------------------------------

	// Migration Callback

	private void onDatabaseMigrationProgress(String message) {
		// Messages are dropped while the dialog is not showing, and null messages are ignored.
		if (mMigrationProgress != null && mMigrationProgress.isShowing() && message != null) {
			mMigrationProgress.setMessage(message);
		}
	}

	private void onDatabaseMigrationFinished() {
		if (mMigrationProgress != null) {
			// Clearing the dialog lets onResume build a fresh one next time.
			mMigrationProgress.dismiss();
			mMigrationProgress = null;
		}

		Account currentAccount = Account.getActiveAccount(this);

		if (currentAccount != null) {
			// An automatic post-launch sync applies only to an account that was already active; a
			// fresh login syncs in setAccount instead.
			if (UserSettings.isAutoSyncPostLaunchEnabled(this)) {
				SyncService.synchronizeData(this, currentAccount);
			}
			startDashboardActivity();
		} else {
			mUsername.setVisibility(View.VISIBLE);
			mPassword.setVisibility(View.VISIBLE);
			mLoginButton.setVisibility(View.VISIBLE);
		}
	}

	//---------------------------------
	// Authentication Task
	//---------------------------------

	private static class AuthenticationTask extends AsyncTask<Void, Void, Map> {
		/**
		 * The results are delivered to this activity from onPostExecute, which runs on the main
		 * thread.
		 */
		private final LoginActivity mActivity;
		private final RestClient mClient;
		private final String mUsername;
		private final String mPassword;
		/**
		 * Set only when getAccount throws an IOException. It is written in the background and read
		 * in onPostExecute, which AsyncTask runs after doInBackground.
		 */
		private Exception mException;

		public AuthenticationTask(LoginActivity activity, String username, String password) {
			mActivity = activity;
			mClient = new RestClient(mActivity);
			mUsername = username;
			mPassword = password;
		}

		@Override
		protected HashMap doInBackground(Void... args) {
			HashMap result = null;
			try {
				result = mClient.getAccount(mUsername, mPassword);
			} catch (IOException e) {
				mException = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map user) {
			super.onPostExecute(user);
			if (user != null) {
				// Each context is upserted as an Account together with the user map. A missing or
				// empty contexts list leaves accounts null, which onAuthenticationSuccess treats
				// as zero contexts.
				ArrayList<Object> contexts = JSONUtils.getArrayList(user, "contexts");
				ArrayList<Account> accounts = null;
				if (contexts != null && contexts.size() > 0) {
					accounts = new ArrayList<Account>();
					for (Object obj : contexts) {
						HashMap context = JSONUtils.getHashMap(obj);
						Account account = Account.upsert(user, context);
						accounts.add(account);
					}
				}
				String emailAddress = JSONUtils.getString(user, "email");
				mActivity.onAuthenticationSuccess(accounts, emailAddress);
			} else {
				mActivity.onAuthenticationFailure(mException);
			}
		}
	}
}
