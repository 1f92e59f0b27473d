/*
 * Stores a classification answer as an ordered list of selected values, one per hierarchy level,
 * plus free-text "other" values. It is built from a JSON map or from direct selections, and
 * `toJSON` writes it back under "choice_values" and "other_values". Display, search and length
 * resolve the selected path against the element's item tree through the static `search`. When the
 * path resolves, labels from the matched item's hierarchical path are used; when it does not, the
 * raw stored strings are used instead. Text conditions compare the comma-joined selections by
 * prefix, and numeric conditions parse the last value.
 */
package com.belvofen.fulcrum.model.field.classification;

import android.text.TextUtils;

import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.MultipleValueItem;
import com.belvofen.fulcrum.util.DeviceInfo;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.ListUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassificationValue implements FormValue {

    private final ClassificationElement mElement;
    private final List<String> mSelectedValues = new ArrayList<>();
    private final List<String> mOtherValues = new ArrayList<>();

    /**
     * Wraps one root item in a single-element list so the list overload can start matching at that
     * item.
     */
    public static ClassificationItem search(List<String> path, int depth, ClassificationItem classificationItem) {
        List<ClassificationItem> classificationItems = new ArrayList<>();
        classificationItems.add(classificationItem);
        return search(path, depth, classificationItems);
    }

    // recursive method to traverse a path and get the ClassificationItem
    // that would indicate the final current selection
    public static ClassificationItem search(List<String> path, int depth, List<ClassificationItem> classificationItems) {
        // Values are compared after trimming, so surrounding whitespace never blocks a match.
        // Callers start at depth 0 on a non-empty path. Recursion goes one level deeper only while
        // depth + 1 is less than the path size, so path.get stays in range.
        String searchString = path.get(depth).trim();
        for (ClassificationItem item : classificationItems) {
            String value = item.getValue().trim();
            if (value.equals(searchString)) {
                // An item with no children is returned as soon as it matches, even when the path
                // has more levels. For example, path ["A","X"] returns leaf A.
                if (item.hasChildItems()) {
                    // go deeper in the hierarchy
                    if (path.size() <= depth + 1) {
                        return item;
                    }

                    // If nothing under this item matches the next level, the loop moves on to
                    // later siblings that have the same value. For example, with path ["A","B"],
                    // when no child of the first A is "B", the next A is tried, and null results
                    // if none match.
                    item = search(path, depth + 1, item.getChildItems());

                    if (item == null) {
                        continue;
                    }
                }
                return item;
            }
        }
        return null;
    }

    public ClassificationValue(ClassificationElement mElement) {
        this.mElement = mElement;
    }

    @SuppressWarnings("unchecked")
    public ClassificationValue(ClassificationElement mElement, Map value) {
        this.mElement = mElement;

        // Empty or missing entries are dropped, so a stored list never contains empty strings.
        ArrayList choiceValues = JSONUtils.getArrayList(value, "choice_values");
        if ((choiceValues != null) && !choiceValues.isEmpty()) {
            for (int i = 0; i < choiceValues.size(); i++) {
                String choiceValue = JSONUtils.getString(choiceValues, i);
                if (!TextUtils.isEmpty(choiceValue)) {
                    mSelectedValues.add(choiceValue);
                }
            }
        }

        ArrayList otherValues = JSONUtils.getArrayList(value, "other_values");
        if ((otherValues != null) && !otherValues.isEmpty()) {
            for (int i = 0; i < otherValues.size(); i++) {
                String otherValue = JSONUtils.getString(otherValues, i);
                if (!TextUtils.isEmpty(otherValue)) {
                    mOtherValues.add(otherValue);
                }
            }
        }
    }

    /**
     * The "other" text is kept only when non-empty. A null selection is skipped, but an empty
     * selected string is still added.
     */
    public ClassificationValue(ClassificationElement mElement, String selected, String other) {
        this(mElement, other);
        if (selected != null) mSelectedValues.add(selected);
    }

    private ClassificationValue(ClassificationElement mElement, String other) {
        this(mElement);
        if (!TextUtils.isEmpty(other)) mOtherValues.add(other);
    }

    public ClassificationValue(ClassificationElement mElement, List<String> selected, String other) {
        this(mElement, other);
        if (selected != null) mSelectedValues.addAll(selected);
    }

    public ClassificationValue(ClassificationElement mElement, String[] selected, String other) {
        this(mElement, other);
        if (selected != null) mSelectedValues.addAll(Arrays.asList(selected));
    }

    @Override
    public ClassificationElement getElement() {
        return mElement;
    }

    @Override
    public String getDisplayValue() {
        // Labels come first and other values last. In right-to-left layouts the list is reversed
        // and joined with " < ". For example, ["Tree","Oak"] reads "Oak < Tree" instead of "Tree >
        // Oak", and other text then comes first.
        List<String> selectedValues = toArrayList();
        if (DeviceInfo.isRightToLeft()) {
            Collections.reverse(selectedValues);
            return TextUtils.join(" < ", selectedValues);
        }
        return TextUtils.join(" > ", selectedValues);
    }

    @Override
    public String getSearchableValue() {
        // Add all the localized labels as well as the local labels.
        List<String> searchValues = new ArrayList<>();

        ClassificationItem selectedItem = getSelectedClassification();
        if (selectedItem != null) {
            // Add the local and the localized values to the searchable values.
            for (ClassificationItem item : selectedItem.getHierarchicalPath()) {
                if (item.getLabel() != null) searchValues.add(item.getLabel());
                if (item.getValue() != null) searchValues.add(item.getValue());
            }
        } else {
            // When the path does not resolve against the element's items, the raw stored strings
            // are searched instead of the labels.
            searchValues.addAll(mSelectedValues);
        }

        searchValues.addAll(mOtherValues);

        return TextUtils.join(" ", searchValues);
    }

    @Override
    public int length() {
        return toArrayList().size();
    }

    @Override
    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> data = new HashMap<>();

        // The live lists are put into the map, so later changes to this value also show in a map
        // that was already returned.
        data.put("choice_values", mSelectedValues);
        data.put("other_values", mOtherValues);

        return data;
    }

    @Override
    public boolean isEmpty() {
        return mSelectedValues.isEmpty() && mOtherValues.isEmpty();
    }

    @Override
    public String getColumnValue() {
        List<String> columnValue = new ArrayList<>();
        columnValue.addAll(mSelectedValues);
        columnValue.addAll(mOtherValues);

        // Returns null rather than an empty string when nothing is stored. Otherwise the result is
        // tab-separated, with selections first.
        if (columnValue.size() == 0) {
            return null;
        }
        return TextUtils.join("\t", columnValue);
    }

    @Override
    public boolean isEqualForConditions(String testValue) {
        List<String> arrayList = getSelectedValues();
        // Escaped commas become plain commas, and the test is a prefix match on the comma-joined
        // selections only; other values are ignored. With ["A","B"], "A" and "A,B" match but "B"
        // does not. `contains` and `startsWith` delegate here, so all three behave alike.
        String value = testValue.replace("\\,", ",");

        return TextUtils.join(",", arrayList).startsWith(value);
    }

    @Override
    public boolean contains(String testValue) {
        return isEqualForConditions(testValue);
    }

    @Override
    public boolean startsWith(String testValue) {
        return contains(testValue);
    }

    @Override
    public boolean isLessThan(String testValue) {
        // An empty value checked against a non-empty test is false. Otherwise both the last value
        // and the test must parse as doubles, or the result is false.
        if (isEmpty() && !TextUtils.isEmpty(testValue)) {
            return false;
        }
        String lastValue = getLastValue();
        double lastNumber;
        double testNumber;

        try {
            lastNumber = Double.parseDouble(lastValue);
            testNumber = Double.parseDouble(testValue);
        } catch (NumberFormatException e) {
            return false;
        }

        return lastNumber < testNumber;
    }

    @Override
    public boolean isGreaterThan(String testValue) {
        if (isEmpty() && !TextUtils.isEmpty(testValue)) {
            return false;
        }
        String lastValue = getLastValue();
        double lastNumber;
        double testNumber;

        try {
            lastNumber = Double.parseDouble(lastValue);
            testNumber = Double.parseDouble(testValue);
        } catch (NumberFormatException e) {
            return false;
        }

        return lastNumber > testNumber;
    }

    public List<String> getSelectedValues() {
        return mSelectedValues;
    }

    public String getOtherValue() {
        if (mOtherValues.size() > 0) {
            return mOtherValues.get(0);
        }

        return null;
    }

    /**
     * Non-empty other text wins over the deepest selection, so it is what numeric comparisons use.
     */
    public String getLastValue() {
        String otherValue = getOtherValue();
        if (!TextUtils.isEmpty(otherValue)) {
            return otherValue;
        }
        return ListUtils.getTail(mSelectedValues);
    }

    @Override
    public ArrayList<MultipleValueItem> getMultipleValues() {
        return null;
    }

    /**
     * Collects labels only, skipping null labels. Because `length` counts this list, it can differ
     * from the number of stored selections when labels are missing.
     */
    private ArrayList<String> toArrayList() {
        ArrayList<String> mValues = new ArrayList<>();

        ClassificationItem selectedItem = getSelectedClassification();
        if (selectedItem != null) {
            for (ClassificationItem item : selectedItem.getHierarchicalPath()) {
                if (item.getLabel() != null) mValues.add(item.getLabel());
            }
        } else {
            mValues.addAll(mSelectedValues);
        }
        mValues.addAll(mOtherValues);
        return mValues;
    }

    /**
     * An empty selection returns null without searching. Otherwise resolution starts at the
     * element's top-level items at depth 0.
     */
    private ClassificationItem getSelectedClassification() {
        if (mSelectedValues == null || mSelectedValues.isEmpty()) {
            return null;
        }

        List<ClassificationItem> classificationItems = getElement().getItems();
        return search(mSelectedValues, 0, classificationItems);
    }
}
