/*
 * Queries the FMForms table on the background thread that AsyncCursorLoader provides. It returns
 * the requested columns sorted by name ascending, and keeps only the account's rows when an
 * account is set.
 */
package com.belvofen.fulcrum.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belvofen.fulcrum.model.Account;

import java.util.ArrayList;

public class FormCursorLoader extends AsyncCursorLoader {

    private final String[] mColumns;

    public FormCursorLoader(Context ctx, Account account, OnCursorLoadedListener listener, String[] columns) {
        super(ctx, account, listener);
        mColumns = columns;
    }

    @Override
    protected Cursor performQuery(SQLiteDatabase db) {
        ArrayList<String> wp = new ArrayList<String>();
        ArrayList<String> wa = new ArrayList<String>();

        // With no account, no clause or argument is added, so the query has no filter and returns
        // every form.
        if (mAccount != null) {
            wp.add("account_id = ?");
            wa.add(String.valueOf(mAccount.getRowID()));
        }

        // Clauses are AND-joined, and their arguments stay in the same order as their
        // placeholders.
        String where = TextUtils.join(" AND ", wp);
        String[] whereArgs = new String[wa.size()];
        whereArgs = wa.toArray(whereArgs);

        return db.query(
                "FMForms",
                mColumns,
                where,
                whereArgs,
                null,
                null,
                "name ASC"
        );
    }
}
