/*
 * Checks how RecordCursorLoader turns its inputs into a record query: account, form, filter
 * options, a predicate, a list of excluded ids, search text, map bounds and custom filter
 * expressions. The test stores one form and four records that differ in status, position,
 * creators, draft flag and sync flag. It then runs the loader with one filter at a time and
 * compares the set of titles returned. The helpers build each loader and always close the cursor,
 * and filtered resets the form's expression list after each use so filters never carry over
 * between queries.
 */
package com.belvofen.fulcrum.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.FilterExpression;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.javascript.FormSchema;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.RecordFilterOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class RecordCursorLoaderTest {
    private static final String FORM = "{'id':'f1','name':'Trees','title_field_keys':['a1'],'elements':["
            + "{'type':'TextField','key':'a1','label':'Name'},"
            + "{'type':'TextField','key':'n1','label':'Height','numeric':true},"
            + "{'type':'ChoiceField','key':'c1','label':'Size','multiple':true,"
            + "'choices':[{'label':'Big','value':'big'},{'label':'Small','value':'small'}]}]}";

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final Account mAccount = new Account();
    private Form mForm;

    /**
     * Fixtures are written with single quotes, which are turned into double quotes before parsing.
     * No fixture value may therefore contain an apostrophe.
     */
    private static HashMap<String, Object> json(String text) throws Exception {
        return JSONUtils.objectFromJSON(text.replace('\'', '"'));
    }

    /**
     * Saves a record of the current form under mAccount with the given draft and synced flags.
     * mForm must already be saved before this is called.
     */
    private Record record(String values, boolean draft, boolean synced) throws Exception {
        Record record = new Record(mAccount, mForm, json("{" + values + "}"));
        record.setDraft(draft);
        record.setSynchronized(synced);
        record.save();
        return record;
    }

    private String titles(RecordFilterOptions options, RecordPredicate predicate, ArrayList<String> selected,
                          String search, LatLngBounds bounds) {
        Cursor cursor = new RecordCursorLoader(mContext, mAccount, mForm, options, predicate, selected, search, bounds,
                "FMRecords.title COLLATE NOCASE ASC", new String[] { "_id", "title" }).loadInBackground();
        // A TreeSet sorts and de-duplicates the titles, so the strings compared below do not
        // depend on the order of the cursor.
        TreeSet<String> titles = new TreeSet<>();
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(1));
        }
        cursor.close();
        return titles.toString();
    }

    private String filtered(RecordFilterOptions options, String key, String operator, String... values) {
        // Clearing before and after leaves exactly one expression in force for this query and none
        // for later ones.
        mForm.getFilterExpressions().clear();
        mForm.getFilterExpressions().add(new FilterExpression(key, key, operator, "",
                new ArrayList<>(Arrays.asList(values)), new ArrayList<>()));
        String result = titles(options, null, null, null, null);
        mForm.getFilterExpressions().clear();
        return result;
    }

    @Test
    public void recordQueryAppliesEachFilter() throws Exception {
        SQLiteDatabase db = PersistentStore.getInstance(mContext).getWritableDatabase();
        mForm = new Form(json(FORM));
        mForm.save();
        // Expressions are switched on, and the schema call with a null old form prepares the
        // form's value table that the expression queries below read.
        mForm.setFilterExpressionsEnabled(true);
        new FormSchema(mContext, db).updateSchemaWithOldForm(null, json(FORM), mForm.getRowID(), mAccount);

        Record oak = record("'id':'R1','status':'done','latitude':10,'longitude':10,'created_by_remote_id':'u1',"
                + "'updated_by_remote_id':'u2','form_values':{'a1':'Oak tree','n1':'5','c1':{'choice_values':['big']}}", false, true);
        record("'status':'open','latitude':50,'longitude':50,'created_by_remote_id':'u2',"
                + "'form_values':{'a1':'Elm','n1':'12','c1':{'choice_values':['big','small']}}", true, false);
        record("'status':'open','created_by_remote_id':'u1','form_values':{'a1':'Ash'}", false, false);
        Record other = record("'status':'done','form_values':{'a1':'Oak other'}", false, true);
        // Project and account are set with raw SQL. Oak tree gets project 7 for the project
        // filter, and Oak other moves to account 99 so no query below returns it.
        db.execSQL("UPDATE FMRecords SET project_id = 7 WHERE _id = ?", new Object[] { oak.getRowID() });
        db.execSQL("UPDATE FMRecords SET account_id = 99 WHERE _id = ?", new Object[] { other.getRowID() });

        // account and form only; search words are prefixes, matched in any case
        assertEquals("[Ash, Elm, Oak tree]", titles(null, null, null, null, null));
        // Both words must match as prefixes, whatever the case: "TRE" matches tree and "oa"
        // matches Oak, while Elm and Ash match neither.
        assertEquals("[Oak tree]", titles(null, null, null, "TRE oa", null));
        // The box from 0,0 to 20,20 holds only Oak tree at 10,10. Elm at 50,50 is outside it, and
        // Ash has no position.
        assertEquals("[Oak tree]", titles(null, null, null, null, new LatLngBounds(new LatLng(0, 0), new LatLng(20, 20))));
        assertEquals("[Elm]", titles(null, new RecordPredicate("FMRecords.title = ?", "Elm"), null, null, null));
        // The list names remote ids to leave out, so R1 removes Oak tree.
        assertEquals("[Ash, Elm]", titles(null, null, new ArrayList<>(Arrays.asList("R1")), null, null));

        RecordFilterOptions options = new RecordFilterOptions();
        options.addStatusOption("open");
        options.commitChanges();
        // Status open keeps Ash and Elm. Once the options are disabled, the same object filters
        // nothing.
        assertEquals("[Ash, Elm]", titles(options, null, null, null, null));
        options.setEnabled(false);
        assertEquals("[Ash, Elm, Oak tree]", titles(options, null, null, null, null));

        options = new RecordFilterOptions();
        options.addCreatedByMember("u1");
        options.addProject(7);
        options.commitChanges();
        // Creator u1 matches Ash and Oak tree, and project 7 matches only Oak tree. The two
        // conditions therefore combine as an AND.
        assertEquals("[Oak tree]", titles(options, null, null, null, null));
        options = new RecordFilterOptions();
        options.addUpdatedByMember("u2");
        options.commitChanges();
        assertEquals("[Oak tree]", titles(options, null, null, null, null));

        options = new RecordFilterOptions();
        options.setIsDraftFilter(true);
        // Elm is the only draft. Adding the unsynced flag gives Ash and Elm. Setting the draft
        // flag to false then drops Elm, leaving Ash, the only unsynced record that is not a draft.
        assertEquals("[Elm]", titles(options, null, null, null, null));
        options.setIsUnsyncedFilter(true);
        assertEquals("[Ash, Elm]", titles(options, null, null, null, null));
        options.setIsDraftFilter(false);
        assertEquals("[Ash]", titles(options, null, null, null, null));

        // custom expressions on the form's value table
        options = new RecordFilterOptions();
        // Heights are 5 for Oak tree and 12 for Elm, and Ash has none. Only 12 is greater than 6.
        // "in" matches 5 against 5.0, which shows the comparison is numeric.
        assertEquals("[Elm]", filtered(options, "fn1", "greater_than", "6"));
        assertEquals("[Oak tree]", filtered(options, "fn1", "in", "5.0", "7"));
        // Choices are [big] for Oak tree, [big, small] for Elm and none for Ash. any_of small
        // finds Elm. array_equal big needs the exact set, so it skips Elm. none_of small keeps Ash
        // with no choices, and is_empty finds only Ash.
        assertEquals("[Elm]", filtered(options, "fc1", "array_any_of", "small"));
        assertEquals("[Oak tree]", filtered(options, "fc1", "array_equal", "big"));
        assertEquals("[Ash, Oak tree]", filtered(options, "fc1", "array_none_of", "small"));
        assertEquals("[Ash]", filtered(options, "fc1", "is_empty"));
        // text_contain finds TREE in Oak tree regardless of case. not_equal Elm keeps the other
        // two titles.
        assertEquals("[Oak tree]", filtered(options, "fa1", "text_contain", "TREE"));
        assertEquals("[Ash, Oak tree]", filtered(options, "fa1", "not_equal", "Elm"));

        // This overload takes an int where the sort order string went. With 1, the three matching
        // records yield a cursor with a single row.
        Cursor limited = new RecordCursorLoader(mContext, mAccount, mForm, null, null, null, null, null, 1,
                new String[] { "title" }).loadInBackground();
        assertEquals(1, limited.getCount());
        limited.close();
    }
}
