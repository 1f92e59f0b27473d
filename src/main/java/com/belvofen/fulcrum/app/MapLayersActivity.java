/*
 * Shows the active account's map layers in a searchable, reorderable list. Tapping a row toggles
 * an available layer, cancels its running download, or starts a download. reloadLayers either asks
 * SyncService to synchronize layers when connected, with onSyncFinished refilling the list, or
 * reads layers from the view model directly. A bound MBTiles download service reports progress
 * through the Observer callbacks, and SyncService results that arrive while the activity is not
 * visible wait in mSyncResultWhileAway until onResume. Enabled row IDs stay in memory in
 * mEnabledLayers and are written back, together with display order, in onPause and after a file
 * import.
 */
package com.belvofen.fulcrum.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.DocumentsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.layer.MBTilesMapLayer;
import com.belvofen.fulcrum.model.layer.MapLayer;
import com.belvofen.fulcrum.util.AlertUtils;
import com.belvofen.fulcrum.util.FileUtils;
import com.belvofen.fulcrum.util.NetworkUtils;
import com.belvofen.fulcrum.view.MapLayerListItemView;
import com.belvofen.fulcrum.widget.DynamicListView;
import com.belvofen.fulcrum.widget.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

/**
 * Provides UI for the view and edit MapLayers on a map
 */
