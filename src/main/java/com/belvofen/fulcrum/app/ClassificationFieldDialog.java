/*
 * Lets the user pick one path through a tree of classification items by moving down one level at a
 * time. It can add an "other" free-text row as the last row and has a search mode that lists
 * matching leaves as one flat list. The stack of items entered so far decides the current level:
 * the top item's children are shown, and back pops one level. The depth of that stack is checked
 * against the saved value path to decide which row is checked. Picking a leaf or a search result,
 * Done, Clear or the other-text dialog each sends a list of values to the listener. mItems and
 * mSelectedValues must be set by setClassificationValue or restored state before rows are bound or
 * state is saved.
 */
package com.belvofen.fulcrum.app;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.field.classification.ClassificationElement;
import com.belvofen.fulcrum.model.field.classification.ClassificationItem;
import com.belvofen.fulcrum.model.field.classification.ClassificationValue;
import com.belvofen.fulcrum.util.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class ClassificationFieldDialog extends ChoicePickerDialog {

    private static final String STATE_ITEMS = "STATE_ITEMS";
    private static final String STATE_OTHER_ENABLED = "STATE_OTHER_ENABLED";
    private static final String STATE_OTHER_VALUE = "STATE_OTHER_VALUE";
    private static final String STATE_SELECTED_VALUES = "STATE_SELECTED_VALUES";
    private static final String STATE_SELECTED_ITEMS = "STATE_SELECTED_ITEMS";
    private static final String TAG_OTHER_FIELD_DIALOG = "TAG_OTHER_FIELD_DIALOG";

    public interface ClassificationFieldDialogListener {
        void onClassificationSelected(List<String> itemValues, String other);
    }

    private int mRadioButtonResource;
    private ClassificationFieldDialogListener mListener;
    private boolean mOtherEnabled;
    private String mOtherValue;
    private List<ClassificationItem> mItems;
    /**
     * Not null only while the search query is non-empty; isSearchActive tests exactly this, and
     * the other row is hidden while it is set.
     */
    private List<ClassificationItem> mFilteredItems;
    private List<String> mSelectedValues;
    /**
     * The path entered so far: the bottom is the chosen top-level item and the top is the parent
     * whose children are shown. It is saved as JSON in root-first order.
     */
    private final Stack<ClassificationItem> mSelectedItems = new Stack<>();
    private boolean mIsFilter;
    /**
     * Read only in onCreate to set the Done label, so showDoneButton has to be called before the
     * dialog is created for the label to appear from the start.
     */
    private boolean mAllowDone;

    /**
     * Kept in a field so the same callback can be attached both to a new other-text dialog and to
     * one restored by tag in onViewCreated.
     */
    private final TextInputDialog.TextInputDialogListener mOtherFieldDialogListener = this::onOtherFieldDialogFinished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSearchEnabled(true);
        setNeutralButtonText(R.string.clear);
        if (mAllowDone) {
            setPositiveButtonText(R.string.done);
        }

        if(savedInstanceState != null) {
            mOtherValue = savedInstanceState.getString(STATE_OTHER_VALUE);
            mOtherEnabled = savedInstanceState.getBoolean(STATE_OTHER_ENABLED);
            mItems = savedInstanceState.getParcelableArrayList(STATE_ITEMS);
            mSelectedValues = savedInstanceState.getStringArrayList(STATE_SELECTED_VALUES);

            // Each saved entry is rebuilt with the previously pushed item as its parent, so the
            // parent chain matches the saved order. For example, saved [A, B] gives A with a null
            // parent and B with parent A.
            String jsonString = savedInstanceState.getString(STATE_SELECTED_ITEMS);
            try {
                mSelectedItems.clear();
                ClassificationItem parent = null;
                ArrayList<Object> selectedItems = JSONUtils.arrayFromJSON(jsonString);
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (!mSelectedItems.empty()) {
                            parent = mSelectedItems.peek();
                        }
                        HashMap<String, Object> selectedItemMap = JSONUtils.getHashMap(selectedItems, i);
                        if (selectedItemMap != null) {
                            mSelectedItems.push(new ClassificationItem(parent, selectedItemMap));
                        }
                    }
                }
            } catch (IOException e) {
                // Malformed saved JSON is rethrown unchecked, so a bad state bundle makes creation
                // fail instead of showing an empty path.
                throw new RuntimeException(e);
            }
        }

        // Takes the theme's single-choice indicator for leaf rows and falls back to the platform
        // radio drawable when the theme has none.
        int[] attrs = new int[] {android.R.attr.listChoiceIndicatorSingle};
        TypedArray a = getActivity().obtainStyledAttributes(attrs);
        mRadioButtonResource = a.getResourceId(0, android.R.drawable.btn_radio);
        a.recycle();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After recreation a child text dialog can still exist under its tag, so the callback is
        // attached to it again and its result still reaches this dialog.
        TextInputDialog otherFieldDialog = (TextInputDialog)getChildFragmentManager().findFragmentByTag(TAG_OTHER_FIELD_DIALOG);
        if(otherFieldDialog != null) {
            otherFieldDialog.setTextInputDialogListener(mOtherFieldDialogListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STATE_OTHER_VALUE, mOtherValue);
        outState.putBoolean(STATE_OTHER_ENABLED, mOtherEnabled);
        // Bundle needs ArrayList copies, and a null mItems or mSelectedValues fails here.
        outState.putParcelableArrayList(STATE_ITEMS, new ArrayList<>(mItems));
        outState.putStringArrayList(STATE_SELECTED_VALUES, new ArrayList<>(mSelectedValues));

        ArrayList<Object> selectedItems = new ArrayList<>();
        // Iterating a Stack runs from bottom to top, which gives the root-first order that
        // onCreate relies on when it rebuilds the parents.
        for(ClassificationItem item : mSelectedItems) {
            selectedItems.add(item.toJSON());
        }

        String jsonString = JSONUtils.toJSONString(selectedItems);
        outState.putString(STATE_SELECTED_ITEMS, jsonString);
    }

    @Override
    public boolean isEmpty() {
        // The list is empty only when no other row is shown and the current or filtered list has
        // no items.
        return !(mOtherEnabled && !isSearchActive()) && (getDisplayItems() == null || getDisplayItems().isEmpty());
    }

    @Override
    public int getCount() {
        // The other row adds one to the count when it is allowed and no search is active. It
        // always sits after the regular items.
        int count = (mOtherEnabled && !isSearchActive()) ? 1 : 0;
        List<?> items = getDisplayItems();
        if (items != null) {
            count += items.size();
        }
        return count;
    }

    @Override
    public ClassificationItem getItem(int position) {

        if (isOtherItemPosition(position)) {
            String buttonLabel = getString(R.string.other_choice_button);
            // The label shows the saved other text only when the current depth equals the saved
            // path length and that text is non-empty. For example, saved values [a] with other "x"
            // at stack size 1 shows "x".
            if (mSelectedItems.size() == mSelectedValues.size() && !TextUtils.isEmpty(mOtherValue)) {
                buttonLabel = mOtherValue;
            }
            return new ClassificationItem(null, buttonLabel, buttonLabel);
        }

        return getDisplayItems().get(position);
    }

    public void isFilter(boolean isFilter) {
        this.mIsFilter = isFilter;
    }

    public void showDoneButton(boolean show) {
        mAllowDone = show;
    }

    public void setClassificationValue(ClassificationValue classificationValue) {
        ClassificationElement classificationElement = classificationValue.getElement();
        setTitle(classificationElement.getLabel());
        mOtherEnabled = classificationElement.isOtherAllowed();
        mItems = classificationElement.getItems();
        mOtherValue = classificationValue.getOtherValue();
        mSelectedValues = classificationValue.getSelectedValues();
    }

    public void setClassificationFieldDialogListener(ClassificationFieldDialogListener listener) {
        mListener = listener;
    }

    @Override
    protected void onBindItemView(View view, int position) {
        CheckedTextView itemView = (CheckedTextView) view.findViewById(android.R.id.text1);
        ClassificationItem item = getItem(position);

        if(isSearchActive()){
            itemView.setText(item.getSearchLabel());
        }else{
            itemView.setText(item.getLabel());
        }

        // When the depth equals the saved length and other text exists, only the other row is
        // checked. Otherwise a row is checked only while the depth is below the saved length and
        // ClassificationValue.search finds the item at that depth. For example, saved [a, b] at
        // depth 0 checks item a.
        itemView.setChecked(
                (mSelectedItems.size() == mSelectedValues.size() && !TextUtils.isEmpty(mOtherValue)) ? isOtherItemPosition(position) :
                        (mSelectedItems.size() < mSelectedValues.size() &&
                                (mSelectedValues.size() > 0) &&
                                ClassificationValue.search(mSelectedValues, mSelectedItems.size(), item) != null));

        // set the proper checkbox
        if(item.hasChildItems()) {
            // Items with children show a chevron because tapping them opens another level. Leaves
            // show the radio indicator.
            itemView.setCheckMarkDrawable(R.drawable.chevron_right);
        } else {
            itemView.setCheckMarkDrawable(mRadioButtonResource);
        }
    }

    @Override
    protected void onSearchQueryDidChange(String query) {
        // Labels are also lowercased in searchItems, so matching is a case-insensitive substring
        // test on the trimmed query.
        query = query.trim().toLowerCase();

        if (!TextUtils.isEmpty(query)) {

            mFilteredItems = new ArrayList<>();
            // The search covers only the subtree of the level currently shown, not the whole tree.
            List<ClassificationItem> itemsToSearch = getCurrentItems();
            searchItems(itemsToSearch, query, mFilteredItems);
        } else {
            // An empty query clears the filter, which ends search mode and brings back the other
            // row.
            mFilteredItems = null;

        }
        notifyDataSetChanged();
    }

    @Override
    protected boolean onChoiceItemClicked(ListView list, int position, boolean checked) {
        ClassificationItem item = getItem(position);

        // In filter mode any tap enables Done, so a partial path can be confirmed later.
        if (mIsFilter) {
            showDoneButton(true);
            setPositiveButtonText(R.string.done);
        }

        if(isOtherItemPosition(position)) {
            showOtherFieldDialog();
            return false;
        }

        // A search result can lie deeper than the stack, so the reported path comes from the
        // item's own hierarchy and not from mSelectedItems.
        if(isSearchActive()) {

            if (mListener != null) {
                List<String> result = new ArrayList<>();
                for (ClassificationItem i : item.getHierarchicalPath()) {
                    result.add(i.getValue());
                }
                mListener.onClassificationSelected(result, null);
            }
            return true;
        }

        // The item is pushed before the child check. A parent becomes the new current level, and a
        // leaf completes the path that is reported below.
        mSelectedItems.push(item);

        if (item.hasChildItems()) {
            notifyDataSetChanged();
            return false;
        }

        if (mListener != null) {
            List<String> result = new ArrayList<>();
            for (ClassificationItem i : mSelectedItems) {
                result.add(i.getValue());
            }
            mListener.onClassificationSelected(result, null);
        }
        return true;
    }

    @Override
    protected void onNeutralButtonClicked() {
        super.onNeutralButtonClicked();

        if(mListener != null) {
            // Clear reports null values and null other text.
            mListener.onClassificationSelected(null, null);
        }

        dismissAllowingStateLoss();
    }

    @Override
    protected void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();

        if(mListener != null) {
            // Done reports the stack as it stands, which may end at a parent instead of a leaf.
            List<String> result = new ArrayList<>();
            for (ClassificationItem i : mSelectedItems) {
                result.add(i.getValue());
            }
            mListener.onClassificationSelected(result, null);
        }

        dismissAllowingStateLoss();
    }

    @Override
    protected boolean onBackButtonClicked() {
        super.onBackButtonClicked();

        // Outside search, back moves up one level. At the root or during a search it closes the
        // dialog instead of clearing the query.
        if (!mSelectedItems.empty() && !isSearchActive()) {
            mSelectedItems.pop();

            notifyDataSetChanged();
        } else {
            dismissAllowingStateLoss();
        }
        return true;
    }

    /**
     * The current level is the children of the top stack item, or the root items when nothing has
     * been entered yet.
     */
    private List<ClassificationItem> getCurrentItems() {
        if (!mSelectedItems.empty()) {
            return mSelectedItems.peek().getChildItems();
        } else {
            return mItems;
        }
    }

    private List<ClassificationItem> getDisplayItems() {
        if(mFilteredItems != null) {
            return mFilteredItems;
        }
        return getCurrentItems();
    }

    private boolean isOtherItemPosition(int position) {
        // The other row is the last position, which equals the display list size, and it exists
        // only outside search.
        return (mFilteredItems == null && mOtherEnabled && position == (getCount() - 1));
    }

    private boolean isSearchActive() {
        return mFilteredItems != null;
    }

    /**
     * A matching item contributes itself if it is a leaf, or all of its descendant leaves if it is
     * a parent, and its children are not searched again. A non-matching item is searched through
     * its children. For example, "tree" matching "Trees" adds the leaves Oak and Pine.
     */
    private void searchItems(List<ClassificationItem> currentItems, String query, List<ClassificationItem> filteredItems) {
        for (ClassificationItem item : currentItems) {
            if (item.getLabel().toLowerCase().contains(query)) {
                if (item.hasChildItems()) {
                    flattenChildren(item.getChildItems(), item, filteredItems);
                } else {
                    addSearchResult(item, item, filteredItems);
                }
            } else {
                searchItems(item.getChildItems(), query, filteredItems);
            }
        }
    }

    private void flattenChildren(List<ClassificationItem> itemsToFlatten, ClassificationItem searchItem, List<ClassificationItem> filterList) {
        for (ClassificationItem item : itemsToFlatten) {
            if (item.hasChildItems()) {
                flattenChildren(item.getChildItems(), searchItem, filterList);
            } else {
                addSearchResult(item, searchItem, filterList);
            }
        }
    }

    private void addSearchResult(ClassificationItem item, ClassificationItem searchItem, List<ClassificationItem> filterList) {
        // The search label is stored on the item object itself, from the item whose label matched.
        item.setSearchLabel(searchItem);
        filterList.add(item);
    }

    private void showOtherFieldDialog() {
        TextInputDialog otherFieldDialog = new TextInputDialog();
        otherFieldDialog.setTitle(getString(R.string.other_field_title));
        // The text input starts with the current other value so it can be edited.
        otherFieldDialog.setTextValue(mOtherValue);
        otherFieldDialog.setTextInputDialogListener(mOtherFieldDialogListener);
        otherFieldDialog.show(getChildFragmentManager(), TAG_OTHER_FIELD_DIALOG);
    }

    private void onOtherFieldDialogFinished(String text) {

        if(mListener != null) {
            List<String> result = new ArrayList<>();
            for (ClassificationItem i : mSelectedItems) {
                result.add(i.getValue());
            }
            // The current stack path is reported together with the typed text, then the dialog
            // closes.
            mListener.onClassificationSelected(result, text);
        }

        dismissAllowingStateLoss();
    }

    @Override
    protected int getItemViewLayout() {
        return R.layout.list_item_classification;
    }
}
