/*
 * Base picker dialog that serves as its own ListAdapter, item click listener and search-box text
 * watcher. Subclasses provide the row count and the items, and react through onChoiceItemClicked
 * and onSearchQueryDidChange. The base inflates a list and a search field, picks the row layout
 * from the choice mode, and binds each row to getItem(position).toString(). Data changes reach the
 * ListView only through notifyDataSetChanged, which fires the observers the ListView registered
 * when it was given this adapter. The choice mode and the search flag survive recreation through
 * the saved state bundle.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.util.KeyboardUtils;

public abstract class ChoicePickerDialog extends ThemedDialogFragment implements ListAdapter, AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Passed straight to ListView.setChoiceMode, where 0, 1 and 2 are the none, single and
     * multiple modes.
     */
    public static final int MODE_SIMPLE_CHOICE = 0;
    public static final int MODE_SINGLE_CHOICE = 1;
    public static final int MODE_MULTIPLE_CHOICE = 2;

    private static final String STATE_CHOICE_MODE = "STATE_CHOICE_MODE";
    private static final String STATE_SEARCH_ENABLED = "STATE_SEARCH_ENABLED";

    private ListView mListView;
    private EditText mSearchView;

    private int mChoiceMode = MODE_SIMPLE_CHOICE;
    private boolean mSearchEnabled;

    /**
     * Filled by the ListView when setAdapter(this) registers its observer.
     */
    private final DataSetObservable mDataSetObservers = new DataSetObservable();
    private LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mChoiceMode = savedInstanceState.getInt(STATE_CHOICE_MODE);
            mSearchEnabled = savedInstanceState.getBoolean(STATE_SEARCH_ENABLED);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_choice_picker, container, false);

        mListView = view.findViewById(R.id.list_view);
        // The mode is applied before the adapter, so the list's check tracking matches the layout
        // returned by getItemViewLayout.
        mListView.setChoiceMode(mChoiceMode);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(this);

        mSearchView = view.findViewById(R.id.search_view);
        mSearchView.addTextChangedListener(this);
        mSearchView.setContentDescription("search");
        // Uses the flag set before the view existed; setSearchEnabled changes it afterwards.
        if (mSearchEnabled) {
            mSearchView.setVisibility(View.VISIBLE);
        } else {
            mSearchView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CHOICE_MODE, mChoiceMode);
        outState.putBoolean(STATE_SEARCH_ENABLED, mSearchEnabled);
    }

    // AdapterView.OnItemClickListener

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView toggles the check state before calling this listener, so isChecked is the state
        // after the tap.
        boolean isChecked = mListView.isItemChecked(position);
        boolean dismiss = onChoiceItemClicked(mListView, position, isChecked);
        if (dismiss) {
            KeyboardUtils.hideDialogSoftKeyboard(getActivity(), getView());
            dismissAllowingStateLoss();
        }
    }

    // TextWatcher

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Every edit, including one made from code, calls the search hook with the full text.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        onSearchQueryDidChange(editable.toString());
    }

    // ListAdapter Methods

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are row positions, which change when filtering, so they are not stable.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Reuses recycled rows; only one view type exists, so any convertView has the layout of
        // the current mode.
        if (convertView == null) {
            final int layoutId = getItemViewLayout();
            final LayoutInflater inflater = LayoutInflater.from(this.getContext());
            convertView = inflater.inflate(layoutId, parent, false);
        }
        onBindItemView(convertView, position);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver data) {
        mDataSetObservers.registerObserver(data);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver data) {
        mDataSetObservers.unregisterObserver(data);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Helpers

    protected void onSearchQueryDidChange(String searchQuery) {
    }

    protected void notifyDataSetChanged() {
        mDataSetObservers.notifyChanged();
    }

    protected boolean onChoiceItemClicked(ListView listView, int position, boolean isChecked) {
        // By default only simple choice closes on tap, since single and multiple choice need the
        // check state kept.
        return mChoiceMode == MODE_SIMPLE_CHOICE;
    }

    /**
     * Caches the first inflater it gets; returns null if the service is not a LayoutInflater.
     */
    protected LayoutInflater getLayoutInflater(Context context) {
        if (mInflater != null) {
            return mInflater;
        }
        Object service = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (service instanceof LayoutInflater) {
            mInflater = (LayoutInflater) service;
        }
        return mInflater;
    }

    protected int getItemViewLayout() {
        switch (mChoiceMode) {
            case MODE_SIMPLE_CHOICE:
                return R.layout.list_item_simple_choice;
            case MODE_SINGLE_CHOICE:
                return R.layout.list_item_single_choice;
            case MODE_MULTIPLE_CHOICE:
                return R.layout.list_item_mulitple_choice;
        }
        // Any unknown mode falls back to the simple row layout.
        return R.layout.list_item_simple_choice;
    }

    protected void onBindItemView(View view, int position) {
        TextView textView;
        // Uses the text1 child if present; otherwise the row itself must be a TextView, or the
        // cast fails.
        View childView = view.findViewById(android.R.id.text1);
        if (childView instanceof TextView) {
            textView = (TextView) childView;
        } else {
            textView = (TextView) view;
        }
        Object value = getItem(position);
        // The item's toString serves as both the label and the content description.
        textView.setContentDescription(value.toString());
        textView.setText(value.toString());
    }

    // Properties

    public int getChoiceMode() {
        return mChoiceMode;
    }

    /**
     * Before the view exists the mode is only stored, and onCreateContentView applies it.
     */
    public void setChoiceMode(int choiceMode) {
        mChoiceMode = choiceMode;
        if (mListView != null) {
            mListView.setChoiceMode(choiceMode);
        }
    }

    public void setSearchEnabled(boolean searchEnabled) {
        mSearchEnabled = searchEnabled;
        if (mSearchView != null) {
            mSearchView.setVisibility(mSearchEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Null until onCreateContentView has run.
     */
    public ListView getListView() {
        return mListView;
    }
}
