/*
 * Lets the user pick one or several predefined choices of a choice element, with an optional
 * free-text "other" entry and a search filter. setChoiceValue loads the choices, the choice mode
 * and the current selection. The adapter methods show either the full list with the other entry as
 * the last row, or only the choices matching the search. Selections are kept by value rather than
 * by row, so reloadSelection can re-check rows after filtering changes their positions.
 * commitSelection reports labels, values and other text to the listener: on every tap in single
 * choice mode, and also on Done, Clear or cancel.
 */
package com.belvofen.fulcrum.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.field.choice.ChoiceElement;
import com.belvofen.fulcrum.model.field.choice.ChoiceItem;
import com.belvofen.fulcrum.model.field.choice.ChoiceValue;
import com.belvofen.fulcrum.model.validation.error.FieldLengthValidationError;
import com.belvofen.fulcrum.util.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChoiceFieldDialog extends ChoicePickerDialog {

    public interface OnChoiceFieldSelectionListener {

        /**
         * Called when the item selection changes
         */
        void onChoiceFieldSelection(List<String> labels, List<String> values, String otherValue);
    }

    private static final String STATE_CHOICES = "STATE_CHOICES";

    private static final String STATE_OTHER_SELECTED = "STATE_OTHER_SELECTED";
    private static final String STATE_OTHER_VALUE = "STATE_OTHER_VALUE";

    private static final String STATE_OTHER_ENABLED = "STATE_OTHER_ENABLED";
    private static final String STATE_SELECTED_VALUES = "STATE_SELECTED_VALUES";

    private static final String TAG_OTHER_FIELD_DIALOG = "TAG_OTHER_FIELD_DIALOG";

    /**
     * One listener instance, so the same callback can be reattached to a restored other-text
     * dialog in onViewCreated.
     */
    private final TextInputDialog.TextInputDialogListener mOtherFieldDialogListener = ChoiceFieldDialog.this::onOtherFieldDialogFinished;

    private ChoiceElement mChoiceElement;

    /**
     * Holds choice values, not row positions; a set drops duplicates and loses order, which
     * commitSelection rebuilds from the element's choice order.
     */
    private final Set<String> mSelectedValues = new HashSet<>();

    private List<ChoiceItem> mChoices;
    /**
     * Null means no filter. While non-null, row positions index into this list and the other row
     * is hidden.
     */
    private List<ChoiceItem> mMatchingChoices; // The list of choices matching the current search query

    private OnChoiceFieldSelectionListener mListener;

    private boolean mOtherEnabled;
    private String mOtherValue;
    private boolean mOtherSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSearchEnabled(true);
        setNegativeButtonText(R.string.clear);

        // Single choice gets no Done button because each tap commits. The mode comes from
        // setChoiceValue before creation, or from the superclass's onCreate on recreation.
        if (getChoiceMode() == MODE_MULTIPLE_CHOICE) {
            setPositiveButtonText(R.string.done);
        }

        if (savedInstanceState != null) {
            mOtherValue = savedInstanceState.getString(STATE_OTHER_VALUE);
            mOtherEnabled = savedInstanceState.getBoolean(STATE_OTHER_ENABLED);
            mOtherSelected = savedInstanceState.getBoolean(STATE_OTHER_SELECTED);

            // Rebuilds the choices from the JSON string written in onSaveInstanceState. A missing
            // or empty string leaves an empty list, entries for which getHashMap returns null are
            // skipped, and a parse failure is rethrown unchecked.
            mChoices = new ArrayList<>();
            final String input = savedInstanceState.getString(STATE_CHOICES);
            if (!TextUtils.isEmpty(input)) {
                try {
                    ArrayList<Object> objects = JSONUtils.arrayFromJSON(input);
                    for (int i = 0; i < objects.size(); i++) {
                        HashMap<String, Object> objectHashMap = JSONUtils.getHashMap(objects, i);
                        if (objectHashMap != null)
                            mChoices.add(new ChoiceItem(objectHashMap));
                    }
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            }

            String[] selectedValues = savedInstanceState.getStringArray(STATE_SELECTED_VALUES);
            if (selectedValues != null) {
                Collections.addAll(mSelectedValues, selectedValues);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reloadSelection();
        final ListView listView = getListView();
        // Only on first show, an existing other text marks the last row as checked. For example, 3
        // choices plus other gives 4 rows, so row 3 is checked.
        if (savedInstanceState == null && mOtherEnabled && !TextUtils.isEmpty(mOtherValue)) {
            mOtherSelected = true;
            listView.setItemChecked(getCount() - 1, true);
        }

        // A child dialog restored by the fragment manager has lost its listener, so it is found by
        // tag and reconnected here.
        TextInputDialog fragment = (TextInputDialog) getChildFragmentManager()
                .findFragmentByTag(TAG_OTHER_FIELD_DIALOG);
        if (fragment != null) {
            fragment.setTextInputDialogListener(mOtherFieldDialogListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STATE_OTHER_VALUE, mOtherValue);
        outState.putBoolean(STATE_OTHER_ENABLED, mOtherEnabled);
        outState.putBoolean(STATE_OTHER_SELECTED, mOtherSelected);

        // All choices are serialized into one JSON string so that onCreate can rebuild the full
        // list without the element.
        if (mChoices != null) {
            ArrayList<Object> choices = new ArrayList<>();
            for (ChoiceItem item : mChoices) {
                choices.add(item.toJSON());
            }
            outState.putString(STATE_CHOICES, JSONUtils.toJSONString(choices));
        }

        String[] selectedValues = new String[mSelectedValues.size()];
        outState.putStringArray(STATE_SELECTED_VALUES, mSelectedValues.toArray(selectedValues));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling reports the current selection exactly as Done would.
        commitSelection(); // Treat cancel just like close
        super.onCancel(dialog);
    }

    @Override
    public boolean isEmpty() {
        if (mMatchingChoices != null) {
            return mMatchingChoices.isEmpty();
        }
        // With no filter, the list is empty only when there are no choices and the other entry is
        // disabled.
        return !mOtherEnabled && (mChoices == null || mChoices.isEmpty()); // There are no items permitted
    }

    @Override
    public int getCount() {
        if (mMatchingChoices != null) {
            return mMatchingChoices.size();
        }
        // For example, 3 choices with other enabled gives 4 rows, with other at position 3. While
        // filtering, only matching choices count.
        int count = mOtherEnabled ? 1 : 0; // Other field entry
        if (mChoices != null) {
            count += mChoices.size(); // Predefined choices
        }
        return count;
    }

    @Override
    public ChoiceItem getItem(int position) {
        if (mMatchingChoices != null) {
            return mMatchingChoices.get(position);
        } else if (isOtherFieldItem(position)) {
            String value;
            // The other row shows the typed text once there is some, otherwise a placeholder
            // label; its value and its label are the same string.
            if (!TextUtils.isEmpty(mOtherValue)) {
                value = mOtherValue;
            } else {
                value = getString(R.string.other_choice_button);
            }
            return new ChoiceItem(value, value);
        } else {
            return mChoices.get(position);
        }
    }

    public void setChoiceValue(ChoiceValue value) {
        mChoiceElement = value.getElement();
        setTitle(mChoiceElement.getLabel());

        // setChoiceMode also updates the list if it already exists.
        if (mChoiceElement.isMultipleChoice()) {
            setChoiceMode(MODE_MULTIPLE_CHOICE);
        } else {
            setChoiceMode(MODE_SINGLE_CHOICE);
        }

        mOtherEnabled = mChoiceElement.isOtherFieldAllowed();
        mChoices = mChoiceElement.getChoices();
        // Adds to any values already held rather than replacing them.
        mSelectedValues.addAll(value.getSelectedValues());
        mOtherValue = value.getOtherValue();
        notifyDataSetChanged();
    }

    public void setOnChoiceFieldSelectionListener(OnChoiceFieldSelectionListener listener) {
        mListener = listener;
    }

    @Override
    protected void onNegativeButtonClicked() {
        super.onNegativeButtonClicked();
        // clearSelection already nulls the other text. The commit then reports empty lists and a
        // null other value.
        clearSelection();
        mOtherValue = null;
        commitSelection();
        dismissAllowingStateLoss();
    }

    @Override
    protected void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();
        commitSelection();
        dismissAllowingStateLoss();
    }

    @Override
    protected void onSearchQueryDidChange(String searchQuery) {
        // Filters predefined choices only, by case-insensitive substring of the label after
        // trimming. For example, " re " matches "Red" and "Green"; a query of only spaces clears
        // the filter.
        searchQuery = searchQuery.trim();

        if (!TextUtils.isEmpty(searchQuery)) {
            mMatchingChoices = new ArrayList<>();
            for (ChoiceItem item : mChoices) {
                if (item.getLabel().toLowerCase().contains(searchQuery.toLowerCase())) {
                    mMatchingChoices.add(item);
                }
            }
        } else {
            mMatchingChoices = null;
        }
        notifyDataSetChanged();
        // Runs after the data change so that check marks follow the new row positions.
        reloadSelection();
    }

    @Override
    protected boolean onChoiceItemClicked(ListView listView, int position, boolean isChecked) {
        // A true result makes the base class hide the keyboard and dismiss.
        if (getChoiceMode() == MODE_SINGLE_CHOICE) {
            return onSingleChoiceItemClicked(position, isChecked);
        } else if (getChoiceMode() == MODE_MULTIPLE_CHOICE) {
            return onMultipleChoiceItemClicked(listView, position, isChecked);
        }
        return super.onChoiceItemClicked(listView, position, isChecked);
    }

    private boolean onSingleChoiceItemClicked(int position, boolean isChecked) {
        // Checking the other row opens the text dialog and keeps the picker open;
        // onOtherFieldDialogFinished commits and closes once text is entered.
        if (isOtherFieldItem(position) && isChecked) {
            showOtherFieldDialog();
            return false;
        }

        // Single choice replaces the whole selection, and picking a predefined row also drops any
        // other text.
        mSelectedValues.clear();

        if (this.mOtherSelected) {
            mOtherValue = null;
            mOtherSelected = false;
        }

        if (isChecked) {
            mSelectedValues.add(getItem(position).getValue());
        } else {
            mSelectedValues.remove(getItem(position).getValue());
        }

        commitSelection(); // Update our state for single choice selection lists because there is no done button press to trigger the commit.
        return true;
    }

    private boolean onMultipleChoiceItemClicked(ListView listView, int position, boolean isChecked) {
        if (isChecked) {
            // The limit counts predefined values only, because the other text is never in
            // mSelectedValues. For example, with a maximum of 2 and two values chosen, a third tap
            // is unchecked again with a toast, and the other row is blocked too.
            if (mChoiceElement != null && mChoiceElement.hasMaxLength()
                    && mSelectedValues.size() >= mChoiceElement.getMaxLength()) {
                // The user has selected the maximum number of permitted values, so show an error.
                FieldLengthValidationError validationError =
                        new FieldLengthValidationError(mChoiceElement);
                Toast.makeText(getActivity(), validationError.getMessage(), Toast.LENGTH_SHORT).show();
                listView.setItemChecked(position, false);
            } else if (isOtherFieldItem(position)) {
                // mOtherSelected becomes true only when the text dialog returns non-empty text.
                showOtherFieldDialog();
            } else {
                mSelectedValues.add(getItem(position).getValue());
            }
        } else {
            // Unchecking the other row removes a value that is not in the set, so only the flag
            // below changes.
            mSelectedValues.remove(getItem(position).getValue());
            if (mOtherSelected && isOtherFieldItem(position)) {
                mOtherSelected = false;
            }
        }
        // Multiple choice never dismisses on tap; it waits for Done, Clear or cancel.
        return false;
    }

    private boolean isOtherFieldItem(int position) {
        // The other row is the last row, and it exists only while no filter is applied.
        return mMatchingChoices == null && mOtherEnabled && (position == (getCount() - 1));
    }

    private void clearSelection() {
        ListView listView = getListView();
        for (int i = 0; i < getCount(); i++) {
            listView.setItemChecked(i, false);
        }
        mSelectedValues.clear();
        mOtherValue = null;
    }

    /**
     * Clears every check mark, then re-checks each selected value at its row in the visible list.
     * Values not visible under the current filter stay in the set unchecked.
     */
    private void reloadSelection() {
        ListView listView = getListView();

        for (int i = 0; i < getCount(); i++) {
            listView.setItemChecked(i, false);
        }

        // First handle selections for predefined choices
        for (String value : mSelectedValues) {
            int index = getIndexOfValue(value);
            if (index >= 0) {
                listView.setItemChecked(index, true);
            }
        }

        // Handle selection of the other entry field
        if (mOtherEnabled && mMatchingChoices == null) {
            listView.setItemChecked(getCount() - 1, mOtherSelected);
        }
    }

    /**
     * Searches the filtered list while filtering, else all choices, and returns the row position
     * or -1.
     */
    private int getIndexOfValue(String value) {
        List<ChoiceItem> itemsToSearch = mChoices;
        if (mMatchingChoices != null) {
            itemsToSearch = mMatchingChoices;
        }
        for (int i = 0; i < itemsToSearch.size(); i++) {
            if (value.equals(itemsToSearch.get(i).getValue())) {
                return i;
            }
        }
        return -1;
    }

    private void showOtherFieldDialog() {
        final TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle(getString(R.string.other_field_title));
        dialog.setTextValue(mOtherValue);
        dialog.setTextInputDialogListener(mOtherFieldDialogListener);
        // Shown as a tagged child fragment so onViewCreated can find it after recreation.
        dialog.show(this.getChildFragmentManager(), TAG_OTHER_FIELD_DIALOG);
    }

    private void onOtherFieldDialogFinished(String value) {
        // The text is stored even when empty, but only non-empty text selects the other row.
        // notifyDataSetChanged then redraws that row with the new label.
        mOtherValue = value;
        final ListView listView = getListView();
        final int position = getCount() - 1;
        if (!TextUtils.isEmpty(value)) {
            mOtherSelected = true;
            listView.setItemChecked(position, true);
            if (getChoiceMode() == MODE_SINGLE_CHOICE) {
                mSelectedValues.clear();
                // Clearing first makes the other text the single answer.
                commitSelection(); // Single choice commits and closes immediately
                dismiss();
            }
        }
        notifyDataSetChanged();
    }

    private void commitSelection() {
        // Without a listener nothing is reported, and the other text is kept even when unselected.
        if (mListener == null) {
            return;
        }
        if (mOtherEnabled && !mOtherSelected) { // Drop the other value when the other entry is not selected.
            mOtherValue = null;
        }
        // Values are reordered to the element's choice order and paired with labels. Values not
        // among the choices are appended without labels, so labels can be shorter than values. For
        // example, choices A(a) and B(b) with selection {b, x} give values [b, x] and labels [B].
        ArrayList<String> selectedValues = new ArrayList<>(mSelectedValues);
        // Match up the selected values with their label in the list
        List<String> values = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (mChoices != null) {
            for (ChoiceItem choice : mChoices) {
                String value = choice.getValue();
                String label = choice.getLabel();
                if (selectedValues.contains(value)) {
                    values.add(value);
                    labels.add(label);
                    selectedValues.remove(value);
                }
            }
        }
        // Add any remaining values to the array.
        values.addAll(selectedValues);

        mListener.onChoiceFieldSelection(labels, values, mOtherValue);
    }
}
