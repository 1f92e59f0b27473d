/*
 * Keeps a full-text search table in step with records and builds the query that filters records by
 * typed text. The singleton creates the table on the writable database when it is first made.
 * Saving goes through addRecord, which deletes the record's old row and inserts its new text.
 * Searching pairs getRecordIDsQuery with getMatchArgument, which lower-cases the way the stored
 * text was lower-cased.
 */
package com.belvofen.fulcrum.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belvofen.fulcrum.model.Record;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The record search store: a full-text table in the app database that maps each record's row ID
 * (the docid) to the lower-cased text of its title, key, status and values. Records are put in by
 * MigrationHistory's first data migration and again on each save; a record's row is replaced, so
 * a reused row ID never keeps an older record's text.
 */
public class SearchIndex {

    static final String TABLE_NAME = "record_search_index";

    private static final String COLUMN_DOCID = "docid";
    private static final String COLUMN_CONTENT = "content";

    private static SearchIndex sInstance;

    private final Context mContext;

    private SearchIndex(Context context) {
        // Keeping the application context means the singleton never holds on to an Activity that
        // was passed in.
        mContext = context.getApplicationContext();
        createTable(PersistentStore.getInstance(mContext).getWritableDatabase());
    }

    public static synchronized SearchIndex getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SearchIndex(context);
        }
        return sInstance;
    }

    private static void createTable(SQLiteDatabase database) {
        // IF NOT EXISTS makes this a no-op when the table is left over from an earlier run.
        database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS " + TABLE_NAME + " USING fts4(" + COLUMN_CONTENT + ")");
    }

    public void addRecord(Record record) {
        addRecord(PersistentStore.getInstance(mContext).getWritableDatabase(), record);
    }

    public void addRecord(SQLiteDatabase database, Record record) {
        // The record's row ID becomes the docid below, so records that are not persisted are
        // skipped.
        if (!record.isPersisted()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // Null or empty parts are skipped and each kept part ends in a space, e.g. title "Oak" and
        // status "done" give "Oak done ".
        for (String part : new String[] { record.getTitle(), record.getRecordKey(), record.getRecordStatus(),
                record.getFormValues() != null ? record.getFormValues().getSearchableValue() : null }) {
            if (!TextUtils.isEmpty(part)) {
                text.append(part).append(' ');
            }
        }
        removeRecord(database, record.getRowID());

        ContentValues values = new ContentValues();
        values.put(COLUMN_DOCID, record.getRowID());
        // Lower-casing with Locale.ROOT matches getMatchArgument, so the prefix terms compare
        // against text in the same case.
        values.put(COLUMN_CONTENT, text.toString().toLowerCase(Locale.ROOT));
        database.insert(TABLE_NAME, null, values);
    }

    public void removeRecord(SQLiteDatabase database, long recordRowID) {
        database.delete(TABLE_NAME, COLUMN_DOCID + " = ?", new String[] { String.valueOf(recordRowID) });
    }

    /**
     * The row IDs of the records whose text holds a word starting with each word of the text, as
     * a sub-select for "_id IN (...)" taking getMatchArgument(text). Words are the runs of
     * letters and digits (and of any non-ASCII character), as the table's tokenizer splits them.
     */
    public String getRecordIDsQuery() {
        return "SELECT " + COLUMN_DOCID + " FROM " + TABLE_NAME + " WHERE " + TABLE_NAME + " MATCH ?";
    }

    /**
     * The MATCH argument for the text, e.g. "Main St." gives "main* st*"; null when the text has
     * no words.
     */
    public static String getMatchArgument(String text) {
        if (text == null) {
            return null;
        }
        ArrayList<String> terms = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        String lower = text.toLowerCase(Locale.ROOT);
        // Going one step past the end, with a space as sentinel, flushes the last word, so "abc"
        // gives "abc*" rather than nothing.
        for (int i = 0; i <= lower.length(); i++) {
            char c = i < lower.length() ? lower.charAt(i) : ' ';
            // Characters at 128 and above always count as word characters, so accented letters
            // stay inside a word; any other ASCII symbol ends the current word, e.g. "a-b" gives
            // "a* b*".
            if (c >= 128 || Character.isLetterOrDigit(c)) {
                word.append(c);
            } else if (word.length() > 0) {
                terms.add(word.append('*').toString());
                word.setLength(0);
            }
        }
        return terms.isEmpty() ? null : TextUtils.join(" ", terms);
    }
}
