/*
 * Holds the value of a repeatable field as a map from item identifier to entry, together with the
 * field's element. The map itself has no order; order lives in each entry's index, getSortedList
 * sorts by it, and setItems, rebuildIndexes and removeItem renumber entries from 0. Parceling puts
 * the element and a JSON string of the items into a Bundle, and reading rebuilds the entries from
 * that JSON while keeping their identifiers. Condition checks all return false and the column
 * value is null.
 */
package com.belvofen.fulcrum.model.field.repeatable;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.MultipleValueItem;
import com.belvofen.fulcrum.util.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RepeatableValue implements FormValue, Parcelable {
    public static final Creator<RepeatableValue> CREATOR = new Creator<RepeatableValue>() {
        @Override
        public RepeatableValue createFromParcel(Parcel source) {
            return new RepeatableValue(source);
        }

        @Override
        public RepeatableValue[] newArray(int size) {
            return new RepeatableValue[size];
        }
    };

    private static final String PARCELABLE_ELEMENT_KEY = "repeatablevalue:element";
    private static final String PARCELABLE_ITEMS_KEY = "repeatablevalue:items";

    /**
     * Keyed by identifier, so adding an entry whose identifier is already present replaces the old
     * one; iteration order is arbitrary, which is why callers sort by index.
     */
    private final Map<String, RepeatableItemValue> mItems = new HashMap<>();
    private final RepeatableElement mElement;

    /**
     * Compares indexes position by position. Null against a list, or lists of different size,
     * count as different. For example, old indexes [0, 1, 2] against new [0, 2, 1] return true at
     * the second position.
     */
    public static boolean isOrderDifferent(List<RepeatableItemValue> oldList, List<RepeatableItemValue> newList) {
        if (oldList == null && newList == null) {
            return false;
        }

        if (oldList == null) {
            return true;
        }
        if (newList == null) {
            return true;
        }

        if (oldList.isEmpty() && newList.isEmpty()) {
            return false;
        }

        if (oldList.size() != newList.size()) {
            return true;
        }

        for (int i = 0; i < oldList.size(); i++) {
            if (oldList.get(i).getIndex() != newList.get(i).getIndex()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Assigns 0, 1, 2, ... in the order of the given list, changing the entries in place.
     */
    public static void rebuildIndexes(List<RepeatableItemValue> validItems) {
        int i = 0;
        for (RepeatableItemValue item : validItems) {
            item.setIndex(i);
            i++;
        }
    }

    public RepeatableValue(Parcel source) {
        // The Bundle holds the element under one key and the items as a JSON string under another;
        // an IOException while parsing is rethrown unchecked.
        Bundle bundle = source.readBundle(getClass().getClassLoader());

        mElement = bundle.getParcelable(PARCELABLE_ELEMENT_KEY);

        String intermediateJSON = bundle.getString(PARCELABLE_ITEMS_KEY);
        try {
            ArrayList<HashMap<String, Object>> jsonRepresentation = JSONUtils.arrayFromJSON(intermediateJSON);
            // False keeps the parceled identifiers, so restored items still equal the ones
            // written.
            setJSONAttributes(jsonRepresentation, false);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public RepeatableValue(RepeatableElement element) {
        mElement = element;
    }

    public RepeatableValue(RepeatableElement element, List json, boolean regenerateIdentifier) {
        this(element);
        setJSONAttributes(json, regenerateIdentifier);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();

        bundle.putParcelable(PARCELABLE_ELEMENT_KEY, mElement);

        // Items go into the Parcel as one JSON string built by toJSON.
        String intermediateJSON = JSONUtils.toJSONString(toJSON());

        bundle.putString(PARCELABLE_ITEMS_KEY, intermediateJSON);

        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isEqualForConditions(String value) {
        return false;
    }

    @Override
    public boolean contains(String term) {
        return false;
    }

    @Override
    public boolean startsWith(String term) {
        return false;
    }

    @Override
    public boolean isLessThan(String value) {
        return false;
    }

    @Override
    public boolean isGreaterThan(String value) {
        return false;
    }

    @Override
    public RepeatableElement getElement() {
        return mElement;
    }

    @Override
    public String getColumnValue() {
        return null;
    }

    @Override
    public String getDisplayValue() {
        if (isEmpty()) {
            return "0 Items";
        }

        if (mItems.size() == 1) {
            return "1 Item";
        }

        // For example, three items give "3 Items", with the number formatted in the default
        // locale.
        return String.format(Locale.getDefault(), "%d Items", mItems.size());
    }

    @Override
    public String getSearchableValue() {
        if (!isEmpty()) {
            ArrayList<String> temp = new ArrayList<>();
            String s;

            // Collects each entry's non-empty searchable text and joins it with single spaces, in
            // the map's iteration order.
            for (RepeatableItemValue item : getItems()) {
                s = item.getSearchableValue();

                if (!TextUtils.isEmpty(s)) {
                    temp.add(s);
                }
            }

            return TextUtils.join(" ", temp);
        }

        return "";
    }

    @Override
    public ArrayList<MultipleValueItem> getMultipleValues() {
        return null;
    }

    @Override
    public int length() {
        return mItems.size();
    }

    @Override
    public ArrayList<HashMap<String, Object>> toJSON() {
        // An empty value returns null rather than an empty list; otherwise entries are written in
        // index order.
        if (isEmpty()) {
            return null;
        }

        ArrayList<HashMap<String, Object>> json = new ArrayList<>();

        if (!isEmpty()) {
            for (RepeatableItemValue value : getSortedList()) {
                json.add(value.toJSON());
            }

        }

        return json;
    }

    @Override
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    /**
     * Adds entries without clearing existing ones. Entries for which getHashMap returns null are
     * skipped and use no index, so indexes stay contiguous: [a, null, b] gives a index 0 and b
     * index 1.
     */
    public void setJSONAttributes(List json, boolean regenerateIdentifier) {
        RepeatableElement repeatableElement = getElement();

        if (json != null && !json.isEmpty()) {
            int index = 0;

            for (int i = 0; i < json.size(); i++) {
                HashMap<String, Object> item = JSONUtils.getHashMap(json, i);

                if (item != null) {
                    RepeatableItemValue value = new RepeatableItemValue(repeatableElement, item, index, regenerateIdentifier);
                    mItems.put(value.getIdentifier(), value);
                    index++;
                }
            }
        }
    }

    /**
     * Replaces all entries and renumbers them in list order, changing each entry's index in place.
     */
    public void setItems(List<RepeatableItemValue> list) {
        mItems.clear();

        int index = 0;

        Iterator<RepeatableItemValue> iterator = list.iterator();
        RepeatableItemValue item;

        while (iterator.hasNext()) {
            item = iterator.next();
            item.setIndex(index);
            mItems.put(item.getIdentifier(), item);
            index++;
        }
    }

    public Collection<RepeatableItemValue> getItems() {
        return mItems.values();
    }

    public ArrayList<RepeatableItemValue> getSortedList() {
        ArrayList<RepeatableItemValue> result = new ArrayList<>(getItems());

        Collections.sort(result);

        return result;
    }

    /**
     * A negative index means append: with three entries held, the new one gets index 3. A
     * non-negative index is kept as given.
     */
    public void insertItem(RepeatableItemValue item) {
        if (item.getIndex() < 0) {
            item.setIndex(mItems.size());
        }

        mItems.put(item.getIdentifier(), item);
    }

    /**
     * After removal the remaining entries are renumbered in sorted order to close the gap, so
     * indexes 0, 1, 2 with 1 removed become 0, 1.
     */
    public void removeItem(RepeatableItemValue item) {
        mItems.remove(item.getIdentifier());

        ArrayList<RepeatableItemValue> items = getSortedList();

        rebuildIndexes(items);
    }
}
