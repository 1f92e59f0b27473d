/*
 * Lets the user pick one record to link, showing records of a single form filtered by a predicate
 * in a list or map fragment, and returns the picked record's identifier and title as the activity
 * result. The intent from getSelectRecordIntent carries the form ID, predicate, creation flag and
 * already-linked IDs; onCreate reads them and configureCollectionView pushes them into whichever
 * fragment fills the container. setViewMode swaps that fragment and reapplies the configuration,
 * and onResume calls it so a fragment exists after each resume. Typed or barcode-scanned search
 * text flows to the current collection view. Creating a new record opens the editor, whose result
 * is handed straight back to the caller.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.data.RecordPredicate;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.util.AlertUtils;
import com.belvofen.fulcrum.util.KeyboardUtils;
import com.belvofen.fulcrum.util.PermissionsUtils;
import com.belvofen.fulcrum.widget.SearchRelativeLayout;

import java.util.ArrayList;

public class SelectRecordLinkActivity extends LocationListenerActivity implements RecordCollectionViewListener {

    /**
     * getSelectRecordIntent writes and onCreate reads these keys, so both sides must keep using
     * the same constants.
     */
    private static final String EXTRA_FORM_ID = "SelectRecordActivity.EXTRA_FORM_ID";
    private static final String EXTRA_RECORD_LINK_PREDICATE = "SelectRecordActivity.EXTRA_RECORD_LINK_PREDICATE";
    private static final String EXTRA_ELEMENT_ALLOWS_CREATING = "SelectRecordActivity.EXTRA_ELEMENT_ALLOWS_CREATING";
    private static final String EXTRA_SELECTED_RECORD_LINKS = "SelectRecordActivity.EXTRA_SELECTED_RECORD_LINKS";

    /**
     * Keys for the saved-instance bundle, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String STATE_SEARCH_QUERY = "STATE_SEARCH_QUERY";
    private static final String STATE_SEARCH_VISIBLE = "STATE_SEARCH_VISIBLE";

    /**
     * setViewMode treats any value other than VIEW_MODE_LIST as map mode, and the chosen value is
     * also stored through UserSettings.
     */
    private static final int VIEW_MODE_MAP = 1;
    private static final int VIEW_MODE_LIST = 2;

    private long mActiveFormID;
    private boolean mAllowsCreating;

    /**
     * Starts as list in onCreate, is updated at the end of setViewMode and is re-applied by
     * onResume.
     */
    private int mActiveViewMode;

    private BottomNavigationView mBottomNavView;
    private MenuItem mViewToggleItem;
    private MenuItem mAddRecordMenuItem;

    /**
     * The fragment currently in the container. It stays null until a restored fragment is found or
     * setViewMode runs, which is why callers check it.
     */
    private RecordCollectionView mCollectionView;
    private RecordPredicate mRecordPredicate;
    /**
     * Passed unchanged to the collection view; it is whatever list the caller put in the intent,
     * possibly null.
     */
    private ArrayList<String> mLinkedRecordIDs;
    private ActivityResultLauncher<Intent> activityBarcodeScanner;
    private ActivityResultLauncher<Intent> activityNewRecordLink;

    private EditText mSearchActionView;
    /**
     * Held here so the query exists before the options menu is built and survives recreation.
     */
    private String mSearchQuery;
    private boolean mSearchVisible;

    /**
     * The caller receives either RESULT_OK with "EXTRA_FEATURE_IDENTIFIER" and the record title,
     * or result code 109 carrying the record editor's data unchanged.
     */
    public static Intent getSelectRecordIntent(Context context, long formID, RecordPredicate selectConditions, boolean allowsCreating, ArrayList<String> actualRecordValue) {
        Intent intent = new Intent(context, SelectRecordLinkActivity.class);
        intent.putExtra(EXTRA_FORM_ID, formID);
        intent.putExtra(EXTRA_RECORD_LINK_PREDICATE, selectConditions);
        intent.putExtra(EXTRA_ELEMENT_ALLOWS_CREATING, allowsCreating);
        intent.putStringArrayListExtra(EXTRA_SELECTED_RECORD_LINKS, actualRecordValue);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_record_link);
        // The second setContentView replaces the first, so the views looked up below come from
        // activity_basic_bottomnav.
        setContentView(R.layout.activity_basic_bottomnav);

        // Registration happens in onCreate because the activity result API requires launchers to
        // be registered before the activity starts; the number chooses which branch of the shared
        // result handler runs.
        activityBarcodeScanner = getActivityLauncher(106);
        activityNewRecordLink =  getActivityLauncher(109);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.select_record);
        toolbar.setNavigationIcon(R.drawable.ic_back_left);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        mBottomNavView = findViewById(R.id.bottomNavViewRecordEditor);
        mBottomNavView.setOnNavigationItemSelectedListener(item -> {
            selectItem(item);
            return true;
        });

        Menu navOptionsMenu = mBottomNavView.getMenu();

        mViewToggleItem = navOptionsMenu.findItem(R.id.menu_item_nav_view_toggle);
        mAddRecordMenuItem = navOptionsMenu.findItem(R.id.menu_item_add_record);

        /* There aren't such options in this context, so we don't show them */
        navOptionsMenu.findItem(R.id.menu_item_set_location).setVisible(false);
        navOptionsMenu.findItem(R.id.menu_item_print_report).setVisible(false);
        navOptionsMenu.findItem(R.id.menu_item_delete_record).setVisible(false);

        // Assumes the intent was built by getSelectRecordIntent; without extras the reads below
        // would fail.
        final Bundle extras = getIntent().getExtras();

        mActiveFormID = extras.getLong(EXTRA_FORM_ID);
        mRecordPredicate = extras.getParcelable(EXTRA_RECORD_LINK_PREDICATE);
        mAllowsCreating = extras.getBoolean(EXTRA_ELEMENT_ALLOWS_CREATING);
        mLinkedRecordIDs = extras.getStringArrayList(EXTRA_SELECTED_RECORD_LINKS);

        // This only greys out the item; onNewRecordOptionSelected checks mAllowsCreating again.
        mAddRecordMenuItem.setEnabled(mAllowsCreating);

        // No fragment is committed here; onResume calls setViewMode, which builds one if the
        // container holds no matching fragment.
        mActiveViewMode = VIEW_MODE_LIST;

        FragmentManager fm = getSupportFragmentManager();

        if (savedInstanceState != null) {
            mSearchQuery = savedInstanceState.getString(STATE_SEARCH_QUERY);
            mSearchVisible = savedInstanceState.getBoolean(STATE_SEARCH_VISIBLE, false);
        }

        // After recreation the FragmentManager has already restored the fragment. Picking it up
        // here lets setViewMode keep it when its type matches instead of replacing it.
        Fragment frag = fm.findFragmentById(com.google.android.material.R.id.container);

        if (frag instanceof RecordCollectionView) {
            mCollectionView = (RecordCollectionView)frag;
        }

        // Does nothing on a first launch, since mCollectionView is still null then.
        configureCollectionView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_select_record_link, menu);

        // Set title and icon for view toggle menu
        if (mActiveViewMode == VIEW_MODE_MAP) {
            mViewToggleItem.setIcon(R.drawable.ic_action_list);
            mViewToggleItem.setTitle(R.string.list_view);
        } else {
            mViewToggleItem.setIcon(R.drawable.ic_action_map);
            mViewToggleItem.setTitle(R.string.map_view);
        }

        MenuItem menuItem = menu.findItem(R.id.menu_item_search);

        // The search item's action view supplies the edit text, the query callback and the camera
        // icon used below.
        final SearchRelativeLayout searchView = (SearchRelativeLayout)MenuItemCompat.getActionView(menuItem);

        mSearchActionView = searchView.getSearchEditText();

        mSearchActionView.setContentDescription("search");

        // Every query change is kept in mSearchQuery and forwarded to the collection view if one
        // exists.
        searchView.setOnSearchQueryChangedListener(query -> {
            mSearchQuery = query;
            if (mCollectionView != null) {
                mCollectionView.setSearchQuery(query);
            }
        });

        // Expand and collapse only track mSearchVisible for onSaveInstanceState and delegate to
        // the search view.
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                mSearchVisible = true;
                searchView.onMenuItemActionExpand(menuItem);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                mSearchVisible = false;
                searchView.onMenuItemActionCollapse(menuItem);
                return true;
            }
        });

        mSearchActionView.setText(mSearchQuery);

        // Reopens search if it was open before recreation and puts the cursor at the end; for
        // "pump" the selection is 4.
        if (mSearchVisible) {
            menuItem.expandActionView();

            if (mSearchQuery != null) {
                mSearchActionView.setSelection(mSearchQuery.length());
            }
        }

        // Request code 16 matches the camera branch of onRequestPermissionsResult. When permission
        // is already held the scanner opens here; otherwise it opens from that callback once the
        // permission is granted.
        searchView.getImageView().setOnClickListener(v -> {
            // 16: camera permission request
            boolean hasPermissions = PermissionsUtils.checkPermissionsAndRequest(SelectRecordLinkActivity.this, 16);

            if (hasPermissions) {
                Intent intent = new Intent(SelectRecordLinkActivity.this, CaptureActivity.class);
                activityBarcodeScanner.launch(intent);
            }
        });

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. The fragment is replaced only if its type differs from the mode,
        // but configuration and the stored setting are applied each time.
        setViewMode(mActiveViewMode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_SEARCH_QUERY, mSearchQuery);
        outState.putBoolean(STATE_SEARCH_VISIBLE, mSearchVisible);
    }

    @Override
    public void onRecordSelected(long recordID) {
        // The keyboard is hidden first so it does not stay up over the caller after finish.
        KeyboardUtils.hideSoftKeyboard(this);

        Record record = Record.getRecord(recordID);

        Intent data = new Intent();
        data.putExtra("EXTRA_FEATURE_IDENTIFIER", record.getIdentifier());
        data.putExtra("CustomFilterDialog.ARG_SELECTED_RECORD_LINK_VALUE", record.getTitle());
        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * These record actions are not offered in this picker, so the callbacks do nothing.
     */
    @Override
    public void onShowRecordLocation(long recordID, double latitude, double longitude) {

    }

    @Override
    public void onDeleteRecord(long recordID) {

    }

    @Override
    public void onDuplicateRecord(long recordID, boolean copyValues, boolean copyMedia) {

    }

    /**
     * position is null when the bottom navigation triggers this. Nothing happens without an active
     * account. Otherwise the user needs both the role's create right and the element's permission,
     * or a permissions alert is shown.
     */
    @Override
    public void onNewRecordOptionSelected(LatLng position) {
        Account account = Account.getActiveAccount();

        if (account != null) {
            if (!(account.getRole().canCreateRecords()) || !mAllowsCreating) {
                AlertUtils.showPermissionsAlert(this, "can_create_records");
            } else {
                Intent intent = RecordEditorActivity.getNewRecordIntent(this, getActiveFormID(), position);
                activityNewRecordLink.launch(intent);
            }
        }
    }

    @Override
    public void onGenerateReport(long recordID) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean wasGranted;

        //Check requests for location permissions
        if ((requestCode & 64) == 64) {
            wasGranted = true;

            // An empty grantResults array does nothing here, while in the camera branch it falls
            // through to the toast.
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED ) {
                        wasGranted = false;
                    }
                }

                if (wasGranted) {
                    Fragment frag = getSupportFragmentManager().findFragmentById(com.google.android.material.R.id.container);

                    if (frag != null) {
                        if (frag instanceof MapViewFragment) {
                            ((MapViewFragment) frag).setMyLocationEnabled(null);
                        }
                    }
                }
            }
        } else if ((requestCode & 16) == 16) {
            // Camera permission request
            wasGranted = true;

            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED ) {
                        wasGranted = false;
                    }
                }

                if (wasGranted) {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    activityBarcodeScanner.launch(intent);
                    // Returning skips the toast, which is shown only when the camera permission
                    // was refused or the request came back empty.
                    return;
                }
            }

            Toast.makeText(this, R.string.permissions_required, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each launcher captures its own requestCode, and one handler switches on it. Results that are
     * not RESULT_OK or carry no data are ignored.
     */
    private ActivityResultLauncher<Intent> getActivityLauncher(int requestCode) {
        return registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Intent intent = result.getData();
                    switch (requestCode) {
                        case 1:
                            LatLng latLng = intent.getExtras().getParcelable("PlaceSearchActivity.LATLNG");
                            String queryString = intent.getStringExtra("PlaceSearchActivity.PLACE_NAME");
                            ((MapViewFragment) mCollectionView).zoomToPlace(latLng, queryString, true);
                            break;
                        case 106:
                            String query = intent.getStringExtra("SCAN_RESULT");

                            // A scanned value goes into the search field when the menu exists.
                            // Otherwise it is kept in mSearchQuery, and onCreateOptionsMenu places
                            // it in the field later. For "ABC123" the cursor lands at 6.
                            if (query != null) {
                                if (mSearchActionView != null) {
                                    mSearchActionView.setText(query);
                                    mSearchActionView.setSelection(query.length());
                                } else {
                                    mSearchQuery = query;
                                }
                            }
                            break;
                        case 109:
                            // The result code passed on is 109, not RESULT_OK, together with the
                            // editor's intent, so the caller must test for 109.
                            setResult(requestCode, intent);
                            finish();
                            break;
                    }
                }
            }
        );
    }


    private void onToggleViewModeOptionSelected() {
        if (mActiveViewMode != VIEW_MODE_MAP) {
            setViewMode(VIEW_MODE_MAP);
        } else {
            setViewMode(VIEW_MODE_LIST);
        }
    }

    private long getActiveFormID() {
        return mActiveFormID;
    }

    /**
     * Passing true means pending fragment transactions are not forced to run immediately.
     */
    private void setViewMode(int mode) {
        setViewMode(mode, true);
    }

    /**
     * args is built on every call but only used when a new fragment is created. Replacing only on
     * a type mismatch keeps an existing fragment, and its state, when the mode does not change.
     */
    private void setViewMode(int mode, boolean allowStateLoss) {

        Bundle args = new Bundle();

        args.putInt("EXTRA_LIST_ROW_LAYOUT_ID", R.layout.list_item_select_record);
        args.putBoolean("EXTRA_CONTEXT_MENU_ENABLED", false);
        args.putBoolean("EXTRA_CREATE_RECORDS_ENABLED", mAllowsCreating);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        switch (mode) {
            case VIEW_MODE_LIST:
                if (mViewToggleItem != null) {
                    mViewToggleItem.setIcon(R.drawable.ic_action_map);
                    mViewToggleItem.setTitle(R.string.map_view);
                }

                if (!(mCollectionView instanceof RecordListFragment)) {
                    RecordListFragment fragment = new RecordListFragment();
                    fragment.setArguments(args);
                    ft.replace(com.google.android.material.R.id.container, fragment);
                    mCollectionView = fragment;
                }

                break;
            default:
                if (mViewToggleItem != null) {
                    mViewToggleItem.setIcon(R.drawable.ic_action_list);
                    mViewToggleItem.setTitle(R.string.list_view);
                }

                if (!(mCollectionView instanceof RecordMapFragment)) {
                    RecordMapFragment fragment = new RecordMapFragment();
                    fragment.setArguments(args);
                    ft.replace(com.google.android.material.R.id.container, fragment);
                    mCollectionView = fragment;
                }
                break;
        }

        // commitAllowingStateLoss lets a commit made after state was saved go through. Any
        // IllegalStateException is ignored and the method carries on.
        try {
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ignore) {
        }

        // Runs after mCollectionView is reassigned, so a newly created fragment also receives the
        // form ID, predicate and linked IDs.
        configureCollectionView();

        mActiveViewMode = mode;

        // With allowStateLoss false, the replacement is executed now, so the fragment is in place
        // before the method returns.
        if (!allowStateLoss) {
            fragmentManager.executePendingTransactions();
        }

        UserSettings.setActiveViewMode(this, mode);
    }

    /**
     * Called from onCreate for a restored fragment and from every setViewMode.
     */
    private void configureCollectionView() {
        if (mCollectionView != null) {
            mCollectionView.setFormID(getActiveFormID());
            mCollectionView.setRecordConditions(mRecordPredicate);
            mCollectionView.setSelectedRecordLinkIDs(mLinkedRecordIDs);
        }
    }

    private void selectItem(MenuItem item) {
        // Any item other than the view toggle is handled as add record, with no map position.
        if (item.getItemId() != R.id.menu_item_nav_view_toggle) {
            onNewRecordOptionSelected(null);
        } else {
            onToggleViewModeOptionSelected();
        }
    }
}
