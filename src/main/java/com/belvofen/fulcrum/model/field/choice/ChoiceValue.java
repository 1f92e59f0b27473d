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

/**
 * Answer to a choice field, holding selected option values and free-text "other" values in
 * separate lists.
 */
public class ChoiceValue
        implements FormValue {
    private final ChoiceElement mElement;
    private String mSearchableValue;

    /**
     * A non-empty default value from the element starts out selected.
     */
    public ChoiceValue(ChoiceElement paramChoiceElement) {
        this.mElement = paramChoiceElement;
        String str = paramChoiceElement.getDefaultValue();
        if (!TextUtils.isEmpty(str)) {
            this.mSelectedValues.add(str);
        }
    }

    /**
     * Used by the public constructors; an empty other value is not stored.
     */
    private ChoiceValue(ChoiceElement paramChoiceElement, String paramString) {
        this.mElement = paramChoiceElement;
        if (!TextUtils.isEmpty(paramString)) {
            this.mOtherValues.add(paramString);
        }
    }

    /**
     * Reads {"choice_values": [...], "other_values": [...]}, dropping empty strings. A null or
     * empty map gives an empty value.
     */
    @SuppressWarnings("rawtypes")
    public ChoiceValue(ChoiceElement paramChoiceElement, Map paramMap) {
        this.mElement = paramChoiceElement;
        if ((paramMap == null) || (paramMap.isEmpty())) {
            return;
        }
        ArrayList localArrayList1 = JSONUtils.getArrayList(paramMap, "choice_values");
        if ((localArrayList1 != null) && (!localArrayList1.isEmpty())) {
            int k = localArrayList1.size();
            for (int m = 0; m < k; m++) {
                String str3 = JSONUtils.getString(localArrayList1, m);
                if (!TextUtils.isEmpty(str3)) {
                    this.mSelectedValues.add(str3);
                }
            }
        }
        ArrayList localArrayList2 = JSONUtils.getArrayList(paramMap, "other_values");
        if ((localArrayList2 != null) && (!localArrayList2.isEmpty())) {
            int i = localArrayList2.size();
            for (int j = 0; j < i; j++) {
                String str2 = JSONUtils.getString(localArrayList2, j);
                if (!TextUtils.isEmpty(str2)) {
                    this.mOtherValues.add(str2);
                }
            }
        }
    }

    public ChoiceValue(ChoiceElement paramChoiceElement, Collection<String> paramCollection, String paramString) {
        this(paramChoiceElement, paramString);
        if (paramCollection != null) {
            this.mSelectedValues.addAll(paramCollection);
        }
    }

    public ChoiceValue(ChoiceElement paramChoiceElement, String paramString1, String paramString2) {
        this(paramChoiceElement, paramString2);
        if (paramString1 != null) {
            this.mSelectedValues.add(paramString1);
        }
    }

    private final ArrayList<String> mSelectedValues = new ArrayList();
    private final List<String> mOtherValues = new ArrayList();
    private HashMap<String, Object> mJSONValue;

    public boolean contains(String paramString) {
        return isEqualForConditions(paramString);
    }

    /**
     * Single-choice fields store only the first value, with selected values ahead of other values.
     * Multiple-choice fields store the values tab-joined with a leading and trailing tab, e.g.
     * ["a","b"] gives "\ta\tb\t", so every value is bounded by tabs on both sides.
     */
    public String getColumnValue() {
        ArrayList localArrayList = new ArrayList();
        localArrayList.addAll(this.mSelectedValues);
        localArrayList.addAll(this.mOtherValues);
        if (localArrayList.size() == 0) {
            return null;
        }
        if (!getElement().isMultipleChoice()) {
            return (String) localArrayList.get(0);
        }
        return '\t' + TextUtils.join("\t", localArrayList) + '\t';
    }

    public ChoiceElement getElement() {
        return this.mElement;
    }

    public String getDisplayValue() {
        return TextUtils.join(", ", toArrayList());
    }

    /**
     * Cached after the first call. Known choices contribute both label and value, unknown ones the
     * raw string, followed by the other values, all space-joined.
     */
    public String getSearchableValue() {
        if (this.mSearchableValue != null) {
            return this.mSearchableValue;
        }
        ArrayList localArrayList = new ArrayList();
        Iterator localIterator = this.mSelectedValues.iterator();
        while (localIterator.hasNext()) {
            String str = (String) localIterator.next();
            ChoiceItem localChoiceItem = this.mElement.getChoice(str);
            if (localChoiceItem != null) {
                localArrayList.add(localChoiceItem.getLabel());
                localArrayList.add(localChoiceItem.getValue());
            } else {
                localArrayList.add(str);
            }
        }
        localArrayList.addAll(this.mOtherValues);
        this.mSearchableValue = TextUtils.join(" ", localArrayList);
        return this.mSearchableValue;
    }

    public boolean isEmpty() {
        return (this.mSelectedValues.isEmpty()) && (this.mOtherValues.isEmpty());
    }

    /**
     * Selected values match case-sensitively. Only the first other value is compared, and that
     * comparison ignores case.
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
     * True only when every value parses as a number above paramString. A non-numeric value or
     * threshold gives false, and so does an empty answer with a non-empty threshold.
     */
    public boolean isGreaterThan(String paramString) {
        if (isEmpty() && !TextUtils.isEmpty(paramString)) {
            return false;
        }
        try {
            double d1 = Double.parseDouble(paramString);
            Iterator localIterator = getAllValues().iterator();
            while (localIterator.hasNext()) {
                double d2 = Double.parseDouble((String) localIterator.next());
                if (d2 <= d1) {
                    return false;
                }
            }
            return true;
        } catch (NumberFormatException localNumberFormatException) {
        }
        return false;
    }

    /**
     * True only when every value parses as a number below paramString. A non-numeric value or
     * threshold gives false, and so does an empty answer with a non-empty threshold.
     */
    public boolean isLessThan(String paramString) {
        if (isEmpty() && !TextUtils.isEmpty(paramString)) {
            return false;
        }
        try {
            double d1 = Double.parseDouble(paramString);
            Iterator localIterator = getAllValues().iterator();
            while (localIterator.hasNext()) {
                double d2 = Double.parseDouble((String) localIterator.next());
                if (d2 >= d1) {
                    return false;
                }
            }
            return true;
        } catch (NumberFormatException localNumberFormatException) {
        }
        return false;
    }

    public int length() {
        return toArrayList().size();
    }

    /**
     * Returns null when empty. The map built on the first call is cached and returned unchanged
     * afterwards.
     */
    public HashMap<String, Object> toJSON() {
        if (isEmpty()) {
            return null;
        }
        if (this.mJSONValue != null) {
            return this.mJSONValue;
        }
        ArrayList localArrayList1 = new ArrayList();
        ArrayList localArrayList2 = new ArrayList();
        Iterator localIterator1 = this.mSelectedValues.iterator();
        while (localIterator1.hasNext()) {
            localArrayList1.add((String) localIterator1.next());
        }
        Iterator localIterator2 = this.mOtherValues.iterator();
        while (localIterator2.hasNext()) {
            localArrayList2.add((String) localIterator2.next());
        }
        this.mJSONValue = new HashMap();
        this.mJSONValue.put("choice_values", localArrayList1);
        this.mJSONValue.put("other_values", localArrayList2);
        return this.mJSONValue;
    }

    public ArrayList<MultipleValueItem> getMultipleValues() {
        return null;
    }
    
    /**
     * Behaves as a whole-value match, not a prefix test.
     */
    public boolean startsWith(String paramString) {
        return contains(paramString);
    }

    public ArrayList<String> getAllValues() {
        ArrayList localArrayList = new ArrayList();
        localArrayList.addAll(this.mSelectedValues);
        localArrayList.addAll(this.mOtherValues);
        return localArrayList;
    }

    public ArrayList<String> getSelectedValues() {
        return this.mSelectedValues;
    }

    public void setSelectedValues(ArrayList<String> paramArrayList) {
        this.mSelectedValues.clear();
        this.mSelectedValues.addAll(paramArrayList);
        this.mSearchableValue = null;
        this.mJSONValue = null;
    }

    /**
     * Only the first other value is exposed here.
     */
    public String getOtherValue() {
        if (this.mOtherValues.size() > 0) {
            return this.mOtherValues.get(0);
        }
        return null;
    }

    /**
     * Labels of selected choices come first, with the raw value used when the element has no such
     * choice, followed by the other values.
     */
    private ArrayList<String> toArrayList() {
        ArrayList<String> localArrayList = new ArrayList();
        for (String str : this.mSelectedValues) {
            ChoiceItem localChoiceItem = this.mElement.getChoice(str);
            if (localChoiceItem != null) {
                localArrayList.add(localChoiceItem.getLabel());
            } else {
                localArrayList.add(str);
            }
        }
        localArrayList.addAll(this.mOtherValues);
        return localArrayList;
    }
}
