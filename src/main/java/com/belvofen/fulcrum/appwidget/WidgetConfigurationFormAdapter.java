/*
 * Shows forms from a database cursor as a RecyclerView list, each row with a title and either a
 * Picasso-loaded thumbnail or a one-letter placeholder. Callers hand in cursors through
 * changeCursor or swapCursor, which set the validity flag and notify the list, and getItemCount
 * and getItemAtPosition read the cursor only while that flag is set. While the adapter is
 * attached, a data observer switches between the given empty view and the list whenever the data
 * changes. Set the click listener before rows are created, because each holder keeps the listener
 * it was built with.
 */
package com.belvofen.fulcrum.appwidget;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.app.AppGalleryAdapter.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.io.File;

public class WidgetConfigurationFormAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Cursor mCursor;

    private boolean mDataValid;

    private Picasso mPicasso;

    private View mEmptyView;
    private RecyclerView mRecyclerView;

    private OnItemClickListener mListener;

    public WidgetConfigurationFormAdapter(RecyclerView recyclerView, View emptyView) {
        mPicasso = Picasso.get();
        mRecyclerView = recyclerView;
        mEmptyView = emptyView;

        // No cursor exists yet, so the count is 0 and a non-null empty view is shown while the
        // list is hidden.
        checkIfEmpty();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The observer is registered here and removed on detach, so notifications update
        // visibility only while attached.
        registerAdapterDataObserver(mEmptyViewDataObserver);

        checkIfEmpty();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        unregisterAdapterDataObserver(mEmptyViewDataObserver);
    }

    @Override
    public int getItemCount() {
        // This is 0 both before any cursor arrives and after a swap to null, which clears the
        // flag.
        return mDataValid && mCursor != null ? mCursor.getCount() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_widget_configuration_form, parent, false);

        // The holder captures the current listener, so a listener set later does not reach rows
        // already created.
        return new FormViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FormViewHolder formHolder = (FormViewHolder)holder;
        // This is null when the cursor cannot move to the position, and the steps below then treat
        // both the name and the thumbnail as missing.
        Form form = getItemAtPosition(position);

        String formName = null;

        if (form != null && !TextUtils.isEmpty(form.getName())) {
            formName = form.getName();
        }

        File thumbnail = null;

        if (form != null && !TextUtils.isEmpty(form.getLocalThumbnailPath())) {
            thumbnail = new File(form.getLocalThumbnailPath());
        }

        // The thumbnail is used only when the file exists and is readable, otherwise the
        // placeholder image and letter are shown.
        if (thumbnail != null && thumbnail.exists() && thumbnail.canRead()) {
            mPicasso.load(Uri.fromFile(thumbnail)).into(formHolder.getAppImageView());

            formHolder.getImageLetterView().setVisibility(View.GONE);
        } else {
            formHolder.getAppImageView().setImageResource(R.drawable.fulcrum_no_triangle);

            TextView letterView = formHolder.getImageLetterView();
            // The letter is the first character of the name, for example "Survey" gives "S", or
            // "?" when there is no name.
            letterView.setText(TextUtils.isEmpty(formName) ? "?" : formName.substring(0, 1));
            letterView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(formName)) {
            formHolder.getTitleView().setText(R.string.no_title);
        } else {
            formHolder.getTitleView().setText(formName);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void changeCursor(Cursor cursor) {
        Cursor oldCursor = swapCursor(cursor);

        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    public Cursor swapCursor(Cursor cursor) {
        if (cursor == mCursor) {
            // Returning null for the same cursor keeps changeCursor from closing the cursor that
            // is still in use.
            return null;
        }

        Cursor oldCursor = mCursor;

        mCursor = cursor;

        if (cursor != null) {
            mDataValid = true;

            notifyDataSetChanged();
        } else {
            mDataValid = false;

            notifyDataSetChanged();
        }

        // The old cursor is returned unclosed, so the caller owns it and must close it.
        return oldCursor;
    }

    public Form getItemAtPosition(int position) {
        if (mDataValid && mCursor != null && mCursor.moveToPosition(position)) {
            // A new Form is built from the current row on every call.
            return new Form(mCursor);
        }

        return null;
    }

    /**
     * The visibility is rechecked only on full changes, inserts and removals, not on range updates
     * or moves.
     */
    private final RecyclerView.AdapterDataObserver mEmptyViewDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    /**
     * When an empty view was given, the RecyclerView must be non-null, since both visibilities are
     * set together.
     */
    private void checkIfEmpty() {
        if (mEmptyView != null) {
            boolean isEmpty = getItemCount() == 0;

            mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    private static class FormViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTitleView;
        private final ImageView mImageView;

        private final TextView mLetterView;

        private OnItemClickListener mListener;

        public FormViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);

            mListener = listener;

            mTitleView = itemView.findViewById(R.id.widget_configuration_title);
            mImageView = itemView.findViewById(R.id.widget_configuration_imageview);
            mLetterView = itemView.findViewById(R.id.widget_configuration_title_letter);

            // The position is read at click time, so it reflects the layout at that moment rather
            // than at binding.
            itemView.setOnClickListener(v -> mListener.onItemClick(itemView, getLayoutPosition()));
        }

        public TextView getTitleView() {
            return mTitleView;
        }

        public ImageView getAppImageView() {
            return mImageView;
        }

        public TextView getImageLetterView() { return mLetterView; }
    }
}
