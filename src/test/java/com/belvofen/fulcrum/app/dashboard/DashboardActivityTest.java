/*
 * Drives the dashboard under Robolectric after signing in and syncing an account, covering the
 * record list and its search, the list/map toggle, zoom-to-all, a place search that drops a pin
 * which starts a new record, and the record filter dialog with status, custom-rule and created-by
 * filters. The build helper stores the active form and view mode in UserSettings before setup
 * creates the activity, so the dashboard finds them already in place. The shown helper idles the
 * main looper and returns a dialog fragment's view, and pick taps a row by its label. Each filter
 * test starts from two rows through openFilter and ends in applyFilterAndAwaitOneRow, which
 * expects one row and a badge showing 1.
 */
package com.belvofen.fulcrum.app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.belvofen.fulcrum.Await;
import com.belvofen.fulcrum.FakeMap;
import com.belvofen.fulcrum.FindText;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.SyncedAccount;
import com.belvofen.fulcrum.app.PlaceSearchActivity;
import com.belvofen.fulcrum.app.RecordEditorActivity;
import com.belvofen.fulcrum.app.RecordMapFragment;
import com.belvofen.fulcrum.app.SelectOperatorDialog;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.data.RecordCursorLoader;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.validation.FilterExpressionOperator;
import com.belvofen.fulcrum.widget.SearchRelativeLayout;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest
{
    /**
     * JUnit 4 requires rule fields to be public and non-static, and a fresh instance wraps each
     * test method.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    /** Signs in, syncs and opens the dashboard of the synced "Site Inspection" form in the given view mode. */
    public static DashboardActivity open(String email, String password, int viewMode) throws Exception
    {
        // get() returns the activity only after setup has taken it through create, start and
        // resume.
        return build(email, password, viewMode).get();
    }

    /**
     * Returns the controller rather than the activity so a caller can drive the lifecycle further,
     * as the recreate test does.
     */
    private static ActivityController<DashboardActivity> build(String email, String password, int viewMode) throws Exception
    {
        final Context context = RuntimeEnvironment.getApplication();
        // Signing in comes first because the form lookup on the next line needs the account.
        final Account account = SyncedAccount.signIn(email, password);
        // The form is looked up by its remote key, but the setting stores the form's local row ID.
        UserSettings.setActiveFormID(context, Form.getForm(account, "form-inspection").getRowID());
        UserSettings.setActiveViewMode(context, viewMode);
        // setup() runs create through resume, so both settings must be written before this call.
        return Robolectric.buildActivity(DashboardActivity.class).setup();
    }

    /** Waits until the record list shows count rows and returns it. */
    public static ListView awaitRows(DashboardActivity activity, int count) throws Exception
    {
        // The list uses the framework id android.R.id.list, not an app id.
        final ListView list = activity.findViewById(android.R.id.list);
        // Both checks are needed: the adapter is null until the list gets one, and its count
        // changes as records load or a search re-queries.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static String title(ListView list, int position)
    {
        // Builds a fresh row view through getView with a null convertView, so a title can be read
        // for any position, laid out on screen or not.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.record_title)).getText().toString();
    }

    @Test
    public void listsTheFormsRecordsAndSearchNarrowsThem() throws Exception
    {
        final DashboardActivity activity = open("ann@fieldco.example", "Fieldwork1", DashboardActivity.VIEW_MODE_LIST);
        // The synced form starts with two records, the baseline that search and filters narrow.
        awaitRows(activity, 2);

        // The search box is the action view of the toolbar's search menu item, so it is reached
        // through the menu rather than by id.
        final SearchRelativeLayout search = (SearchRelativeLayout) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_item_search).getActionView();
        search.getSearchEditText().setText("depot");
        // awaitRows(1) waits for the re-query, and row 0 is then the only match for "depot".
        assertEquals("Depot Gate", title(awaitRows(activity, 1), 0));
    }

    @Test
    public void viewToggleOpensTheMapAndKeepsTheMode() throws Exception
    {
        final DashboardActivity activity = open("ann@fieldco.example", "Fieldwork1", DashboardActivity.VIEW_MODE_LIST);
        final BottomNavigationView nav = activity.findViewById(R.id.navigation_bottom);
        // In list mode the toggle switches to the map, which then replaces the list in the
        // container.
        nav.findViewById(R.id.navigation_view_toggle).performClick();

        // The cast fails if the container still holds the list fragment.
        final RecordMapFragment map = (RecordMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The default 0 is returned only when no mode is stored, so passing shows the toggle saved
        // the map mode.
        assertEquals(DashboardActivity.VIEW_MODE_MAP, UserSettings.getActiveViewMode(activity, 0));
        // Calls the map fragment's loader directly on the test thread; two rows, matching the list
        // count, shows the map queries the same records.
        assertEquals(2, ((RecordCursorLoader) map.onCreateLoader(0, null)).loadInBackground().getCount());
    }

    /**
     * Installs FakeMap as a shadow, and the test reads its static camera and marker fields
     * afterward.
     */
    @Test
    @Config(shadows = FakeMap.class)
    public void zoomToAllMovesTheCameraToTheRecordsBounds() throws Exception
    {
        final DashboardActivity activity = open("ann@fieldco.example", "Fieldwork1", DashboardActivity.VIEW_MODE_MAP);
        // Runs the tasks the map setup posted to the main looper, so the button acts on a ready
        // map.
        idle();
        activity.findViewById(R.id.zoom_extent_button).performClick();
        // LatLngBounds takes the south-west corner then the north-east corner, so the camera must
        // fit latitudes -33.9011 to -33.8523 and longitudes 151.1702 to 151.2108.
        assertEquals(new LatLngBounds(new LatLng(-33.9011, 151.1702), new LatLng(-33.8523, 151.2108)), FakeMap.camera);
    }

    @Test
    @Config(shadows = FakeMap.class)
    public void aPlaceFoundByPartOfItsNameGetsAPinWhereANewRecordIsMade() throws Exception
    {
        final DashboardActivity activity = open("ann@fieldco.example", "Fieldwork1", DashboardActivity.VIEW_MODE_MAP);
        idle();
        activity.findViewById(R.id.place_search_button).performClick();
        // The captured intent is used twice: to build the search screen and to deliver its result
        // back as the matching request.
        final Intent search = shadowOf(activity).getNextStartedActivity();
        final PlaceSearchActivity places = Robolectric.buildActivity(PlaceSearchActivity.class, search).setup().get();
        final Toolbar bar = places.findViewById(R.id.search_toolbar);
        // The toolbar's text box is found by type among its direct children, and the partial text
        // "water tow" goes into each EditText found.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof EditText)
                ((EditText) bar.getChildAt(i)).setText("water tow");
        final ListView list = places.findViewById(R.id.lvPlaces);
        // Waiting for the full name shows that a part of a name is enough to find the place.
        Await.until(() -> FindText.in(list, "Northgate Water Tower") != null);

        // Clicks position 0, so the wanted place must be the first result.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The result code and data are read only after the screen finishes, when they have been
        // set.
        Await.until(places::isFinishing);
        // The result returns to the dashboard under the same intent it started, as
        // onActivityResult would receive it.
        shadowOf(activity).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals(new LatLng(-33.8372, 151.2071), FakeMap.marker.getPosition());
        // Tapping the pin's info window starts the record editor, whose intent is taken next.
        FakeMap.tapInfoWindow();
        final Location location = Robolectric.buildActivity(RecordEditorActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get()
                .getRecord().getLocation();
        // A delta of 0 requires the new record's coordinates to match the chosen place exactly.
        assertEquals(-33.8372, location.getLatitude(), 0);
        assertEquals(151.2071, location.getLongitude(), 0);
    }

    private static void idle()
    {
        // Runs all tasks queued on the main looper, which Robolectric's paused looper does not run
        // on its own.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View shown(DashboardActivity activity, String tag)
    {
        idle();
        final DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment shown as a dialog is read through its window's decor view, and one without a
        // dialog through its own view.
        return dialog.getDialog() != null ? dialog.getDialog().getWindow().getDecorView() : dialog.requireView();
    }

    /** Taps the row with this label in the open ChoicePickerDialog. */
    private static void pick(DashboardActivity activity, String tag, String label)
    {
        final ListView list = shown(activity, tag).findViewById(R.id.list_view);
        // Each row whose item equals the label is clicked, so duplicates are all clicked and an
        // unknown label clicks nothing.
        for (int i = 0; i < list.getCount(); i++)
            if (label.equals(list.getItemAtPosition(i)))
                list.performItemClick(null, i, i);
        // Lets the fragment transaction or result that the click starts run before the caller
        // continues.
        idle();
    }

    private static BottomNavigationView openFilter(DashboardActivity activity) throws Exception
    {
        // Waiting for both records first means the later single row comes from the filter, not
        // from an unfinished load.
        awaitRows(activity, 2);
        final BottomNavigationView nav = activity.findViewById(R.id.navigation_bottom);
        nav.findViewById(R.id.navigation_item_filter).performClick();
        return nav;
    }

    private static void applyFilterAndAwaitOneRow(DashboardActivity activity, BottomNavigationView nav) throws Exception
    {
        ((Toolbar) shown(activity, "RecordFilterDialog").findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_apply, 0);
        // Each filter test is built so that only this record passes.
        assertEquals("Harbour Pier 3", title(awaitRows(activity, 1), 0));
        assertTrue(nav.getBadge(R.id.navigation_item_filter).isVisible());
        // The badge must both be visible and show the number 1.
        assertEquals(1, nav.getBadge(R.id.navigation_item_filter).getNumber());
    }

    @Test
    public void statusFilterNarrowsTheListAndShowsOnTheBadge() throws Exception
    {
        final DashboardActivity activity = open("ann@fieldco.example", "Fieldwork1", DashboardActivity.VIEW_MODE_LIST);
        final BottomNavigationView nav = openFilter(activity);
        final ViewGroup statuses = shown(activity, "RecordFilterDialog").findViewById(R.id.statuses_container);
        // The status at child index 1 is taken, and the label assertion guards against the order
        // changing.
        final CheckBox complete = statuses.getChildAt(1).findViewById(R.id.label);
        assertEquals("Complete", complete.getText().toString());
        complete.setChecked(true);
        applyFilterAndAwaitOneRow(activity, nav);
    }

    @Test
    public void customRuleNarrowsTheListAndShowsOnTheBadge() throws Exception
    {
        final DashboardActivity activity = open("ann@fieldco.example", "Fieldwork1", DashboardActivity.VIEW_MODE_LIST);
        final BottomNavigationView nav = openFilter(activity);
        final ViewGroup rules = shown(activity, "RecordFilterDialog").findViewById(R.id.custom_container);
        // The last child of the custom rules container opens a new rule when its value label is
        // clicked.
        rules.getChildAt(rules.getChildCount() - 1).findViewById(R.id.value_label).performClick();
        pick(activity, "CustomFilterDialog", "Site name");
        // The rule view is kept while the field, operator and value dialogs open and close on top
        // of it.
        final View rule = shown(activity, "CustomFilterDialog");
        rule.findViewById(R.id.custom_filter_operator_container).performClick();
        pick(activity, "SelectOperatorDialog", "Contains");
        rule.findViewById(R.id.custom_filter_value_container).performClick();
        // The text value dialog is registered under this tag, unlike the other dialogs, which use
        // their class names.
        final View value = shown(activity, "TAG_TEXT_VALUE_DIALOG");
        ((EditText) value.findViewById(R.id.text_field)).setText("pier");
        value.findViewById(R.id.positive_button).performClick();
        // Confirming the rule returns to the filter dialog, where Apply is then pressed.
        rule.findViewById(R.id.positive_button).performClick();
        applyFilterAndAwaitOneRow(activity, nav);
    }
    @Test
    public void notEqualAmongTheDateOperatorsIsTheDateOperator() throws Exception
    {
        final DashboardActivity activity = open("ann@fieldco.example", "Fieldwork1", DashboardActivity.VIEW_MODE_LIST);
        // The dialog is built straight from the date operator list, apart from any filter flow.
        final SelectOperatorDialog dialog = SelectOperatorDialog.Companion.getInstance(FilterExpressionOperator.dateOperators());
        // A one-element array lets the lambda write a result, since a local captured by a lambda
        // must be effectively final.
        final String[] picked = new String[1];
        dialog.setOnOperatorSelectedListener(operator -> picked[0] = operator);
        // show() only queues the fragment transaction; pick idles the looper so the dialog exists
        // before its list is read.
        dialog.show(activity.getSupportFragmentManager(), "SelectOperatorDialog");
        pick(activity, "SelectOperatorDialog", "Not Equal");
        // The label "Not Equal" must map to the date-specific constant, not to a generic not-equal
        // operator.
        assertEquals(FilterExpressionOperator.DATE_NOT_EQUAL, picked[0]);
    }

    @Test
    public void createdByFilterListsTheMembersRecords() throws Exception
    {
        final DashboardActivity activity = open("ann@fieldco.example", "Fieldwork1", DashboardActivity.VIEW_MODE_LIST);
        final BottomNavigationView nav = openFilter(activity);
        // Tapping the "Created by" text inside the user section opens the member dialog.
        FindText.tap(shown(activity, "RecordFilterDialog").findViewById(R.id.user_container), "Created by");
        final View members = shown(activity, "MemberFilterDialog");
        ((CheckBox) FindText.in(members, "Lee, Ann")).setChecked(true);
        members.findViewById(R.id.positive_button).performClick();
        applyFilterAndAwaitOneRow(activity, nav);
    }

    @Test
    public void aFilterDialogRestoredWithTheScreenClosesOnBack() throws Exception
    {
        // build is used instead of open because the test needs the controller to recreate the
        // activity.
        final ActivityController<DashboardActivity> dashboard = build("ann@fieldco.example", "Fieldwork1", DashboardActivity.VIEW_MODE_LIST);
        openFilter(dashboard.get());
        // Idles so the dialog fragment is attached before recreation; otherwise there is nothing
        // to restore.
        shown(dashboard.get(), "RecordFilterDialog");
        // recreate() destroys and rebuilds the activity, and the fragment manager restores the
        // dialog under its tag.
        dashboard.recreate();
        idle();

        ((DialogFragment) dashboard.get().getSupportFragmentManager().findFragmentByTag("RecordFilterDialog")).requireDialog().onBackPressed();
        idle();
        // A null lookup means back pressed removed the fragment rather than leaving it detached or
        // hidden.
        assertNull(dashboard.get().getSupportFragmentManager().findFragmentByTag("RecordFilterDialog"));
    }
}
