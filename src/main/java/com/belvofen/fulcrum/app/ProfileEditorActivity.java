/*
 * Lets the user of the active account edit their name, email, phone and profile photo, and sends
 * the changes to the server. The save menu item validates text edits and sends them through
 * UpdateProfileTask only when they differ from the stored account. A photo from the camera or the
 * gallery goes into one shared file, is cropped square in place, and is uploaded by
 * UpdateProfileImageTask. Both tasks report to onUpdateProfile, which refreshes the stored and
 * active account and returns it as the activity result. onPause cancels both tasks and dismisses
 * the progress dialog.
 */
package com.belvofen.fulcrum.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.api.ApiServiceFactory;
import com.belvofen.fulcrum.api.RestClient;
import com.belvofen.fulcrum.app.util.ClientInfo;
import com.belvofen.fulcrum.app.util.ClientInfoUtils;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.util.FileUtils;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.IntentUtils;
import com.belvofen.fulcrum.util.KeyboardUtils;
import com.belvofen.fulcrum.util.PermissionsUtils;
import com.belvofen.fulcrum.util.RoundedTransformation;
import com.belvofen.fulcrum.util.StreamUtils;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ProfileEditorActivity extends FulcrumActivity
{
	private static final String TAG_UPDATE_PROFILE_EXCEPTION_DIALOG = "TAG_UPDATE_PROFILE_EXCEPTION_DIALOG";
	private static final String TAG_INVALID_DATA = "TAG_INVALID_DATA";

	/**
	 * Every photo step uses this one path: the camera's target, the gallery copy, the crop input
	 * and output, and the upload source. A new photo therefore replaces the previous one.
	 */
	private static File getProfilePhotoFile(Context context)
	{
		File thumbnailsDir = FileUtils.getFulcrumDataDir(context, FileUtils.FulcrumDirectoryType.thumbnails);
		return new File(thumbnailsDir, "profile_photo.jpg");
	}
	
	/**
	 * Loaded in onCreate and replaced by a freshly read copy after each successful update.
	 */
	private Account mAccount;
	private ImageView mProfileImageView;
	private TextInputEditText mFirstNameInput;
	private TextInputEditText mLastNameInput;
	private TextInputEditText mEmailInput;
	private TextInputEditText mPhoneInput;
	private ProgressDialog mProgressDialog;

	/**
	 * Kept so the save item can ignore a second tap while an update runs, and so onPause can
	 * cancel it.
	 */
	private UpdateProfileTask mUpdateProfileTask;
	private UpdateProfileImageTask mUpdateProfileImageTask;
	/**
	 * Both launchers are registered in onCreate, before the activity starts, as
	 * registerForActivityResult requires. The code passed to getActivityLauncher decides how each
	 * result is handled.
	 */
	private ActivityResultLauncher<Intent> activityCameraLauncher;
	private ActivityResultLauncher<Intent> activityGalleryLauncher;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile_editor);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		setTitle("Edit Profile");
		toolbar.setNavigationIcon(R.drawable.ic_back_left); // back button set
		toolbar.setNavigationOnClickListener(v -> {
			onBackPressed();
		});

		// Everything below reads this account, so with no active account the activity closes at
		// once.
		mAccount = Account.getActiveAccount(this);
		if (mAccount == null)
		{
			finish();
			return;
		}

		// 101 = camera capture, 102 = gallery pick
		activityCameraLauncher = getActivityLauncher(101);
		activityGalleryLauncher = getActivityLauncher(102);

		mProfileImageView = (ImageView) findViewById(R.id.profile_image);
		mFirstNameInput = (TextInputEditText) findViewById(R.id.profile_first_name);
		mLastNameInput = (TextInputEditText) findViewById(R.id.profile_last_name);
		mEmailInput = (TextInputEditText) findViewById(R.id.profile_email_address);
		mPhoneInput = (TextInputEditText) findViewById(R.id.profile_phone);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.updating));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

		Picasso.get()
		.load(mAccount.getImageSmallPath())
		.placeholder(R.drawable.ic_person)
		.transform(new RoundedTransformation())
		.into(mProfileImageView);

		mFirstNameInput.setText(mAccount.getFirstName());
		mLastNameInput.setText(mAccount.getLastName());
		mEmailInput.setText(mAccount.getUserEmailAddress());
		mPhoneInput.setText(mAccount.getPhoneNumber());

		mProfileImageView.setOnClickListener(v ->
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Position 1 opens the gallery, and any other position, including 0, takes the camera
			// branch. The step starts here only when PermissionsUtils reports the permissions as
			// held. Otherwise onRequestPermissionsResult can start it once the request with that
			// code is answered.
			builder.setItems(R.array.profile_photo_options, (dialog, position) ->
			{
				// permission request codes: 16 = camera, 128 = gallery
				switch (position)
				{
					default:
						if (PermissionsUtils.checkPermissionsAndRequest(this, 16))
							startNativeCameraActivity();
						break;
					case 1:
						if (PermissionsUtils.checkPermissionsAndRequest(this, 128))
							startPhotoGalleryActivity();
						break;
				}
			});
			builder.create().show();
		});

		// Formats the number as it is typed, using the country of the device's default locale.
		mPhoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.getDefault().getCountry()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_profile_editor, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.menu_item_save_changes)
		{
			// Ignores repeated taps on save while a text update is still running.
			if (mUpdateProfileTask != null && mUpdateProfileTask.getStatus() == AsyncTask.Status.RUNNING)
				return true;

			String firstName = mFirstNameInput.getText().toString();
			String lastName = mLastNameInput.getText().toString();
			String phone = mPhoneInput.getText().toString();
			String email = mEmailInput.getText().toString();

			// validate
			ArrayList<String> errors = new ArrayList<>();
			// Only first name, last name and email are required, and an empty phone passes.
			// TextUtils.isEmpty is true only for null or zero length.
			if (TextUtils.isEmpty(firstName))
				errors.add(getResources().getString(R.string.required_field_validation_error, "First Name"));
			if (TextUtils.isEmpty(lastName))
				errors.add(getResources().getString(R.string.required_field_validation_error, "Last Name"));
			if (TextUtils.isEmpty(email))
				errors.add(getResources().getString(R.string.required_field_validation_error, "Business Email"));

			// All messages show together, one per line, and the editor stays open so they can be
			// corrected.
			if (!errors.isEmpty())
			{
				GenericDialog dialog = new GenericDialog();
				dialog.setMessage(TextUtils.join("\n", errors));
				dialog.setPositiveButtonText(R.string.okay);
				dialog.show(getSupportFragmentManager(), TAG_INVALID_DATA);
				return true;
			}

			// only update if something changed
			if (!accountProfileInSync(firstName, lastName, email, phone))
			{
				// The comparison above uses the untrimmed text, while the values sent are trimmed.
				// When nothing changed, the activity closes without setting a result.
				KeyboardUtils.hideSoftKeyboard(this);
				mProgressDialog.show();
				mUpdateProfileTask = new UpdateProfileTask(this, mAccount);
				// The order of these values must match the params indexes used in
				// UpdateProfileTask.doInBackground: first name, last name, email, phone.
				mUpdateProfileTask.execute(firstName.trim(), lastName.trim(), email.trim(), phone.trim());
			}
			else
				finish();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			// Only the crop result is handled here, because camera and gallery results arrive
			// through the launchers. The crop wrote its output back into the profile photo file,
			// so that file is uploaded.
			if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
			{
				mProgressDialog.show();
				mUpdateProfileImageTask = new UpdateProfileImageTask(this, mAccount);
				mUpdateProfileImageTask.execute(getProfilePhotoFile(this));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// With cancel(false) a request already running completes, but AsyncTask then calls
		// onCancelled instead of onPostExecute. A result that arrives after the pause is therefore
		// dropped.
		if (mUpdateProfileImageTask != null)
			mUpdateProfileImageTask.cancel(false);
		
		if (mUpdateProfileTask != null)
			mUpdateProfileTask.cancel(false);

		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The request code is tested as bit flags, 16 for camera and 128 for gallery. The first
		// granted result starts the matching step and ends the loop, and each result before it
		// shows a toast. For example, code 16 with results [denied, granted] shows one toast and
		// then opens the camera.
		for (int result: grantResults)
		{
			if (result == PackageManager.PERMISSION_GRANTED && (requestCode & 16) == 16)
			{
				startNativeCameraActivity();
				break;
			}
			if (result == PackageManager.PERMISSION_GRANTED && (requestCode & 128) == 128)
			{
				startPhotoGalleryActivity();
				break;
			}
			Toast.makeText(this, R.string.permissions_required, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * True only when all four values equal the stored ones exactly, with case and surrounding
	 * spaces counted.
	 */
	private boolean accountProfileInSync(String firstName, String lastName, String email, String phone)
	{
		return mAccount.getFirstName().equals(firstName) && mAccount.getLastName().equals(lastName) && mAccount.getUserEmailAddress().equals(email) && mAccount.getPhoneNumber().equals(phone);
	}

	/**
	 * For 102 the picked content is first copied into the profile photo file and then cropped. For
	 * 101 cropping starts directly, because the camera was given that file. A cancelled result, or
	 * a gallery result with no data, does nothing.
	 */
	private ActivityResultLauncher<Intent> getActivityLauncher(int arg) 
	{
		return registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), result -> 
			{
				if (result.getResultCode() == RESULT_OK)
				{
					if (arg == 102 && result.getData() != null)
					{
						copyProfileImage(result.getData());
						setNewImage();
					} 
					else if (arg == 101)
						setNewImage();
				}
			});
	}


	/**
	 * Shared completion for both tasks. A null profile means the request threw, and the dialog
	 * shows the exception's class name. Otherwise the server's map is merged into the stored
	 * account. finishActivity is true for text edits, which close the editor, and false for photo
	 * uploads, which stay open and reload the image.
	 */
	private void onUpdateProfile(HashMap<String, Object> accountProfile, Exception exception, boolean finishActivity)
	{
		if (accountProfile == null)
		{
			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			GenericDialog dialog = new GenericDialog();
			dialog.setMessage(getString(R.string.account_update_error, exception.getClass().getSimpleName()));
			dialog.setPositiveButtonText(R.string.okay);
			dialog.show(getSupportFragmentManager(), TAG_UPDATE_PROFILE_EXCEPTION_DIALOG);
		}
		else
		{
			mAccount.synchronizeAccounts(accountProfile);
			// The account is read again by row ID after the merge, so the active account and the
			// result extra carry the stored data.
			mAccount = Account.getAccount(mAccount.getRowID(), true);
			Account.setActiveAccount(mAccount);

			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			// tell the caller that profile info has changed
			Intent intent = new Intent();
			// The caller reads the updated account from this extra when the result is RESULT_OK.
			intent.putExtra("fulcrum:arg:account", mAccount);
			setResult(RESULT_OK, intent);

			if (finishActivity)
				finish();
			else
			{
				Picasso.get()
				.load(mAccount.getImageSmallPath())
				.transform(new RoundedTransformation())
				.into(mProfileImageView);
			}
		}
	}

	/**
	 * Calls updateProfile off the main thread using the account's token. An IOException is kept in
	 * mException and signalled to onUpdateProfile by a null result.
	 */
	private static class UpdateProfileTask extends AsyncTask<String, Void, HashMap<String, Object>>
	{
		private final ProfileEditorActivity mActivity;
		private final RestClient mClient;
		private Exception mException;

		public UpdateProfileTask(ProfileEditorActivity activity, Account account)
		{
			mActivity = activity;
			ClientInfo clientInfo = ClientInfoUtils.getClientInfo(activity);
			mClient = new RestClient(new ApiServiceFactory(), clientInfo, account.getToken());

		}

		@Override
		protected HashMap<String, Object> doInBackground(String... params)
		{
			try
			{
				return mClient.updateProfile(params[0], params[1], params[2], params[3]);
			}
			catch (IOException e)
			{
				mException = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> object)
		{
			super.onPostExecute(object);
			mActivity.onUpdateProfile(object, mException, true);
		}
	}

	/**
	 * Uploads the given file off the main thread. It reports failure the same way as
	 * UpdateProfileTask, with a null result and the stored exception.
	 */
	private static class UpdateProfileImageTask extends AsyncTask<File, Void, HashMap<String, Object>>
	{
		private final ProfileEditorActivity mActivity;
		private final RestClient mClient;
		private Exception mException;

		public UpdateProfileImageTask(ProfileEditorActivity activity, Account account)
		{
			mActivity = activity;
			ClientInfo clientInfo = ClientInfoUtils.getClientInfo(activity);
			mClient = new RestClient(new ApiServiceFactory(), clientInfo, account.getToken());

		}

		@Override
		protected HashMap<String, Object> doInBackground(File... params)
		{
			try
			{
				return mClient.uploadProfileImage(params[0]);
			}
			catch (IOException e)
			{
				mException = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> object)
		{
			super.onPostExecute(object);
			mActivity.onUpdateProfile(object, mException, false);
		}
	}

	/**
	 * Opens the cropper on the profile photo file, locked to a 1:1 ratio, and writes the output
	 * back to the same URI. The result comes to onActivityResult under
	 * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
	 */
	private void setNewImage()
	{
		Uri imageURI = FileUtils.getShareableUriForFile(this, getProfilePhotoFile(this));
		CropImage.activity(imageURI)
		.setFixAspectRatio(true)
		.setAspectRatio(1, 1)
		.setOutputUri(imageURI)
		.start(this);
	}

	private void startNativeCameraActivity()
	{
		File file = getProfilePhotoFile(this);
		Intent intent = IntentUtils.captureImage(this, file);
		// A null intent from IntentUtils means capture cannot start, so nothing happens.
		if (intent != null) {
			activityCameraLauncher.launch(intent);
		}
	}

	/**
	 * Asks for a local JPEG that can be opened as a stream, and launches only when
	 * IntentUtils.showIntentSafe allows it.
	 */
	private void startPhotoGalleryActivity()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		intent.setType("image/jpeg");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		if(IntentUtils.showIntentSafe(this, intent))
			activityGalleryLauncher.launch(intent);
	}

	private void copyProfileImage(Intent intent)
	{
		Uri uri = intent.getData();
		if (uri == null)
		{
			Toast.makeText(this, R.string.import_photo_failed, Toast.LENGTH_LONG).show();
			return;
		}

		// On a read or write error the partial file is deleted and the error is logged. The
		// launcher callback still calls setNewImage afterwards.
		File f = getProfilePhotoFile(this);

		try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
			StreamUtils.writeToFile(inputStream, f);
		} catch (IOException e) {
			FileUtils.delete(f);
			FulcrumLogger.log(e);
		}

	}
}
