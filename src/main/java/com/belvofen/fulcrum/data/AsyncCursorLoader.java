package com.belvofen.fulcrum.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.belvofen.fulcrum.model.Account;

/**
 * High level:
 * 
 * This is a cursor loader that runs the call on a different thread from the one that it
 * was instantiated on.
 *
 * More detailed:
 *  This does the thread work and will run the query provided by the subclass on the
 * background thread, passing the cursor back to the original thread once it's done with its work.
 *
 * The loaded cursor is only handed out through the onCursorLoaded callback; if there is no
 * listener or no cursor, or the task is cancelled, the cursor is closed.
 */
public abstract class AsyncCursorLoader extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private OnCursorLoadedListener mListener;
    private Cursor mCursor;
    protected Account mAccount;

    // consumers can't actually create this with the constructor
    public AsyncCursorLoader(Context ctx, Account account, OnCursorLoadedListener listener) {
        // The application context keeps this task from holding an Activity alive while the query
        // runs.
        mContext = ctx.getApplicationContext();
        mAccount = account;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        PersistentStore store = PersistentStore.getInstance(mContext);
        SQLiteDatabase db = store.getReadableDatabase();

        // If cancelled before this point the query is skipped; a cursor opened anyway is closed in
        // onCancelled.
        if (!isCancelled()) {
            mCursor = performQuery(db);
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // After cancellation onPostExecute is not called, so the cursor has to be closed here.
        cleanup();
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        // When handed out, the cursor belongs to the listener and is not closed here.
        if (mListener != null && mCursor != null) {
            mListener.onCursorLoaded(mCursor);
        } else {
            cleanup();
        }
    }

    /**
     * Also drops the listener and context so the finished task holds no references to them.
     */
    private void cleanup() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        mListener = null;
        mContext = null;
    }

    /**
     * The code for your query here.
     */
    protected abstract Cursor performQuery(SQLiteDatabase db);

    /**
     * Lets consumers get called back when the Cursor has finished processing
     */
    public interface OnCursorLoadedListener {
        public void onCursorLoaded(Cursor c);    
    }
}
