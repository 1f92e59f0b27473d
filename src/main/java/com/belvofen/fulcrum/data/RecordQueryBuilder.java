/*
 * Wraps a QueryBuilder on the records table to build a filtered record list. Each filter call adds
 * one '?' condition with its bound value and returns the builder for chaining, and list runs the
 * query and turns each cursor row into a Record. Calling a filter twice adds both conditions, so
 * account(a).account(b) with two different accounts matches nothing.
 */
package com.belvofen.fulcrum.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects records by account, form and sync state; each condition set is joined with AND.
 */
public class RecordQueryBuilder {

    private final QueryBuilder mQuery = new QueryBuilder(Record.TABLE_NAME);

    public RecordQueryBuilder account(Account account) {
        mQuery.where(Record.COLUMN_ACCOUNT_ID + " = ?", account.getRowID());
        return this;
    }

    public RecordQueryBuilder form(Form form) {
        mQuery.where(Record.COLUMN_FORM_ID + " = ?", form.getRowID());
        return this;
    }

    public RecordQueryBuilder isSynchronized(boolean isSynchronized) {
        mQuery.where(Record.COLUMN_SYNCHRONIZED + " = ?", isSynchronized);
        return this;
    }

    public RecordQueryBuilder isDraft(boolean isDraft) {
        mQuery.where(Record.COLUMN_DRAFT + " = ?", isDraft);
        return this;
    }

    public List<Record> list(SQLiteDatabase database) {
        List<Record> records = new ArrayList<>();
        Cursor cursor = mQuery.cursor(database);
        try {
            while (cursor.moveToNext()) {
                records.add(new Record(cursor));
            }
        } finally {
            cursor.close();
        }
        return records;
    }
}
