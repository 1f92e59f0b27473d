/*
 * Shows the account's map layers in a reorderable list where the user can enable layers, search
 * them, download remote MBTiles layers and import local .mbtiles files picked through the system
 * document picker. Loading goes through getLayers: when connected it asks the view model's sync
 * service manager to synchronize layer data, and the observed sync status later brings the
 * activity back to onSyncFinished, which calls reloadLayers; when offline it calls reloadLayers
 * directly. Enabled layers are kept as a set of row IDs in memory and written to UserSettings,
 * together with each layer's display order, on pause and after an import. Download progress
 * arrives through the bound MBTilesDownloadService observer and updates only the list rows
 * currently found by tag.
 */
package com.belvofen.fulcrum.app.mapLayers

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.DocumentsContract
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.app.FulcrumActivity
import com.belvofen.fulcrum.app.LayerListAdapter
import com.belvofen.fulcrum.app.MBTilesDownloadService
import com.belvofen.fulcrum.app.settings.UserSettings
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.layer.MBTilesMapLayer
import com.belvofen.fulcrum.model.layer.MapLayer
import com.belvofen.fulcrum.util.AlertUtils
import com.belvofen.fulcrum.util.FileUtils
import com.belvofen.fulcrum.util.NetworkUtils
import com.belvofen.fulcrum.view.MapLayerListItemView
import com.belvofen.fulcrum.widget.DynamicListView
import com.belvofen.fulcrum.widget.FloatingActionButton

import java.io.File

class MapLayersActivity : FulcrumActivity(), MBTilesDownloadService.Observer, LayerListAdapter.LayerListAdapterListener, TextWatcher, MapLayersViewModelListener {

