/*
 * Hosts the form picker: a list with a header row holding All/Favorites tabs, a search field and a
 * clear button, above rows filled by FormPickerAdapter. The fragment owns a FormPickerViewModel
 * and acts as its callbacks. Through this class the view model restarts the loader, runs the
 * favorites query or swaps cursors, then emits a FormPickerViewState. onStateChange turns that
 * state into tab styling, an empty-state message and a measured list height, and the height
 * decides whether the shared overview view model enables collapsing. The header sits at list
 * position 0, so list positions are shifted down by one before they reach the adapter.
 */
package com.belvofen.fulcrum.app.formPicker

import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.app.FulcrumListFragment
import com.belvofen.fulcrum.app.filterList.task.FilteredListEmptyStateView
import com.belvofen.fulcrum.app.filterList.task.ListEmptyType
import com.belvofen.fulcrum.app.overview.OverviewRootActivity
import com.belvofen.fulcrum.app.overview.SharedOverviewViewModel
import com.belvofen.fulcrum.app.settings.UserSettings
import com.belvofen.fulcrum.data.FormLoader
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.Form
import com.belvofen.fulcrum.util.KeyboardUtils
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.util.Locale

private const val LOADER_ID = 100
/**
 * Subtracted from the display height to cap the list height measured in setListViewHeight.
 */
private const val NAVIGATION_BAR_HEIGHT = 476

