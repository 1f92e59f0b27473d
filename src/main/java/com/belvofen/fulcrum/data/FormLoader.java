/*
 * Loads the active account's forms cursor off the main thread, using the columns given to the
 * constructor and the current search text.
 */
package com.belvofen.fulcrum.data;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Form;

public class FormLoader extends CursorLoader {
    private String mSearchText;
    private String[] mQueryColumns;

    public FormLoader(Context context, String... columns) {
        super(context);

        mQueryColumns = columns;
    }

    @Override
    public Cursor loadInBackground() {
        return Form.getFormsCursor(Account.getActiveAccount(), Fulcrum.getDatabase(), mQueryColumns, mSearchText, false);
    }

    /**
     * The filter is read in loadInBackground, so it applies to the next load; it returns this so
     * calls can be chained.
     */
    public FormLoader setSearchFilter(String searchFilter) {
        mSearchText = searchFilter;

        return this;
    }
}
