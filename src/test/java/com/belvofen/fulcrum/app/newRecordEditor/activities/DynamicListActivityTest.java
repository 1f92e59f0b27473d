/*
 * Tests the checklist screen opened from a dynamic form element: ticking an item updates the count
 * and the element's stored values, and ticking then backing out of the resolve-section screen with
 * a confirmed discard leaves the item unticked. The first test builds the checklist from element
 * objects directly; the second builds a Form and Record from JSON and gets the element through the
 * loader, so the same screen is reached from two sources.
 */
package com.belvofen.fulcrum.app.newRecordEditor.activities;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvofen.fulcrum.FindText;
import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.newRecordEditor.formElements.CheckboxFormElement;
import com.belvofen.fulcrum.app.newRecordEditor.formElements.DynamicFormElement;
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement;
import com.belvofen.fulcrum.app.newRecordEditor.loader.task.FormElementsAndValueLoaderKt;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.dynamic.DynamicElement;
import com.belvofen.fulcrum.util.JSONUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DynamicListActivityTest
{
    @Test
    public void tickingAChecklistItemCountsItAndHandsItBack()
    {
        // Two unticked checkbox items, so the count reads out of 2.
        final ArrayList<FormElement> items = new ArrayList<>(Arrays.asList(
                new CheckboxFormElement("Gate shut", "x1", false, false, false, null),
                new CheckboxFormElement("Lights off", "x2", false, false, false, null)));
        final DynamicFormElement checklist = new DynamicFormElement("Checks", null, Collections.emptyList(), "d1", items, false, false, null);
        final Activity editor = Robolectric.setupActivity(Activity.class);
        // Clicking the element's view starts the checklist screen from a plain activity.
        checklist.getView(editor).performClick();

        // The screen is built from the intent the click started.
        final DynamicListActivity screen = Robolectric.buildActivity(DynamicListActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        ((CheckBox) screen.findViewById(R.id.description_checkbox)).setChecked(true);
        // One ticked item out of two gives "1 of 2 selected".
        assertEquals("1 of 2 selected", ((TextView) screen.findViewById(R.id.count_text_view)).getText().toString());
        // The tick shows in the element's own value list without returning to the editor.
        assertTrue(((CheckboxFormElement) checklist.getValue().get(0)).getValue());
    }

    @Test
    public void discardingTheResolveSectionUnticksTheChecklistItem() throws Exception
    {
        final Form form = new Form(JSONUtils.objectFromJSON("{\"id\":\"f1\",\"name\":\"Visits\",\"elements\":[{\"type\":\"DynamicField\",\"key\":\"d1\",\"label\":\"Checks\"}]}"));
        // The record holds one checklist entry with one unticked item x1, under dynamic field d1.
        final Record record = new Record(new Account(), form, JSONUtils.objectFromJSON("{\"id\":\"r1\",\"form_id\":\"f1\",\"form_values\":{\"d1\":[{"
                + "\"elements\":[{\"type\":\"CheckboxField\",\"key\":\"x1\",\"label\":\"Gate shut\"}],\"values\":{\"x1\":false},\"metadata\":{}}]}}"));
        final DynamicElement element = (DynamicElement) form.getElement("d1");
        // The loader turns the form element and the record's stored values into the checklist
        // element the screen edits.
        final FormElement checklist = FormElementsAndValueLoaderKt.getDynamicElement(element, record);
        // The resolve screen's elements are set through a static setter before the activity is
        // built.
        ResolveSectionFormActivity.Companion.setElements(Collections.singletonList(checklist));
        final ResolveSectionFormActivity resolve = Robolectric.buildActivity(ResolveSectionFormActivity.class).setup().get();
        // Tapping the "Checks" label opens the checklist screen.
        FindText.tap(resolve.findViewById(R.id.field_container), "Checks");

        final DynamicListActivity screen = Robolectric.buildActivity(DynamicListActivity.class, shadowOf(resolve).getNextStartedActivity()).setup().get();
        ((CheckBox) screen.findViewById(R.id.description_checkbox)).setChecked(true);
        screen.onBackPressed();
        resolve.onBackPressed();
        // Back from the checklist, then back from the resolve screen, and confirming the dialog
        // discards the changes.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // After the discard, the item that was ticked on the checklist screen is unticked again in
        // the element.
        assertFalse(((CheckboxFormElement) ((DynamicFormElement) checklist).getValue().get(0)).getValue());
    }
}
