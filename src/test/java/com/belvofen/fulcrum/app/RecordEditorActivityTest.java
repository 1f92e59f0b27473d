package com.belvofen.fulcrum.app;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.StandInServer;
import com.belvofen.fulcrum.SyncedAccount;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.util.JSONUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordEditorActivityTest
{
    @Rule
    public final StandInServer server = new StandInServer();

    private Form form;

    @Before
    public void signInAndSync() throws Exception
    {
        form = Form.getForm(SyncedAccount.signIn("ben@fieldco.example", "Surveyor22"), "form-inspection");
    }

    private static View field(Activity activity, String key)
    {
        return activity.findViewById(R.id.field_container).findViewWithTag(key).findViewById(R.id.element_field);
    }

    private static <T extends View> T inDialog(FragmentActivity activity, int id)
    {
        return ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().getFragments().get(activity.getSupportFragmentManager().getFragments().size() - 1)).getDialog().findViewById(id);
    }

    @Test
    public void newRecordFilledThroughTheFieldsIsSavedUnsynchronized() throws Exception
    {
        final RecordEditorActivity activity = Robolectric.buildActivity(RecordEditorActivity.class,
                RecordEditorActivity.getNewRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), null)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) field(activity, "a101")).setText("Quay 9");
        field(activity, "a110").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = inDialog(activity, R.id.list_view);
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        activity.findViewById(R.id.field_container).findViewWithTag("a113").findViewById(R.id.positive_toggle_button).performClick();
        field(activity, "a104").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePicker) inDialog(activity, R.id.date_picker)).updateDate(2024, 5, 30);
        inDialog(activity, R.id.positive_button).performClick();
        activity.findViewById(R.id.select_status_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(activity).clickMenuItem(R.id.menu_item_save_changes);

        assertTrue(activity.isFinishing());
        Cursor row = Fulcrum.getDatabase().rawQuery("SELECT form_values, is_synchronized, _id FROM FMRecords WHERE unique_id = ?",
                new String[] {shadowOf(activity).getResultIntent().getStringExtra("EXTRA_FEATURE_IDENTIFIER")});
        assertTrue(row.moveToFirst());
        Map<String, Object> values = JSONUtils.objectFromJSON(row.getString(0));
        assertEquals("Quay 9", values.get("a101"));
        assertEquals("[poor]", ((Map) values.get("a110")).get("choice_values").toString());
        assertEquals("yes", values.get("a113"));
        assertEquals("2024-06-30", values.get("a104"));
        assertEquals(0, row.getInt(1));
        assertEquals("complete", Record.getRecord(row.getLong(2)).getRecordStatus());
    }

    @Test
    public void editingASyncedRecordShowsItsValuesAndSavesTheChangeForUpload() throws Exception
    {
        final Record synced = Record.getRecordByRemoteID(Account.getActiveAccount(), "rec-insp-1");
        final RecordEditorActivity activity = Robolectric.buildActivity(RecordEditorActivity.class,
                RecordEditorActivity.getEditRecordIntent(RuntimeEnvironment.getApplication(), form.getRowID(), synced.getRowID())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Fair", ((EditText) field(activity, "a110")).getText().toString());
        assertTrue(((ToggleButton) activity.findViewById(R.id.field_container).findViewWithTag("a113").findViewById(R.id.positive_toggle_button)).isChecked());
        assertEquals("complete", ((Button) activity.findViewById(R.id.select_status_btn)).getText().toString());
        final EditText name = (EditText) field(activity, "a101");
        assertEquals("Harbour Pier 3", name.getText().toString());
        name.setText("Harbour Pier 4");
        shadowOf(activity).clickMenuItem(R.id.menu_item_save_changes);

        final Record saved = Record.getRecord(synced.getRowID());
        assertEquals("Harbour Pier 4", saved.getFormValue("a101").getDisplayValue());
        assertTrue(saved.getFormValues().toJSON().get("a130").toString().contains("Cracked handrail"));
        assertFalse(saved.isSynchronized());
    }
}