    /**
     * Only RESULT_OK is processed; a cancelled picker is ignored silently, and any other result
     * code shows the could-not-load alert.
     */
    private val filePickerActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            onLayerFileResult(it.data)
        } else if (it.resultCode != RESULT_CANCELED) {
            AlertUtils.showFileCouldNotLoadedAlert(AlertDialog.Builder(this))
        }
    }

    /**
     * Used only below Android Q from the button handler; a grant opens the picker at once, a
     * denial only shows a toast.
     */
    private val permissionResult = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            openLayerFiles()
        } else {
            Toast.makeText(this, R.string.permissions_required, Toast.LENGTH_SHORT).show()
        }
    }

    private lateinit var progressDialog: ProgressDialog
    /**
     * Full list from the last reloadLayers; search filters this list rather than the adapter's
     * current contents, and stays empty while it is null.
     */
    private var mapLayers: ArrayList<MapLayer>? = null
    private lateinit var adapter: LayerListAdapter
    private var account: Account? = null
    private lateinit var listView: DynamicListView
    /**
     * Row IDs of enabled layers, loaded once in onCreate, changed only through setLayerEnabled and
     * saved by commitLayerSelection.
     */
    private lateinit var enabledLayers: MutableSet<Long>
    /**
     * Null until the service connects and after it disconnects, so isDownloading then returns
     * false and cancelDownload does nothing on the service.
     */
    private var mbTilesDownloadService: MBTilesDownloadService? = null
    private var editMenuItem: MenuItem? = null
    private var doneMenuItem: MenuItem? = null
    private lateinit var floatingActionButton: FloatingActionButton
    private var viewModel: MapLayersViewModel? = null

    /**
     * Kept equal to adapter.isEditMode; item taps are ignored while it is true.
     */
    private var isEditMode = false
    private var syncServiceBound = false

    private val connection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The binder is cast to the service's own binder type; the observer is registered and
            // the list is redrawn so rows query isDownloading against the now-known service.
            mbTilesDownloadService = (service as MBTilesDownloadService.MBTilesDownloadServiceBinder).service
            mbTilesDownloadService?.setObserver(this@MapLayersActivity)
            adapter.notifyDataSetChanged()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mbTilesDownloadService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Not cancelable by the user; it closes only through hideSyncAnimation or onSyncFinished.
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.updating_layers))
        progressDialog.isIndeterminate = true
        progressDialog.setCancelable(false)
        setContentView(R.layout.activity_map_layers)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setTitle(R.string.layers)
        toolbar.setNavigationIcon(R.drawable.ic_back_left)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val searchEditText = findViewById<EditText>(R.id.search_view)
        // The activity is its own TextWatcher; only onTextChanged reacts to typing.
        searchEditText.addTextChangedListener(this)
        searchEditText.contentDescription = SEARCH
        listView = findViewById(R.id.dynamic_list_view)
        listView.setDrawSelectorOnTop(true)
        listView.setDragViewResId(com.belvofen.fulcrum.R.id.layer_reorder)
        this.account = Account.getActiveAccount(this)
        val syncServiceManager = (application as Fulcrum).appContainer.syncServiceManager
        // Created before observeSyncServiceStatus and start below, since both reach the sync
        // service manager through the view model.
        viewModel = MapLayersViewModel(syncServiceManager)

        enabledLayers = UserSettings.getActiveMapLayers(this)

        // Each status change is passed to the view model together with this activity as its
        // listener.
        observeSyncServiceStatus()
        viewModel?.syncServiceManager?.start()

        // Binding is asynchronous, so mbTilesDownloadService is still null during the first
        // getLayers below.
        MBTilesDownloadService.bind(this, connection)

        floatingActionButton = findViewById(R.id.floating_action_button)
        floatingActionButton.setOnClickListener {
            // On older versions the permission is requested on every tap and the picker opens
            // only from the granted callback. Newer versions open the picker directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                openLayerFiles()
            } else {
                permissionResult.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }

        floatingActionButton.attachToListView(listView)

        // The activity is passed as the adapter listener, which the rows use for isDownloading,
        // isEnabled and onDelete.
        adapter = LayerListAdapter(this, R.layout.list_item_map_layer, R.id.name, this)
        listView.adapter = adapter
        // Runs after the adapter is attached because reloadLayers fills the adapter.
        getLayers()

        listView.setOnItemClickListener { _, view, position, _ ->

            if (isEditMode) {
                // Taps are ignored in edit mode so that dragging rows never toggles layers.
                return@setOnItemClickListener
            }

            val mapLayer = adapter.getItem(position) ?: return@setOnItemClickListener

            if (mapLayer.isAvailable) {

                // The new state is the opposite of current membership: if row ID 7 is in
                // enabledLayers, isSelected is false and the layer is removed.
                val isSelected = !isEnabled(mapLayer.rowID)

                (view as MapLayerListItemView).setChecked(isSelected)
                // Enabling also requires checkLayerStatus, which may show an alert and refuse;
                // disabling never consults it.
                setLayerEnabled(mapLayer, isSelected && checkLayerStatus(mapLayer))

            } else {

                // For an unavailable layer a tap cancels a running download; otherwise an MBTiles
                // layer with a remote URL starts one, and other layer types do nothing.
                if (isDownloading(mapLayer.rowID)) {
                    cancelDownload(mapLayer)
                } else if (mapLayer is MBTilesMapLayer) {
                    if (mapLayer.remoteURL == null) {
                        Toast.makeText(this, R.string.online_layer_incorrect_url, Toast.LENGTH_SHORT).show()
                    } else {
                        MBTilesDownloadService.startDownload(this, mapLayer)
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Compared with the picked URI's scheme; only content URIs are imported.
         */
        private val CONTENT = "content"

        /**
         * Scheme of the URI passed as the picker's initial location.
         */
        private val PACKAGE = "package"

        private val SEARCH = "search"

        private val EMPTY = ""

        /**
         * The picker accepts any MIME type; the .mbtiles suffix is checked after selection.
         */
        private val TYPE_FILE = "*/*"

        /**
         * Matched case-sensitively with endsWith, so a name such as roads.MBTILES is rejected.
         */
        private val EXTENSION_LAYER = ".mbtiles"
    }

    fun start(context: Context) {
        context.startActivity(Intent(context, MapLayersActivity::class.java))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_map_layers, menu)
        editMenuItem = menu.findItem(R.id.menu_item_edit)
        doneMenuItem = menu.findItem(R.id.menu_item_done)
        // The two items are cached for edit-mode switching; they are null until the menu exists,
        // hence the null-checked calls there.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_edit -> {
                switchToEditMode()
            }
            R.id.menu_item_done -> {
                switchFromEditMode()
            }
            else ->
                return super.onOptionsItemSelected(item)
        }
        // Both handled items consume the event.
        return true
    }

    override fun onResume() {
        super.onResume()
        // Returning to the activity always leaves edit mode.
        switchFromEditMode()
        // A result stored while the activity was hidden is replayed once: true counts as finished,
        // false sends the message back to the manager, then the value is cleared.
        viewModel?.syncResultWhileAway?.let {
            if (it.first) {
                onSyncFinished()
            } else {
                viewModel?.syncServiceManager?.onSyncFailed(it.second)
            }
            viewModel?.syncResultWhileAway = null
        }
    }

    override fun onPause() {
        super.onPause()
        // Order and selection are persisted whenever the activity leaves the foreground.
        commitDisplayOrder()
        commitLayerSelection()
    }

    override fun onStop() {
        super.onStop()
        // The sync connection is unbound only when this flag is set, and the flag is cleared
        // first.
        if (syncServiceBound) {
            syncServiceBound = false
            viewModel?.syncServiceManager?.let { unbindService(it.syncConnection) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mbTilesDownloadService != null) {
            // The observer is cleared so the service no longer calls into this destroyed activity.
            mbTilesDownloadService?.setObserver(null)
            mbTilesDownloadService = null
        }
        // Unbinding matches the bind made in onCreate.
        unbindService(connection)
    }

    override fun onBackPressed() {
        // Back first leaves edit mode and only closes the activity when not editing.
        if (adapter.isEditMode) {
            switchFromEditMode()
        } else {
            super.onBackPressed()
        }
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        if (s.toString() == EMPTY) {
            // Clearing the search reloads everything, which starts a new sync when connected.
            getLayers()
        } else {
            // With no account or no loaded list, items is null and the list is simply emptied.
            val items = account?.let { mapLayers?.let { it1 -> viewModel?.searchItems(it, s.toString(), it1) } }
            adapter.clear()
            if (items != null) {
                adapter.addAll(items)
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun afterTextChanged(s: Editable) {
    }

    override fun onDownloadStart(mapLayer: MBTilesMapLayer) {
        // Rows are found by tag, so a layer whose row is not on screen gets no visual update.
        val layerView = findLayerViewById(mapLayer)
        layerView?.setDownloadProgress(0f)
        layerView?.configureAvailabilityViews(mapLayer, true, isEditMode)
    }

    override fun onDownloadProgress(mapLayer: MBTilesMapLayer, progress: Float) {
        val layerView = findLayerViewById(mapLayer)
        layerView?.setDownloadProgress(progress)
    }

    override fun onDownloadFinished(mapLayer: MBTilesMapLayer, localFile: File) {
        // The adapter's own instance receives the file and is saved, even when its row is off
        // screen.
        val storedMapLayer = adapter.getItemById(mapLayer.rowID)
        if (storedMapLayer is MBTilesMapLayer) {
            storedMapLayer.localFile = localFile
            storedMapLayer.save()
        }
        val layerView = findLayerViewById(mapLayer)
        // The layer is enabled only when its row is currently found.
        if (layerView != null) {
            setLayerEnabled(mapLayer, true)
            layerView.configureAvailabilityViews(mapLayer, false, isEditMode)
        }
    }

    override fun onDownloadFailed(mapLayer: MBTilesMapLayer, exception: Exception) {
        val layerView = findLayerViewById(mapLayer)
        layerView?.configureAvailabilityViews(mapLayer, false, isEditMode)
        // The row returns to its not-downloading state before the error alert is shown.
        AlertUtils.showExceptionAlert(this, exception)
    }

    override fun onDelete(mapLayer: MapLayer) {
        onDeleteLayerSelected(mapLayer)
        adapter.notifyDataSetChanged()
    }

    override fun isDownloading(rowId: Long): Boolean {
        return mbTilesDownloadService?.isDownloading(rowId) == true
    }

    override fun isEnabled(rowId: Long): Boolean {
        return enabledLayers.contains(rowId)
    }

    private fun findLayerViewById(layer: MapLayer): MapLayerListItemView? {
        // Rows are tagged with the layer's remoteID, not its rowID.
        return listView.findViewWithTag<View>(layer.remoteID) as? MapLayerListItemView
    }

    private fun onFileSelected(file: File?) {
        // A missing or absent file is ignored; the new layer is enabled only when save reports
        // success.
        if (file != null && file.exists()) {
            val layer = MBTilesMapLayer(account, file)
            val saved = layer.save()
            if (saved) {
                setLayerEnabled(layer, true)
            }
            // Order and selection are saved before the list is rebuilt so they survive the reload.
            commitDisplayOrder()
            commitLayerSelection()
            reloadLayers()
        }
    }

    private fun cancelDownload(mapLayer: MapLayer) {
        val id = mapLayer.rowID
        mbTilesDownloadService?.cancelDownload(id)
        val layerView = findLayerViewById(mapLayer)
        layerView?.configureAvailabilityViews(mapLayer, false, isEditMode)
    }

    private fun onDeleteLayerSelected(mapLayer: MapLayer) {
        setLayerEnabled(mapLayer, false)

        val mbTilesMapLayer = mapLayer as MBTilesMapLayer
        // Only a layer with a local file is changed: the file reference is cleared and saved, and
        // a local-only layer is also removed from the list and deleted.
        if (mbTilesMapLayer.localFile != null) {
            mbTilesMapLayer.localFile = null
            mbTilesMapLayer.save()

            // todo refactor layer handling (local vs remote layer)
            if (mbTilesMapLayer.isLocalOnly()) {
                adapter.remove(mbTilesMapLayer)
                mapLayer.delete()
            }
        }
    }

    private fun getLayers() {
        // When connected the list is refreshed later through onSyncFinished; offline it is rebuilt
        // immediately from stored layers.
        if (NetworkUtils.isConnected(this)) {
            val account = Account.getActiveAccount()
            viewModel?.syncServiceManager?.setSynchronizeLayersData(account)
        } else {
            reloadLayers()
        }
    }

    private fun reloadLayers() {
        // Online layers are available in case we have a connection
        val isOfflineMode = !NetworkUtils.isConnected(this)

        // The offline flag goes to the view model; without an account the list is cleared.
        val items = account?.let { viewModel?.getMapLayers(it, isOfflineMode) }
        this.mapLayers = items

        adapter.clear()
        if (items != null) {
            adapter.addAll(items)
        }
        adapter.notifyDataSetChanged()
    }

    private fun observeSyncServiceStatus() {
        viewModel?.syncServiceManager?.currentSyncServiceStatus?.observe(this) {
            viewModel?.syncStatus(it, this)
        }
    }

    private fun setLayerEnabled(mapLayer: MapLayer, enabled: Boolean) {
        if (enabled) {
            enabledLayers.add(mapLayer.rowID)
        } else {
            enabledLayers.remove(mapLayer.rowID)
        }
    }

    private fun commitDisplayOrder() {
        // Orders count down from the size: with three rows the top one gets 3, then 2, then 1, and
        // each layer is saved.
        var position = adapter.count
        for (j in 0 until adapter.count) {
            val layer = adapter.getItem(j)
            layer?.displayOrder = position
            layer?.save()
            position--
        }
    }

    private fun commitLayerSelection() {
        UserSettings.setActiveMapLayers(this, enabledLayers)
    }

    private fun checkLayerStatus(mapLayer: MapLayer): Boolean {
        // An available MBTiles layer passes; an unavailable one fails without an alert. Another
        // layer type passes when available and connected, otherwise it fails with the
        // incorrect-URL or not-connected alert.
        if (!mapLayer.isAvailable || mapLayer !is MBTilesMapLayer) {
            if (mapLayer !is MBTilesMapLayer) {
                if (mapLayer.isAvailable && NetworkUtils.isConnected(this)) {
                    return true
                }
                if (!mapLayer.isAvailable) {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(resources.getString(R.string.online_layer_incorrect_url))
                    builder.show()
                } else {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(R.string.online_layer_not_connected)
                    builder.show()
                }
            }
            return false
        }
        return true
    }

    private fun switchToEditMode() {
        // Edit mode enables drag reordering and hides the add button; switchFromEditMode reverses
        // each step.
        this.isEditMode = true
        adapter.isEditMode = true
        listView.setDragAndDropEnabled(true)
        adapter.notifyDataSetChanged()
        editMenuItem?.isVisible = false
        doneMenuItem?.isVisible = true
        floatingActionButton.hide()
        floatingActionButton.visibility = View.GONE
    }

    private fun switchFromEditMode() {
        this.isEditMode = false
        adapter.isEditMode = false
        listView.setDragAndDropEnabled(false)
        editMenuItem?.isVisible = true
        doneMenuItem?.isVisible = false
        floatingActionButton.visibility = View.VISIBLE
        floatingActionButton.show()
        adapter.notifyDataSetChanged()
    }

    private fun onLayerFileResult(data: Intent?) {
        val uri = data?.data
        val cursor = uri?.let { contentResolver.query(it, null, null, null, null) }
        // The name is read from the content resolver cursor; the path built below only serves the
        // suffix test.
        val fileName = FileUtils.getLayerFileName(uri, cursor)
        val path = filesDir.path
        // trim drops leading and trailing characters up to a space.
        val truePath = path.trim { it <= ' ' } + File.separatorChar + fileName
        val file = File(truePath)
        if (file.name.endsWith(EXTENSION_LAYER)) {
            // The view model copies the picked document and returns the local path that the new
            // layer uses.
            val filePath = viewModel?.onFileSelected(data, contentResolver, this, fileName)
            val mapLayerLocalFile = File(filePath)
            if (CONTENT == uri?.scheme)
                onFileSelected(mapLayerLocalFile)
            else
                AlertUtils.showFileCouldNotLoadedAlert(AlertDialog.Builder(this))
        } else {
            AlertUtils.showUploadUnableAlert(AlertDialog.Builder(this))
        }
    }

    private fun openLayerFiles() {
        // The package URI is passed as the picker's suggested starting location.
        val uri = Uri.fromParts(PACKAGE, packageName, null)
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = TYPE_FILE
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
        filePickerActivityResultLauncher.launch(intent)
    }

    override fun showSyncAnimation() {
        progressDialog.show()
    }

    override fun hideSyncAnimation() {
        progressDialog.dismiss()
    }

    override fun onSyncFailed(message: String) {
        // A failure is stored while the activity is hidden, for onResume to replay, and shown
        // at once while it is visible.
        if (!isActivityVisible) {
            // Stored as false plus the message for onResume to replay.
            viewModel?.syncResultWhileAway = Pair(false, message)
        } else {
            hideSyncAnimation()
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onSyncFinished() {
        // Also reached from onResume when a successful sync finished while the activity was
        // hidden.
        reloadLayers()
        progressDialog.dismiss()
    }
}
