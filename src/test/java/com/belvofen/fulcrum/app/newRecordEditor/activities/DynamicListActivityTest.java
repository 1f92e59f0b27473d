/*
 * Builds a checklist of two unticked checkbox elements with no server involved, and clicks its
 * view on a plain activity to start DynamicListActivity. The list screen is built from that
 * started intent, and one box is ticked there. The test checks both the count text and that the
 * tick reached the first element in the checklist's value.
 */
package com.belvofen.fulcrum.app.newRecordEditor.activities;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.newRecordEditor.formElements.CheckboxFormElement;
import com.belvofen.fulcrum.app.newRecordEditor.formElements.DynamicFormElement;
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DynamicListActivityTest
{
    @Test
    public void tickingAChecklistItemCountsItAndHandsItBack()
    {
        final ArrayList<FormElement> items = new ArrayList<>(Arrays.asList(
                new CheckboxFormElement("Gate shut", "x1", false, false, false, null),
                new CheckboxFormElement("Lights off", "x2", false, false, false, null)));
        final DynamicFormElement checklist = new DynamicFormElement("Checks", null, Collections.emptyList(), "d1", items, false, false, null);
        final Activity editor = Robolectric.setupActivity(Activity.class);
        // Clicking the checklist's view only records a started activity, and the next line builds
        // that activity.
        checklist.getView(editor).performClick();

        final DynamicListActivity screen = Robolectric.buildActivity(DynamicListActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        ((CheckBox) screen.findViewById(R.id.description_checkbox)).setChecked(true);
        // With one of the two items ticked, the count reads 1 of 2 selected.
        assertEquals("1 of 2 selected", ((TextView) screen.findViewById(R.id.count_text_view)).getText().toString());
        assertTrue(((CheckboxFormElement) checklist.getValue().get(0)).getValue());
    }
}