public class MapLayersActivity extends FulcrumActivity
		implements MBTilesDownloadService.Observer, LayerListAdapter.LayerListAdapterListener, TextWatcher, SyncService.Listener {

	/**
	 * Only picker results whose URI has this scheme are processed; any other scheme gets the
	 * could-not-load alert.
	 */
	private static final String CONTENT = "content";
	private static final String PACKAGE = "package";
	/**
	 * The picker offers every MIME type, so the layer extension is checked on the file name after
	 * a file is chosen.
	 */
	private static final String TYPE_FILE = "*/*";
	private static final String EXTENSION_LAYER = ".mbtiles";
	/**
	 * Fragment tag used both to show the picker dialog and to find a restored instance of it in
	 * onCreate.
	 */
	private static final String TAG_LAYER_PICKER = "fulcrum:tag:layer_picker";

	/**
	 * Starts the activity
	 */
	public static void start(@NonNull Context context) {
		Intent intent = new Intent(context, MapLayersActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Set when the permission request is granted and consumed in onResume, so the picker dialog is
	 * shown from onResume instead of from the permission callback.
	 */
	private boolean mShowOfflineLayerPickerDialog;

	private DynamicListView mListView;
	private FloatingActionButton mFloatingActionButton;
	private LayerListAdapter mAdapter;
	private MBTilesDownloadService mService;
	private MenuItem mEditMenuItem;
	private MenuItem mDoneMenuItem;
	private MapLayersViewModel mViewModel;
	/**
	 * Loaded from UserSettings in onCreate; toggles change only this set until
	 * commitLayerSelection writes it back.
	 */
	private Set<Long> mEnabledLayers; // Currently-enabled map layers
	private ProgressDialog mProgressDialog;
	/**
	 * Full list from the last load; searches filter this list, not the adapter's current contents,
	 * so narrowing a query never loses rows.
	 */
	private ArrayList<MapLayer> mMapLayers;
	/**
	 * first is the success flag and second the failure message; a later result overwrites an
	 * earlier one that was not yet replayed.
	 */
	private Pair<Boolean, String> mSyncResultWhileAway;
	private Account mAccount;
	private SyncService mSyncService;
	/**
	 * Records whether bind succeeded in onStart, so onStop unbinds only a connection that was
	 * actually made.
	 */
	private boolean mSyncServiceBound;
	/**
	 * Mirrors the adapter's edit mode: while true, row taps are ignored and download callbacks
	 * draw rows in edit style.
	 */
	private boolean mIsEditMode;
	private ActivityResultLauncher<Intent> filePickerActivityResultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), result -> {
				// A successful pick is routed to onLayerFileResult, a cancel is silent, and any
				// other result code shows the could-not-load alert.
				if (result.getResultCode() == Activity.RESULT_OK) {
					onLayerFileResult(result.getData());
				} else if (result.getResultCode() != Activity.RESULT_CANCELED) {
					AlertUtils.showFileCouldNotLoadedAlert(new AlertDialog.Builder(this));
				}
			});

	private final ServiceConnection mSyncConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A binder of any other type is ignored, leaving mSyncService null.
			if (service instanceof SyncService.SyncServiceBinder) {
				final SyncService syncService = ((SyncService.SyncServiceBinder) service).getService();
				syncService.addListener(MapLayersActivity.this);
				// The service may already be mid-sync when the binding completes, so the progress
				// dialog is set from its current state instead of waiting for a callback.
				if (syncService.isSynchronizing()) {
					showSyncAnimation();
				} else {
					hideSyncAnimation();
				}
				mSyncService = syncService;
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			if (mSyncService != null) {
				mSyncService.removeListener(MapLayersActivity.this);
			}
			mSyncService = null;
		}
	};

	/**
	 * A service connection used to manage the lifecycle of a download service
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Registering as observer sends download start, progress, finish and failure events to
			// this activity.
			mService = ((MBTilesDownloadService.MBTilesDownloadServiceBinder) service).getService();
			mService.setObserver(MapLayersActivity.this);
			// Until the service binds, isDownloading answers false for every ID, so the rows are
			// redrawn once it can answer.
			mAdapter.notifyDataSetChanged();

		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mService = null;
		}
	};

	/**
	 * Held in a field so the same listener is given to both new and restored picker dialogs.
	 */
	private final OfflineLayerPickerDialog.OnFileSelectedListener mAddLayerListener = this::onFileSelected;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The dialog cannot be cancelled by the user; it is dismissed only by sync results or by
		// the sync connection finding no sync running.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.updating_layers));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		setContentView(R.layout.activity_map_layers);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle(R.string.layers);
		toolbar.setNavigationIcon(R.drawable.ic_back_left);
		toolbar.setNavigationOnClickListener(view -> onBackPressed());

		EditText searchView = findViewById(R.id.search_view);
		searchView.addTextChangedListener(this);
		searchView.setContentDescription("search");


		mListView = findViewById(R.id.dynamic_list_view);
		mListView.setDrawSelectorOnTop(true);
		mListView.setDragViewResId(R.id.layer_reorder);

		// If the application is rotated while the dialog is visible, the new instance of the dialog fragment needs to
		// be reassociated with the listener.
		final OfflineLayerPickerDialog fileDialog =
				(OfflineLayerPickerDialog)getSupportFragmentManager().findFragmentByTag(TAG_LAYER_PICKER);
		// A dialog restored after rotation gets the same arguments as a freshly created one.
		if (fileDialog != null) {
			fileDialog.setArguments(dialogBundle());
			fileDialog.setListener(mAddLayerListener);
		}

		mAccount = Account.getActiveAccount(this);
		mViewModel = ViewModelProviders.of(this).get(MapLayersViewModel.class);
		mEnabledLayers = UserSettings.getActiveMapLayers(this);

		// Connect to the download service. This allows us to receive progress updates during initial map layer download
		MBTilesDownloadService.bind(this, mConnection);

		mFloatingActionButton = findViewById(R.id.floating_action_button);
		mFloatingActionButton.setOnClickListener(v -> {
			Uri uri = Uri.fromParts(PACKAGE, getPackageName(), null);
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType(TYPE_FILE);
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
			filePickerActivityResultLauncher.launch(intent);
		});
		mFloatingActionButton.attachToListView(mListView);

		// The activity is the adapter's listener, so rows query isEnabled and isDownloading here
		// and report deletions through onDelete.
		mAdapter = new LayerListAdapter(this, R.layout.list_item_map_layer, R.id.name, this);
		mListView.setAdapter(mAdapter);

		// Must follow the adapter setup, because the offline path fills the adapter immediately.
		reloadLayers();

		// Toggle enabled layers on click
		mListView.setOnItemClickListener((parent, item, position, rowId) -> {
			// In edit mode rows are only reordered or deleted, never toggled.
			if (mIsEditMode) {
				return;
			}
			MapLayer maplayer = mAdapter.getItem(position);
			if (maplayer == null) {
				return;
			}
			// The new state is the opposite of the current membership; for an MBTiles layer that
			// is available, checkLayerStatus returns true, so tapping an enabled layer with row ID
			// 7 removes 7 from the set and tapping again adds it back.
			if (maplayer.isAvailable()) {
				final boolean enabled = !isEnabled(maplayer.getRowID());
				((MapLayerListItemView) item).setChecked(enabled);
				setLayerEnabled(maplayer, enabled && checkLayerStatus(maplayer));
			} else if (isDownloading(maplayer.getRowID())) {
				cancelDownload(maplayer);
			} else if (maplayer instanceof MBTilesMapLayer) {
				// An unavailable MBTiles layer without a remote URL cannot be downloaded, so only
				// a toast is shown.
				if (maplayer.getRemoteURL() == null) {
					Toast.makeText(this, R.string.online_layer_incorrect_url, Toast.LENGTH_SHORT).show();
				} else {
					// Download the map layer
					MBTilesMapLayer mbTilesLayer = (MBTilesMapLayer) maplayer;
					MBTilesDownloadService.startDownload(this, mbTilesLayer);
				}
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_map_layers, menu);

		// Cached for the edit-mode switches; switchFromEditMode can run from onResume before the
		// menu exists, which is why it null-checks them.
		mEditMenuItem = menu.findItem(R.id.menu_item_edit);
		mDoneMenuItem = menu.findItem(R.id.menu_item_done);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_item_done:
				switchFromEditMode();
				return true;
			case R.id.menu_item_edit:
				switchToEditMode();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume starts outside edit mode.
		switchFromEditMode();
		if (mShowOfflineLayerPickerDialog) {
			onImportOfflineLayerSelected();
			mShowOfflineLayerPickerDialog = false;
		}
		// Replays a sync result that arrived while the activity was not visible, then clears it so
		// it is shown only once.
		if (mSyncResultWhileAway != null) {
			if (mSyncResultWhileAway.first) {
				onSyncFinished();
			} else {
				onSyncFailed(mSyncResultWhileAway.second);
			}
			mSyncResultWhileAway = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Order is saved before selection, so both survive leaving the screen.
		commitDisplayOrder();
		commitLayerSelection();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The observer is cleared before unbinding so no download callback reaches the destroyed
		// activity.
		if (mService != null) {
			mService.setObserver(null);
            mService = null;
		}
		unbindService(mConnection);
		// Sync callbacks still reach the stopped activity, for onResume to replay, but not the
		// destroyed one.
		if (mSyncService != null) {
			mSyncService.removeListener(this);
			mSyncService = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves edit mode first; only a second press leaves the screen.
		if (mAdapter.isEditMode()) {
			switchFromEditMode();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		// Any request code with bit 0x80 set is handled here, for example 0x81 but not 0x01.
		if ((requestCode & 0x80) == 0x80) {
			// Only the first permission's result is checked.
			if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
				mShowOfflineLayerPickerDialog = true;
			} else {
				Toast.makeText(this, R.string.permissions_required, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable text) {
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int before, int after) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		// An empty query reloads, which starts a sync when connected; otherwise the view model
		// filters mMapLayers for the account and the adapter is refilled.
		if (text.toString().equals("")) {
			reloadLayers();
		} else {
			ArrayList<MapLayer> searchResults;
			searchResults = mViewModel.searchItems(mAccount, text.toString(), mMapLayers);
			mAdapter.clear();
			mAdapter.addAll(searchResults);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDownloadStart(MBTilesMapLayer layer) {
		// Rows are found by tag, so a layer whose row is not currently in the list view gets no UI
		// update.
		final MapLayerListItemView view = findLayerViewById(layer);
		if (view != null) {
			view.setDownloadProgress(0);
			view.configureAvailabilityViews(layer, true, mIsEditMode);
		}
	}

	@Override
	public void onDownloadProgress(MBTilesMapLayer layer, float progress) {
		final MapLayerListItemView view = findLayerViewById(layer);
		if (view != null) {
			view.setDownloadProgress(progress);
		}
	}

	@Override
	public void onDownloadFinished(MBTilesMapLayer layer, File outputFile) {
		// The adapter's own instance is updated and saved, because it may be a different object
		// from the one the service reports.
		MapLayer mapLayer = mAdapter.getItemById(layer.getRowID());
		if (mapLayer instanceof MBTilesMapLayer) {
			MBTilesMapLayer mbTilesMapLayer = (MBTilesMapLayer) mapLayer;
			mbTilesMapLayer.setLocalFile(outputFile);
			mbTilesMapLayer.save();
		}
		final MapLayerListItemView view = findLayerViewById(layer);
		if (view != null) {
			// Enabling the finished layer happens inside this check, so it takes effect only when
			// the row's view is found.
			setLayerEnabled(layer, true);
			view.configureAvailabilityViews(layer, false, mIsEditMode);
		}
	}

	@Override
	public void onDownloadFailed(MBTilesMapLayer layer, Exception exception) {
		final MapLayerListItemView view = findLayerViewById(layer);
		if (view != null) {
			view.configureAvailabilityViews(layer, false, mIsEditMode);
		}
		// The alert is shown even when the row is not on screen.
		AlertUtils.showExceptionAlert(this, exception);
	}

	@Override
	public void onDelete(MapLayer layer) {
		onDeleteLayerSelected(layer);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean isDownloading(long id) {
		// Answers false whenever the download service is not bound.
		return (mService != null && mService.isDownloading(id));
	}

	@Override
	public boolean isEnabled(long id) {
		return (mEnabledLayers.contains(id));
	}

	/**
	 * Returns the map layer view corresponding with the specified map layer
	 *
	 * @param layer the layer to find
	 * @return a map layer view
	 */
	private MapLayerListItemView findLayerViewById(MapLayer layer) {
		// Row views are tagged with the remote ID, while enabled-layer and download lookups use
		// the row ID.
		return (MapLayerListItemView) mListView.findViewWithTag(layer.getRemoteID());
	}

	/**
	 * Displays a dialog requesting file selection to add a layer
	 */
	private void onImportOfflineLayerSelected() {
		final OfflineLayerPickerDialog dialog = new OfflineLayerPickerDialog();
		dialog.setArguments(dialogBundle());
		dialog.setListener(mAddLayerListener);
		dialog.show(getSupportFragmentManager(), TAG_LAYER_PICKER);
	}

	/**
	 * Same arguments for new and restored picker dialogs.
	 */
	private Bundle dialogBundle() {
		final Bundle args = new Bundle();
		args.putBoolean("isAttachment", false);
		return args;
	}

	/**
	 * Processes the specified file for addition to the list of layers
	 *
	 * @param file the file to add
	 */
	private void onFileSelected(File file) {
		if (file != null) {
			final MapLayer layer = new MBTilesMapLayer(mAccount, file);
			// The new layer is enabled only when saving succeeds; order and selection are
			// committed before reloading, because the reload clears and refills the adapter.
			if (layer.save()) {
				setLayerEnabled(layer, true);
			}
			commitDisplayOrder();
			commitLayerSelection();
			reloadLayers();
		}
	}

	/**
	 * Cancels a download in progress for the specified layer
	 *
	 * @param layer the layer to cancel
	 */
	public void cancelDownload(MapLayer layer) {
		final long id = layer.getRowID();
		// The row is reset to not-downloading even when the service is not bound.
		if (mService != null) {
			mService.cancelDownload(id);
		}
		final MapLayerListItemView view = findLayerViewById(layer);
		if (view != null) {
			view.configureAvailabilityViews(layer, false, mIsEditMode);
		}
	}

	/**
	 * Processes the specified layer for deletion. If the layer has a local file, the local file is cleared, and a
	 * local-only layer is removed from the list and deleted
	 *
	 * @param layer the layer to delete
	 */
	private void onDeleteLayerSelected(MapLayer layer) {
		// The layer leaves the enabled set first, whatever else happens to it.
		setLayerEnabled(layer, false);
		MBTilesMapLayer mbTilesLayer = (MBTilesMapLayer) layer;
		// Only layers with a local file are changed: the file reference is cleared and saved, and
		// a local-only layer is also removed from the list and deleted, while other layers stay
		// listed without a file.
		if (mbTilesLayer.getLocalFile() != null) {
			mbTilesLayer.setLocalFile(null);
			mbTilesLayer.save();
			if (mbTilesLayer.isLocalOnly()) {
				mAdapter.remove(mbTilesLayer);
				mbTilesLayer.delete();
			}
		}
	}


	/**
	 * Reload the list of layers
	 */
	private void reloadLayers() {
		// When connected, the list is refilled later by onSyncFinished with getMapLayers(false);
		// offline, it is refilled now with getMapLayers(true).
		if (NetworkUtils.isConnected(this)) {
			SyncService.synchronizeLayersData(this, Account.getActiveAccount());
		} else {
			mMapLayers = mViewModel.getMapLayers(mAccount, true);
			mAdapter.clear();
			mAdapter.addAll(mMapLayers);
			mAdapter.notifyDataSetChanged();
		}
	}


	private void showSyncAnimation() {
		mProgressDialog.show();
	}

	private void hideSyncAnimation() {
		mProgressDialog.dismiss();
	}

	/**
	 * Adds or removes the specified MapLayer using its row ID to the set of active layers.
	 *
	 * @param layer   a map layer
	 * @param enabled enabled or disabled
	 */
	private void setLayerEnabled(MapLayer layer, boolean enabled) {
		if (enabled) {
			mEnabledLayers.add(layer.getRowID());
		} else {
			mEnabledLayers.remove(layer.getRowID());
		}
	}

	/**
	 * Commits layers display order, counting down from the number of layers in the list.
	 */
	private void commitDisplayOrder() {
		// Positions are numbered from the top down; with three rows, positions 0, 1 and 2 get
		// orders 3, 2 and 1. Only the adapter's current rows are renumbered, so during a search
		// that means the matching rows alone.
		int limit = mAdapter.getCount();
		for (int i = 0; i < mAdapter.getCount(); i++, limit--) {
			MapLayer layer = mAdapter.getItem(i);
			if (layer != null) {
				layer.setDisplayOrder(limit);
				layer.save();
			}
		}
	}

	private void commitLayerSelection() {
		// Persists the whole in-memory set, including changes made since the last commit.
		UserSettings.setActiveMapLayers(this, mEnabledLayers);
	}

	private boolean checkLayerStatus(MapLayer layer) {
		// MBTiles layers are enabled exactly when available; other layers also need a network
		// connection.
		if (layer.isAvailable() && layer instanceof MBTilesMapLayer) {
			return true;
		}
		if (layer instanceof MBTilesMapLayer) {
			return false;
		}
		if (layer.isAvailable() && NetworkUtils.isConnected(this)) {
			return true;
		}
		// An unavailable non-MBTiles layer gets the incorrect-URL alert; the final branch covers
		// an available layer with no connection.
		if (!layer.isAvailable()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getResources().getString(R.string.online_layer_incorrect_url));
			builder.show();
			return false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.online_layer_not_connected);
		builder.show();
		return false;
	}

	private void switchToEditMode() {
		mIsEditMode = true;
		mAdapter.setEditMode(true);
		mListView.setDragAndDropEnabled(true);
		mAdapter.notifyDataSetChanged();

		// Reached only from a menu selection, so the menu items already exist here.
		mEditMenuItem.setVisible(false);
		mDoneMenuItem.setVisible(true);
		// Both hidden and set to GONE; switchFromEditMode reverses both.
		mFloatingActionButton.hide();
		mFloatingActionButton.setVisibility(View.GONE);
	}

	private void switchFromEditMode() {
		mIsEditMode = false;
		mAdapter.setEditMode(false);
		mListView.setDragAndDropEnabled(false);

		if (mEditMenuItem != null) {
			mEditMenuItem.setVisible(true);
		}

		if (mDoneMenuItem != null) {
			mDoneMenuItem.setVisible(false);
		}

		if (mFloatingActionButton != null) {
			mFloatingActionButton.setVisibility(View.VISIBLE);
			mFloatingActionButton.show();
		}

		mAdapter.notifyDataSetChanged();
	}


	private void onLayerFileResult(Intent data) {
		// A null result is ignored without an alert.
		if (data != null) {
			Uri uri = data.getData();
			if (CONTENT.equals(uri.getScheme())) {
				Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
				// The file name comes from FileUtils using the query cursor, and the path is
				// placed in the app's files directory; for example, a name ending in .mbtiles is
				// accepted, while one ending in .zip shows the unable-to-upload alert.
				File file = new File(getFilesDir().getPath().trim() + File.separatorChar + FileUtils.getLayerFileName(uri, returnCursor));
				if (file.getName().endsWith(EXTENSION_LAYER)) {
					onFileSelected(file);
				} else {
					AlertUtils.showUploadUnableAlert(new AlertDialog.Builder(this));
				}
			} else {
				AlertUtils.showFileCouldNotLoadedAlert(new AlertDialog.Builder(this));
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The dialog is shown on every start and dismissed once the sync connection reports no
		// running sync, or when a sync finishes or fails.
		mProgressDialog.show();
		mSyncServiceBound = SyncService.bind(this, mSyncConnection);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The flag is cleared before unbinding so a repeated stop does not unbind twice.
		if (mSyncServiceBound) {
			mSyncServiceBound = false;
			unbindService(mSyncConnection);
		}
	}


	@Override
	public void onSyncFailed(Exception exception) {
		// Converts the exception into a readable message and handles it like any other failure
		// message.
		String text = AlertUtils.getExceptionMessage(this, exception);
		onSyncFailed(text);
	}

	@Override
	public void onSyncFailed(String message) {
		// While not visible, the failure is stored for onResume instead of being shown.
		if (!isActivityVisible()) {
			mSyncResultWhileAway = new Pair<>(false, message);
		} else {
			hideSyncAnimation();
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onSyncFinished() {
		// Refills from the synced data and dismisses the dialog without checking visibility,
		// unlike the failure path.
		mMapLayers = mViewModel.getMapLayers(mAccount, false);
		mAdapter.clear();
		mAdapter.addAll(mMapLayers);
		mAdapter.notifyDataSetChanged();
		mProgressDialog.dismiss();
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}
}
