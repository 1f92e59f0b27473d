/*
 * Holds one answer to a ChoiceElement as a list of selected choice values and a list of free-text
 * other values. It is built from the element's default, from JSON with "choice_values" and
 * "other_values" arrays, or from values given directly. It is turned into a database column
 * string, display text, search text and JSON. Display and search text resolve values to labels
 * through the element's getChoice. Search text and JSON are cached, and only setSelectedValues
 * resets them; condition checks compare against the selected values and the first other value.
 */
package com.belvofen.fulcrum.model.field.choice;

import android.text.TextUtils;

import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.MultipleValueItem;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChoiceValue
        implements FormValue {
    private final ChoiceElement mElement;
    private String mSearchableValue;

    public ChoiceValue(ChoiceElement element) {
        this.mElement = element;
        // A non-empty default from the element starts out selected.
        String defaultValue = element.getDefaultValue();
        if (!TextUtils.isEmpty(defaultValue)) {
            this.mSelectedValues.add(defaultValue);
        }
    }

    /**
     * Shared by the public value constructors, which add their selections after it; an empty or
     * null other value is not stored.
     */
    private ChoiceValue(ChoiceElement element, String otherValue) {
        this.mElement = element;
        if (!TextUtils.isEmpty(otherValue)) {
            this.mOtherValues.add(otherValue);
        }
    }

    @SuppressWarnings("rawtypes")
    public ChoiceValue(ChoiceElement element, Map json) {
        this.mElement = element;
        if ((json == null) || (json.isEmpty())) {
            return;
        }
        // Entries that come back empty or null from either array are not stored.
        ArrayList choiceValues = JSONUtils.getArrayList(json, "choice_values");
        if ((choiceValues != null) && (!choiceValues.isEmpty())) {
            int choiceCount = choiceValues.size();
            for (int i = 0; i < choiceCount; i++) {
                String choiceValue = JSONUtils.getString(choiceValues, i);
                if (!TextUtils.isEmpty(choiceValue)) {
                    this.mSelectedValues.add(choiceValue);
                }
            }
        }
        ArrayList otherValues = JSONUtils.getArrayList(json, "other_values");
        if ((otherValues != null) && (!otherValues.isEmpty())) {
            int otherCount = otherValues.size();
            for (int i = 0; i < otherCount; i++) {
                String otherValue = JSONUtils.getString(otherValues, i);
                if (!TextUtils.isEmpty(otherValue)) {
                    this.mOtherValues.add(otherValue);
                }
            }
        }
    }

    /**
     * Selections are added as given, with no check for empty strings.
     */
    public ChoiceValue(ChoiceElement element, Collection<String> selectedValues, String otherValue) {
        this(element, otherValue);
        if (selectedValues != null) {
            this.mSelectedValues.addAll(selectedValues);
        }
    }

    /**
     * Only null is skipped here; an empty string is still added.
     */
    public ChoiceValue(ChoiceElement element, String selectedValue, String otherValue) {
        this(element, otherValue);
        if (selectedValue != null) {
            this.mSelectedValues.add(selectedValue);
        }
    }

    /**
     * These initializers run before any constructor body, so the lists already exist when the
     * constructors above add to them.
     */
    private final ArrayList<String> mSelectedValues = new ArrayList();
    private final List<String> mOtherValues = new ArrayList();
    private HashMap<String, Object> mJSONValue;

    public boolean contains(String value) {
        return isEqualForConditions(value);
    }

    /**
     * Selected values come before other values. A single-choice field stores only the first, so
     * ["a"] with other "z" gives "a". A multiple-choice field joins all values with tabs and wraps
     * them, giving "\ta\tz\t", so each entry sits between tabs. No values gives null.
     */
    public String getColumnValue() {
        ArrayList values = new ArrayList();
        values.addAll(this.mSelectedValues);
        values.addAll(this.mOtherValues);
        if (values.size() == 0) {
            return null;
        }
        if (!getElement().isMultipleChoice()) {
            return (String) values.get(0);
        }
        return '\t' + TextUtils.join("\t", values) + '\t';
    }

    public ChoiceElement getElement() {
        return this.mElement;
    }

    public String getDisplayValue() {
        return TextUtils.join(", ", toArrayList());
    }

    /**
     * Each selected value that matches a choice contributes its label and then its value, so "r"
     * with label "Red" gives "Red r". Unmatched values and other values go in as they are, and the
     * result is cached.
     */
    public String getSearchableValue() {
        if (this.mSearchableValue != null) {
            return this.mSearchableValue;
        }
        ArrayList parts = new ArrayList();
        Iterator iterator = this.mSelectedValues.iterator();
        while (iterator.hasNext()) {
            String value = (String) iterator.next();
            ChoiceItem choice = this.mElement.getChoice(value);
            if (choice != null) {
                parts.add(choice.getLabel());
                parts.add(choice.getValue());
            } else {
                parts.add(value);
            }
        }
        parts.addAll(this.mOtherValues);
        this.mSearchableValue = TextUtils.join(" ", parts);
        return this.mSearchableValue;
    }

    public boolean isEmpty() {
        return (this.mSelectedValues.isEmpty()) && (this.mOtherValues.isEmpty());
    }

    /**
     * Selected values must match exactly, case included. Only the first other value is checked,
     * and that check ignores case. A null compareValue matches nothing.
     */
    public boolean isEqualForConditions(String compareValue) {
        String otherValue = getOtherValue();
        if (this.mSelectedValues != null) {
            Iterator iterator = this.mSelectedValues.iterator();
            while (iterator.hasNext()) {
                String value = (String) iterator.next();
                if (value.equals(compareValue)) {
                    return true;
                }
            }
        }
        return (otherValue != null) && (otherValue.equalsIgnoreCase(compareValue));
    }

    /**
     * True only when every value parses as a number above threshold. A non-numeric value or
     * threshold gives false, and so does an empty answer with a non-empty threshold.
     */
    public boolean isGreaterThan(String threshold) {
        if (isEmpty() && !TextUtils.isEmpty(threshold)) {
            return false;
        }
        try {
            double thresholdNumber = Double.parseDouble(threshold);
            // Other values take part as well. For example, values ["5","10"] with threshold "4"
            // give true; with "5" the first value fails and the result is false.
            Iterator iterator = getAllValues().iterator();
            while (iterator.hasNext()) {
                double valueNumber = Double.parseDouble((String) iterator.next());
                if (valueNumber <= thresholdNumber) {
                    return false;
                }
            }
            return true;
        } catch (NumberFormatException e) {
        }
        return false;
    }

    /**
     * True only when every value parses as a number below threshold. A non-numeric value or
     * threshold gives false, and so does an empty answer with a non-empty threshold.
     */
    public boolean isLessThan(String threshold) {
        if (isEmpty() && !TextUtils.isEmpty(threshold)) {
            return false;
        }
        try {
            double thresholdNumber = Double.parseDouble(threshold);
            Iterator iterator = getAllValues().iterator();
            while (iterator.hasNext()) {
                double valueNumber = Double.parseDouble((String) iterator.next());
                if (valueNumber >= thresholdNumber) {
                    return false;
                }
            }
            return true;
        } catch (NumberFormatException e) {
        }
        return false;
    }

    public int length() {
        return toArrayList().size();
    }

    /**
     * Returns null for an empty answer. The cached map holds copies of the lists as they were on
     * the first call.
     */
    public HashMap<String, Object> toJSON() {
        if (isEmpty()) {
            return null;
        }
        if (this.mJSONValue != null) {
            return this.mJSONValue;
        }
        ArrayList choiceValues = new ArrayList();
        ArrayList otherValues = new ArrayList();
        Iterator selectedIterator = this.mSelectedValues.iterator();
        while (selectedIterator.hasNext()) {
            choiceValues.add((String) selectedIterator.next());
        }
        Iterator otherIterator = this.mOtherValues.iterator();
        while (otherIterator.hasNext()) {
            otherValues.add((String) otherIterator.next());
        }
        this.mJSONValue = new HashMap();
        this.mJSONValue.put("choice_values", choiceValues);
        this.mJSONValue.put("other_values", otherValues);
        return this.mJSONValue;
    }

    public ArrayList<MultipleValueItem> getMultipleValues() {
        return null;
    }
    
    public boolean startsWith(String value) {
        return contains(value);
    }

    public ArrayList<String> getAllValues() {
        ArrayList values = new ArrayList();
        values.addAll(this.mSelectedValues);
        values.addAll(this.mOtherValues);
        return values;
    }

    /**
     * Returns the live list. Changing it directly does not reset the cached search text or JSON,
     * as setSelectedValues does.
     */
    public ArrayList<String> getSelectedValues() {
        return this.mSelectedValues;
    }

    /**
     * selectedValues must be non-null; the other values are kept.
     */
    public void setSelectedValues(ArrayList<String> selectedValues) {
        this.mSelectedValues.clear();
        this.mSelectedValues.addAll(selectedValues);
        this.mSearchableValue = null;
        this.mJSONValue = null;
    }

    public String getOtherValue() {
        if (this.mOtherValues.size() > 0) {
            return this.mOtherValues.get(0);
        }
        return null;
    }

    /**
     * Maps each selected value to its choice label, falling back to the raw value, then appends
     * the other values; getDisplayValue and length both rely on it.
     */
    private ArrayList<String> toArrayList() {
        ArrayList<String> displayValues = new ArrayList();
        for (String value : this.mSelectedValues) {
            ChoiceItem choice = this.mElement.getChoice(value);
            if (choice != null) {
                displayValues.add(choice.getLabel());
            } else {
                displayValues.add(value);
            }
        }
        displayValues.addAll(this.mOtherValues);
        return displayValues;
    }
}
