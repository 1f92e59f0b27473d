/*
 * Opens a drill-down section holding one text field from a plain activity, then builds
 * SectionFormActivity from the started intent. It types into the field, leaves with back, and
 * checks that the edit reached the original TextFormElement.
 */
package com.belvofen.fulcrum.app.newRecordEditor.activities;

import android.app.Activity;
import android.widget.EditText;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.newRecordEditor.formElements.SectionDrillDownFormElement;
import com.belvofen.fulcrum.app.newRecordEditor.formElements.TextFormElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SectionFormActivityTest
{
    @Test
    public void aDrillDownSectionOpensItsFieldsAndKeepsTheirEdits()
    {
        // The field under b105 starts empty, so any text read afterwards came from the section
        // screen.
        final TextFormElement notes = new TextFormElement("Notes", "b105", "", false, false, true, true, true, null);
        final SectionDrillDownFormElement section = new SectionDrillDownFormElement("Details", "s1", Collections.singletonList(notes), false, false, null);
        final Activity editor = Robolectric.setupActivity(Activity.class);
        section.getView(editor).performClick();

        final SectionFormActivity screen = Robolectric.buildActivity(SectionFormActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.description_text_view)).setText("Rails fixed");
        // The value is read only after back is pressed, so the test covers the edit being handed
        // back when the screen is left.
        screen.onBackPressed();
        assertEquals("Rails fixed", notes.getValue());
    }
}
