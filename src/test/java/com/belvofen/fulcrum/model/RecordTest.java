/*
 * Exercises Record against one sample form. It has a text field, a multiple-choice field with
 * sticky and previous-value defaults, a section holding a conditional note, and a repeatable of
 * branches. The tests cover reading a record from server JSON and writing it back, saving and
 * deleting through the database, visibility conditions, default and sticky values, and parcelling.
 * Two small extra forms cover text patterns and dynamic fields.
 */
package com.belvofen.fulcrum.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.choice.ChoiceElement;
import com.belvofen.fulcrum.model.field.choice.ChoiceValue;
import com.belvofen.fulcrum.model.field.dynamic.DynamicValue;
import com.belvofen.fulcrum.model.field.textual.text.TextElement;
import com.belvofen.fulcrum.model.field.textual.text.TextValue;
import com.belvofen.fulcrum.model.validation.Condition;
import com.belvofen.fulcrum.util.JSONUtils;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private static final String FORM = "{'id':'f1','name':'Trees','title_field_keys':['a1'],"
            + "'sticky_defaults_local':{'c1':{'choice_values':['big']}},'elements':["
            + "{'type':'TextField','key':'a1','label':'Name','data_name':'name','default_value':'Oak'},"
            + "{'type':'ChoiceField','key':'c1','label':'Kind','data_name':'kind','default_previous_value':true,"
            + "'choices':[{'label':'Big','value':'big'}]},"
            + "{'type':'Section','key':'s1','label':'More','elements':[{'type':'TextField','key':'n1','label':'Note',"
            + "'visible_conditions_type':'all','visible_conditions':[{'field_key':'c1','operator':'equal_to','value':'big'}]}]},"
            + "{'type':'Repeatable','key':'r1','label':'Branches','title_field_keys':['b1'],"
            + "'elements':[{'type':'TextField','key':'b1','label':'Length'}]}]}";

    /**
     * A server-shaped record. c1 carries an other value beside its choice, and n1 sits inside the
     * section yet appears at the top level of form_values. r1 holds one repeatable item with its
     * own id and values.
     */
    private static final String RECORD = "{'id':'rec1','form_id':'f1','status':'done','latitude':45.5,'longitude':-122.5,"
            + "'created_at':'2024-01-02T03:04:05Z','record_key':'7','form_values':{'a1':'Elm',"
            + "'c1':{'choice_values':['big'],'other_values':['huge']},'n1':'tall',"
            + "'r1':[{'id':'i1','form_values':{'b1':'3'}}]}}";

    private static HashMap<String, Object> json(String text) throws Exception {
        return JSONUtils.objectFromJSON(text.replace('\'', '"'));
    }

    @Test
    public void recordJSONRoundTripsWithItsFormValues() throws Exception {
        Form form = new Form(json(FORM));
        Record record = new Record(new Account(), form, json(RECORD));

        HashMap<String, Object> out = record.toJSON();
        Map values = (Map) out.get("form_values");
        Map input = (Map) json(RECORD).get("form_values");

        assertEquals("rec1", out.get("id"));
        assertEquals("f1", out.get("form_id"));
        assertEquals("done", out.get("status"));
        assertEquals(45.5, (Double) out.get("latitude"), 0);
        assertEquals("Elm", record.getTitle());
        // created_at is parsed as UTC, and the expected number is that instant in epoch
        // milliseconds.
        assertEquals(1704164645000L, record.getCreatedAt().getTime());
        // The choice value, including other_values, is written out exactly as it was read.
        assertEquals(input.get("c1"), values.get("c1"));
        assertEquals("tall", values.get("n1"));
        Map item = (Map) ((java.util.List) values.get("r1")).get(0);
        assertEquals("i1", item.get("id"));
        assertEquals("3", ((Map) item.get("form_values")).get("b1"));
        // what the server echoes back reads the same again
        assertEquals(out, new Record(new Account(), form, json(JSONUtils.toJSONString(out))).toJSON());
    }

    @Test
    public void savedRecordReadsBackAndDeletes() throws Exception {
        Form form = new Form(json(FORM));
        form.save();
        // The record is built from the form alone, with no account and no server JSON.
        Record record = new Record(form);
        record.setFormValue(form.getElement("a1"), new TextValue((TextElement) form.getElement("a1"), "Ash"));
        record.setDraft(true);
        // save returns true on success, and the row id it assigns is used to read the record back.
        assertTrue(record.save());

        Record back = Record.getRecord(record.getRowID());
        assertEquals("Ash", back.getFormValue("a1").getDisplayValue());
        assertEquals(record.getUniqueID(), back.getUniqueID());
        assertTrue(back.isDraft());
        // Read back, the record keeps its draft flag, still counts as new and is not synchronized.
        assertTrue(back.isNew());
        assertFalse(back.isSynchronized());
        assertEquals(form.getRowID(), back.getForm().getRowID());

        // After the transactional delete, looking up the same row id returns null.
        back.deleteWithTransaction();
        assertNull(Record.getRecord(record.getRowID()));
    }

    @Test
    public void conditionShowsElementOnlyWhenTheValueMatches() throws Exception {
        Form form = new Form(json(FORM));
        Record record = new Record(form);
        Element note = form.getElement("n1");
        // The note n1 depends on c1 being equal_to big. With c1 empty the condition fails, so the
        // note is hidden.
        assertFalse(Condition.shouldElementBeVisible(note, record, record.getFormValues(), null));

        ChoiceElement kind = (ChoiceElement) form.getElement("c1");
        // Selecting big satisfies the condition on c1, so the same call now returns true.
        record.setFormValue(kind, new ChoiceValue(kind, "big", null));
        assertTrue(Condition.shouldElementBeVisible(note, record, record.getFormValues(), null));
    }

    @Test
    public void defaultsAndStickyValuesFillOnlyEmptyValues() throws Exception {
        Form form = new Form(json(FORM));
        Record record = new Record(form);
        HashMap<String, Object> given = new HashMap<>();
        given.put("name", "Ash");
        // Given values are keyed by data name, so "name" fills a1 with Ash.
        DefaultValues.applyDefaultValues(record, given);
        // Sticky defaults come from sticky_defaults_local in the form JSON and set c1 to [big].
        DefaultValues.applyStickyDefaults(form, record);
        // Element defaults are applied last, and a1 keeps Ash instead of its default Oak, so an
        // existing value wins.
        DefaultValues.applyDefaultValues(form.getElements(), record.getFormValues(), record);

        assertEquals("Ash", record.getFormValue("a1").getDisplayValue());
        assertEquals("[big]", ((ChoiceValue) record.getFormValue("c1")).getSelectedValues().toString());

        Record fresh = new Record(form);
        DefaultValues.applyDefaultValues(form.getElements(), fresh.getFormValues(), fresh);
        // On a record with no given values, the element default Oak is used.
        assertEquals("Oak", fresh.getFormValue("a1").getDisplayValue());
    }

    @Test
    public void parcelledRecordKeepsElementsAndValues() throws Exception {
        Record record = new Record(new Account(), new Form(json(FORM)), json(RECORD));
        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        // After writing, the read position is reset to 0 so CREATOR reads from the start of the
        // parcel.
        parcel.setDataPosition(0);
        Record copy = Record.CREATOR.createFromParcel(parcel);

        assertEquals(record.getFormValues().toJSON(), copy.getFormValues().toJSON());
        // The parcel keeps the element structure as well: n1 still knows its parent section s1 and
        // its one visible condition.
        assertEquals("s1", copy.getFormValue("n1").getElement().getParentKey());
        assertEquals(1, copy.getFormValue("n1").getElement().getVisibleConditions().size());
    }

    @Test
    public void parcelledRecordKeepsTheTextFieldPattern() throws Exception {
        Form form = new Form(json("{'id':'f2','name':'Plots','elements':[{'type':'TextField','key':'p1','label':'Plot',"
                + "'pattern':'[A-Z][0-9]+','pattern_description':'A letter then digits'}]}"));
        Record record = new Record(new Account(), form, json("{'id':'rec2','form_id':'f2','form_values':{'p1':'B12'}}"));
        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Record copy = Record.CREATOR.createFromParcel(parcel);

        TextElement plot = (TextElement) copy.getFormValue("p1").getElement();
        // The pattern comes back wrapped as ^(?:...)$, which anchors it so the whole value has to
        // match. Its description is kept too.
        assertEquals("^(?:[A-Z][0-9]+)$", plot.getPattern());
        assertEquals("A letter then digits", plot.getPatternDescription());
    }

    @Test
    public void dynamicFieldSkipsAChildOfUnknownType() throws Exception {
        Form form = new Form(json("{'id':'f3','name':'Visits','elements':[{'type':'DynamicField','key':'d1','label':'Extra'}]}"));
        Record record = new Record(new Account(), form, json("{'id':'rec3','form_id':'f3','form_values':{'d1':[{"
                + "'elements':[{'type':'TextField','key':'x1','label':'Gate'},{'type':'FutureField','key':'x2','label':'New'}],"
                + "'values':{'x1':'open','x2':'?'},'metadata':{}}]}}"));

        DynamicValue extra = (DynamicValue) record.getFormValue("d1");
        // Of the two child elements, only the TextField x1 is built, and FutureField x2 is
        // skipped. x1's value "open" is still read.
        assertEquals(1, extra.getDynamicElements().size());
        assertEquals("open", extra.getValues().get("x1").getDisplayValue());
    }
}
