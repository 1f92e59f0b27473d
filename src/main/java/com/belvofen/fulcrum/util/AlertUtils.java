/*
 * AlertUtils turns exceptions and a few fixed app situations into simple alert dialogs.
 * showExceptionAlert picks a dialog by exception type, and anything it does not recognise goes to
 * showGenericExceptionAlert, which takes its text from getExceptionMessage. Most methods build a
 * framework AlertDialog.Builder through newInstance and show it at once. The methods that take a
 * builder use the caller's builder, so the caller decides its context and styling.
 * getMaterialDialog returns its builder unshown, and the caller must show it.
 */
package com.belvofen.fulcrum.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.api.exception.FulcrumServiceException;
import com.belvofen.fulcrum.api.exception.InvalidCredentialsException;
import com.belvofen.fulcrum.api.exception.NetworkUnavailableException;
import com.belvofen.fulcrum.api.exception.ServerMaintenanceException;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

public class AlertUtils {

	public static void showExceptionAlert(Context context, final Exception e) {
		// The order of these instanceof checks matters. SocketTimeoutException is a subclass of
		// InterruptedIOException, so it must be tested before the InterruptedIOException branch,
		// or a read timeout would get the connect-timeout dialog. Anything that matches none of
		// these types falls through to the generic alert at the end.
		if (e instanceof  InvalidCredentialsException) {
			showInvalidCredentialsAlert(context);
		} else if (e instanceof ServerMaintenanceException) {
			showServerMaintenanceAlert(context);
		} else if (e instanceof NetworkUnavailableException) {
			showNetworkUnavailableAlert(context);
		} else if (e instanceof SSLException) {
			AlertDialog.Builder builder = newInstance(context);
			builder.setTitle(R.string.ssl_exception_title);
			builder.setMessage(R.string.ssl_exception_message);
			builder.show();

		} else if (e instanceof SocketTimeoutException) {
			AlertDialog.Builder builder = newInstance(context);
			builder.setTitle(R.string.socket_timeout_exception_title);
			builder.setMessage(R.string.socket_timeout_exception_message);
			builder.show();

		} else if (e instanceof InterruptedIOException) {
			// connect timeout exceptions are a subclass of InterruptedIOException
			AlertDialog.Builder builder = newInstance(context);
			builder.setTitle(R.string.connect_timeout_exception_title);
			builder.setMessage(R.string.connect_timeout_exception_message);
			builder.show();

		} else if (e instanceof UnknownHostException) {
			AlertDialog.Builder builder = newInstance(context);
			builder.setTitle(R.string.unknown_host_exception_title);
			builder.setMessage(R.string.unknown_host_exception_message);
			builder.show();

		} else if (e instanceof SocketException) {
			AlertDialog.Builder builder = newInstance(context);
			builder.setTitle(R.string.socket_exception_title);
			builder.setMessage(R.string.socket_exception_message);
			builder.show();

		} else {
			// Unlike the typed branches, the generic path only shows its dialog if the activity is
			// not finishing.
			showGenericExceptionAlert(context, e);
		}
	}

	/**
	 * This and the next two helpers show a dialog with a fixed title and message. Its only button
	 * is the default dismiss, so none takes a callback.
	 */
	public static void showNetworkUnavailableAlert(Context context) {
		AlertDialog.Builder builder = newInstance(context);
		builder.setTitle(R.string.internet_unavailable_title);
		builder.setMessage(R.string.internet_unavailable_message);
		builder.show();
	}

	public static void showInvalidCredentialsAlert(Context context) {
		AlertDialog.Builder builder = newInstance(context);
		builder.setTitle(R.string.invalid_credentials_title);
		builder.setMessage(R.string.invalid_credentials_message);
		builder.show();
	}

	public static void showServerMaintenanceAlert(Context context) {
		AlertDialog.Builder builder = newInstance(context);
		builder.setTitle(R.string.server_maintenance_title);
		builder.setMessage(R.string.server_maintenance_message);
		builder.show();
	}

	/**
	 * Used when no pre-defined action is configured for a given exception.
	 *
	 * @param context
	 * @param e
	 */
	public static void showGenericExceptionAlert(Context context, Exception e) {
		AlertDialog.Builder builder = newInstance(context);
		// The exception's simple class name serves as the title, since there is no string resource
		// for unknown types.
		builder.setTitle(e.getClass().getSimpleName());
		String message = getExceptionMessage(context, e);
		// getExceptionMessage can return null through getLocalizedMessage, so null and empty both
		// become an empty message.
		builder.setMessage(TextUtils.isEmpty(message) ? "" : message);
		// The cast means context must be an Activity here. A ClassCastException is thrown
		// otherwise. The isFinishing check skips showing a dialog for an activity that is being
		// torn down.
		if (!(((Activity) context).isFinishing())) {
			builder.show();
		}
	}