class FormPickerFragment :
    FulcrumListFragment(),
    TextWatcher,
    FormPickerViewModelCallbacks,
    PickerAdapterCallback {

    /**
     * A plain object built on first use with this fragment as its callbacks; only this fragment
     * instance holds it.
     */
    private val viewModel: FormPickerViewModel by lazy { FormPickerViewModel(this) }

    private val sharedOverviewViewModel: SharedOverviewViewModel by activityViewModels()

    private lateinit var favoriteButton: Button
    private lateinit var allAppsButton: Button
    private lateinit var clearSearchButton: Button
    private lateinit var searchView: EditText
    private lateinit var appsListView: ListView
    private var isSearching: Boolean = false
    private lateinit var headerView: View

    /**
     * Set by a long-press favorite toggle, so the next setListViewHeight leaves collapsing as it
     * is once and then clears the flag.
     */
    private var longPressFavoritesSelect: Boolean = false

    private var heightDisplay: Int = 0
    private var heightList: Int = 0
    /**
     * The last list position, recorded by setListViewHeight; long-presses on that position are
     * ignored.
     */
    private var itemLastApps: Int = 0

    private lateinit var formPickerAdapter: FormPickerAdapter

    private lateinit var filteredListEmptyStateView: FilteredListEmptyStateView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = activity
        if (activity is OverviewRootActivity) {
            // Seeds the sync flag before any view exists; onViewCreated repeats this step.
            viewModel.setSynchronizing(activity.isCurrentlySynchronizing())
        }
        formPickerAdapter = FormPickerAdapter(requireActivity(), this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): View? {
        val view = inflater.inflate(R.layout.drawer_form_picker, container, false)

        // LOADER_ID must match the id in restartLoader; otherwise a restart creates a second
        // loader instead of replacing this one.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, viewModel)

        // Full physical screen height in pixels, the base for the list height cap.
        heightDisplay = Resources.getSystem().displayMetrics.heightPixels

        filteredListEmptyStateView = view.findViewById(R.id.empty_view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity

        appsListView = listView
        appsListView.choiceMode = ListView.CHOICE_MODE_SINGLE
        appsListView.adapter = formPickerAdapter

        appsListView.onItemLongClickListener =
            AdapterView.OnItemLongClickListener { _, _, index, _ ->
                if (itemLastApps != index && index != 0) { // deny pin header first item
                    longPressFavoritesSelect = true
                    // List positions count the header, so index - 1 is the adapter row; the reload
                    // then refreshes the visible list.
                    formPickerAdapter.setFavorite(index - 1)
                    viewModel.reloadForms()
                }
                // Returning true consumes the long-press, so no normal item click follows it.
                return@OnItemLongClickListener true
            }

        headerView = layoutInflater.inflate(R.layout.header_apps_list, null)
        // The header is added as not selectable and becomes list position 0.
        appsListView.addHeaderView(headerView, null, false)

        favoriteButton = headerView.findViewById(R.id.favorites_btn)
        allAppsButton = headerView.findViewById(R.id.all_apps_btn)
        clearSearchButton = headerView.findViewById(R.id.clear_search_btn)
        searchView = headerView.findViewById(R.id.search_view)
        // Each text change reaches afterTextChanged, which updates the view model filter and
        // restarts the loader.
        searchView.addTextChangedListener(this)

        searchView.visibility = View.VISIBLE

        searchView.setOnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_DONE) {
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
                searchView.clearFocus()
            }
            // Returning false keeps the default handling of the IME action.
            false
        }

        headerView.findViewById<View>(R.id.all_apps_btn).setOnClickListener {
            // The tab choice is saved first, because reloadForms and the empty-state message read
            // it back from UserSettings.
            UserSettings.setShowFavorites(context, false)
            viewModel.setListType(AppList)
        }
        headerView.findViewById<View>(R.id.favorites_btn).setOnClickListener {
            UserSettings.setShowFavorites(context, true)
            viewModel.setListType(FavoriteList)
        }
        headerView.findViewById<View>(R.id.clear_search_btn).setOnClickListener {
            searchView.setText(null)
        }

        // Restores the saved tab; the view model loads forms only while isFragmentResumed returns
        // true.
        if (UserSettings.getShowFavorites(context)) {
            viewModel.setListType(FavoriteList)
        } else {
            viewModel.setListType(AppList)
        }

        if (activity is OverviewRootActivity) {
            viewModel.setSynchronizing(activity.isCurrentlySynchronizing())
        }

        // Collection is tied to the view lifecycle, so no states are delivered after the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.viewState.collect {
                onStateChange(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        viewModel.reloadForms()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(stringSearch: Editable?) {
        // The filter is lowercased with the default locale, and a null editable gives an empty
        // filter.
        viewModel.setCurrentFilter(stringSearch?.toString()?.lowercase(Locale.getDefault()) ?: "")

        if (stringSearch?.toString() != "") {
            clearSearchButton.visibility = View.VISIBLE
            isSearching = true
        } else {
            clearSearchButton.visibility = View.GONE
            isSearching = false
        }
    }

    private fun activateFavoritesButton() {
        allAppsButton.setBackgroundResource(R.drawable.btn_bottom_border)
        allAppsButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_38_opacity))

        favoriteButton.setBackgroundResource(R.drawable.btn_bottom_border_selected)
        favoriteButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_color_title))
    }

    private fun activateAllAppsButton() {
        favoriteButton.setBackgroundResource(R.drawable.btn_bottom_border)
        favoriteButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_38_opacity))

        allAppsButton.setBackgroundResource(R.drawable.btn_bottom_border_selected)
        allAppsButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.black_color_title))
    }

    private fun setEmptyState(listEmptyType: ListEmptyType) {
        filteredListEmptyStateView.by(listEmptyType)
        filteredListEmptyStateView.visibility = View.VISIBLE
    }

    private fun setListViewHeight(listView: ListView) {
        // Nothing to measure until an adapter is set.
        val listAdapter = listView.adapter ?: return

        // Example: a 2000 px display gives maxHeight 2000 - 476 = 1524.
        val maxHeight = heightDisplay - NAVIGATION_BAR_HEIGHT

        var totalHeight = 0
        // ListView wraps the adapter once a header is added, so this count includes the header
        // row.
        val count = listAdapter.count

        // measure items only until the available height is filled
        for (i in 0 until count) {
            if (totalHeight >= maxHeight) {
                break
            }

            // Each row is built and measured with unspecified size (0, 0). With 100 px rows and
            // maxHeight 1524, the loop stops after 16 rows, at 1600.
            val listItem = listAdapter.getView(i, null, listView)
            listItem.measure(0, 0)
            totalHeight += listItem.measuredHeight
        }
        val layoutParams = listView.layoutParams
        // Dividers are counted for every row, measured or not; 30 rows with 2 px dividers give
        // 1600 + 58 = 1658.
        layoutParams.height = totalHeight + listView.dividerHeight * (listAdapter.count - 1)
        listView.layoutParams = layoutParams

        heightList = layoutParams.height
        itemLastApps = listAdapter.count - 1

        // After a long-press favorite toggle, the collapsing mode is kept once and the flag
        // cleared. Otherwise a list shorter than the cap turns collapsing off, and a list at or
        // above the cap turns it on.
        if (!longPressFavoritesSelect) {
            if (heightList < maxHeight) {
                setupOffCollapsingList()
            } else {
                setupCollapsingList()
            }
        } else {
            longPressFavoritesSelect = false
        }
    }

    private fun setupOffCollapsingList() {
        appsListView.isNestedScrollingEnabled = false
        sharedOverviewViewModel.disableCollapsing()
    }

    private fun setupCollapsingList() {
        appsListView.isNestedScrollingEnabled = true
        sharedOverviewViewModel.enableCollapsing()
    }

    internal fun onStateChange(viewState: FormPickerViewState) {
        // States that arrive while the fragment is hidden are dropped. StateFlow delivers only
        // changed values, so the same state is not sent again later.
        if (!isVisible) return

        // Hidden first, so a non-empty state clears any earlier empty message.
        filteredListEmptyStateView.visibility = View.GONE

        if (viewState.isEmpty) {
            setEmptyMessage(viewState.isSynchronizing)
        }

        if (viewState.listType == FavoriteList) {
            activateFavoritesButton()
        } else {
            activateAllAppsButton()
        }

        setListViewHeight(appsListView)
    }

    private fun setEmptyMessage(isSynchronizing: Boolean) {
        filteredListEmptyStateView.visibility = View.GONE

        // Priority order: synchronizing, then an active search, then the saved favorites tab, else
        // the all-apps message.
        if (isSynchronizing) {
            setEmptyState(ListEmptyType.EMPTY_DOWNLOAD)
        } else if (isSearching) {
            setEmptyState(ListEmptyType.EMPTY_SEARCH)
        } else if (UserSettings.getShowFavorites(context)) {
            setEmptyState(ListEmptyType.EMPTY_FAVORITES)
        } else {
            setEmptyState(ListEmptyType.EMPTY_APPS)
        }
    }

    /**
     * clear search field
     */
    fun clearSearch() {
        searchView.setText(null)
        // setText(null) also reaches afterTextChanged, which hides the clear button and resets
        // isSearching.
        viewModel.setCurrentFilter("")
    }

    /**
     * set synchronizing flag
     *
     * @param isSynchronizing - state of Synchronizing
     */
    fun setSynchronizing(isSynchronizing: Boolean) {
        viewModel.setSynchronizing(isSynchronizing)
    }

    /**
     * calls when needed to update picked list
     */
    override fun reloadForms() {
        viewModel.reloadForms()
    }

    override fun onListItemClick(listView: ListView, v: View, position: Int, id: Long) {
        super.onListItemClick(listView, v, position, id)

        KeyboardUtils.hideDialogSoftKeyboard(activity, view)

        // The position counts the header row, so one is subtracted to get the adapter index before
        // the form id is read.
        sharedOverviewViewModel.selectForm(formPickerAdapter.getFormID(position - 1))
    }

    override fun restartLoader() {
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, viewModel)
    }

    /**
     * Reads the saved tab, not the view model's listType.
     */
    override fun userShowFavorites(): Boolean = UserSettings.getShowFavorites(context)

    override fun isFragmentResumed(): Boolean = isResumed

    override fun getFormLoader(currentFilter: String): FormLoader {
        // Requests exactly the columns that FormPickerAdapter reads.
        return FormLoader(
            activity,
            "_id",
            "name",
            "local_thumbnail_path",
            "remote_record_count",
            "description",
            "favorite"
        ).setSearchFilter(currentFilter)
    }

    override fun swapCursor(cursor: Cursor?) {
        formPickerAdapter.swapCursor(cursor)
    }

    override fun getFormCursor(currentFilter: String): Cursor {
        // Synchronous query for the favorites list, run on the calling thread against the active
        // account's forms with the current filter.
        return Form.getFormsCursor(
            Account.getActiveAccount(),
            Fulcrum.getDatabase(),
            null,
            currentFilter,
            true
        )
    }
}
