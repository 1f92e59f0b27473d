/*
 * Collects filter conditions for one table and turns them into a query that selects all columns.
 * Each where call adds a predicate string and a positional argument. Numbers become their decimal
 * text, and booleans become 1 or 0. cursor joins the predicates with AND and passes the arguments
 * as the selection arguments.
 */
package com.belvofen.fulcrum.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder
{
    private String mTable;
    private List<String> mPredicates;
    private List<String> mArguments;

    public QueryBuilder(final String table)
    {
        mTable = table;
    }

    public QueryBuilder where(final String key, final int value)
    {
        return where(key, String.valueOf(value));
    }

    public QueryBuilder where(final String key, final long value)
    {
        return where(key, String.valueOf(value));
    }

    public QueryBuilder where(String key, boolean value)
    {
        return where(key, value == true ? 1 : 0);
    }

    /**
     * An empty predicate or empty argument is simply not recorded, and the two are stored
     * independently. So where("a IS NULL", null) adds a predicate with no argument, and the n-th
     * argument lines up with the n-th '?' across all predicates joined.
     */
    public QueryBuilder where(final String predicate, final String argument)
    {
        if (!TextUtils.isEmpty(predicate)) {
            if (mPredicates == null)
                mPredicates = new ArrayList<>();

            mPredicates.add(predicate);
        }

        if (!TextUtils.isEmpty(argument)) {
            if (mArguments == null)
                mArguments = new ArrayList<>();

            mArguments.add(argument);
        }

        return this;
    }

    /**
     * With no predicates the selection is null and every row is returned. With no arguments the
     * argument array is null. Rows come back in no set order.
     */
    public Cursor cursor(final SQLiteDatabase db)
    {
        final String predicate;
        if (mPredicates != null && !mPredicates.isEmpty())
            predicate = TextUtils.join(" AND ", mPredicates);
        else
            predicate = null;

        final String[] arguments;
        if (mArguments != null && !mArguments.isEmpty()) {
            arguments = new String[mArguments.size()];
            mArguments.toArray(arguments);
        }
        else {
            arguments = null;
        }

        return db.query(mTable, null, predicate, arguments, null, null, null, null);
    }
}