	public static void showGenericAlert(Context context, int title, int message) {
		AlertDialog.Builder builder = newInstance(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.show();
	}

	public static void showAttachmentAlert(Context context, String title, String message) {
		AlertDialog.Builder builder = newInstance(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.show();
	}

	/**
	 * This returns the builder without showing it, so the caller can add more options before
	 * calling show. The rightButton text becomes the negative button with a null listener, so
	 * tapping it just dismisses the dialog.
	 */
	public static MaterialAlertDialogBuilder getMaterialDialog(Context context, String title, String message, String rightButton) {
		MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(context);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		dialogBuilder.setNegativeButton(rightButton, null);
		return dialogBuilder;
	}

	public static void showPermissionsAlert(Context context, String permissionKey) {
		AlertDialog.Builder builder = newInstance(context);
		// The keys are compared without regard to case, so "CAN_RUN_REPORTS" also matches. A null
		// or unknown key falls to the generic permission message, because equalsIgnoreCase(null)
		// returns false.
		if ("can_create_records".equalsIgnoreCase(permissionKey)) {
			builder.setMessage(R.string.cannot_create_records);
		} else if ("can_update_records".equalsIgnoreCase(permissionKey)) {
			builder.setMessage(R.string.cannot_update_records);
		} else if ("can_run_reports".equalsIgnoreCase(permissionKey)) {
			builder.setMessage(R.string.cannot_generate_reports);
		} else if ("can_change_project".equalsIgnoreCase(permissionKey)) {
			builder.setMessage(R.string.cannot_update_project);
		} else if ("can_change_status".equalsIgnoreCase(permissionKey)) {
			builder.setMessage(R.string.cannot_update_status);
		} else {
			builder.setMessage(R.string.generic_permission_error_message);
		}
		builder.setTitle(R.string.permission_error_title);
		builder.show();
	}

	public static void showSynchronizingAlert(Context context) {
		AlertDialog.Builder builder = newInstance(context);
		builder.setTitle(R.string.synchronizing);
		builder.setMessage(R.string.concurrent_edit_message);
		builder.show();
	}

	/**
	 * This takes an androidx builder, unlike the framework builders used elsewhere. The caller's
	 * builder and its theme are reused, and a single OK button is added.
	 */
	public static void showOrganizationSynchronizingAlert(androidx.appcompat.app.AlertDialog.Builder builder) {
		builder.setTitle(R.string.currently_synchronizing);
		builder.setMessage(R.string.concurrent_synchronizing_message);
		builder.setNegativeButton(R.string.okay, null);
		builder.show();
	}

	public static void showAlertItems(Context ctx, ArrayList<String> items, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = newInstance(ctx);
		builder.setTitle("Select Action");
		// The list order sets the indexes. The listener's which argument is the position of the
		// tapped item in items, so the first entry gives 0.
		builder.setItems(items.toArray(new CharSequence[items.size()]), onClickListener);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public static void showUploadUnableAlert(AlertDialog.Builder builder) {
		builder.setTitle(R.string.title_unable_upload);
		builder.setMessage(R.string.choose_valid_layers);
		builder.setNegativeButton(R.string.okay, null);
		builder.show();
	}

	public static void showFileCouldNotLoadedAlert(AlertDialog.Builder builder) {
		builder.setTitle(R.string.title_unable_upload);
		builder.setMessage(R.string.file_could_not_loaded);
		builder.setNegativeButton(R.string.okay, null);
		builder.show();
	}

	/**
	 * Only the positive OK button runs onClickListener. Cancel just dismisses the dialog.
	 */
	public static void showResetFilterAlert(AlertDialog.Builder builder, String message, DialogInterface.OnClickListener onClickListener) {
		builder.setMessage(message);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.ok, onClickListener);
		builder.show();
	}

	/**
	 * This uses the same type order as showExceptionAlert, with SocketTimeoutException before
	 * InterruptedIOException. Service exceptions supply their own user-facing text, and unknown
	 * types fall back to the exception's localized message, which may be null.
	 */
	public static String getExceptionMessage(Context context, Exception e) {
		if (e instanceof FulcrumServiceException) {
			return ((FulcrumServiceException) e).getUserFriendlyMessage(context);

		} else if (e instanceof SSLException) {
			return context.getString(R.string.ssl_exception_message);

		} else if (e instanceof SocketTimeoutException) {
			return context.getString(R.string.socket_timeout_exception_message);

		} else if (e instanceof InterruptedIOException) {
			// connect timeout exceptions are a subclass of InterruptedIOException
			return context.getString(R.string.connect_timeout_exception_message);

		} else if (e instanceof UnknownHostException) {
			return context.getString(R.string.unknown_host_exception_message);

		} else if (e instanceof SocketException) {
			return context.getString(R.string.socket_exception_message);

		} else {
			return e.getLocalizedMessage();
		}
	}

	/**
	 * Every internally built dialog goes through here, so a change to the builder type or theme
	 * applies in one place.
	 */
	private static AlertDialog.Builder newInstance(Context context) {
		return new AlertDialog.Builder(context);
	}
}
