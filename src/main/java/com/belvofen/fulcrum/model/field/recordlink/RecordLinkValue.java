/*
 * Holds a record link field's answer as an ordered list of linked-record items. It is built from a
 * JSON list of maps, and entries that are not maps are skipped. Display and search load each
 * linked record through its item to get titles. Numeric comparisons compare the number of links,
 * while text conditions always return false.
 */
package com.belvofen.fulcrum.model.field.recordlink;

import android.text.TextUtils;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.MultipleValueItem;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordLinkValue implements FormValue {
    private final ArrayList<RecordLinkItemValue> mItems = new ArrayList<>();
    private RecordLinkElement mRecordLinkElement;

    public RecordLinkValue(RecordLinkElement element) {
        mRecordLinkElement = element;
    }

    @SuppressWarnings("unchecked")
    public RecordLinkValue(RecordLinkElement element, List value) {
        mRecordLinkElement = element;

        if ((value != null) && !value.isEmpty()) {
            for (int i = 0; i < value.size(); i++) {
                HashMap<String, Object> item = JSONUtils.getHashMap(value, i);

                if (item != null) {
                    mItems.add(new RecordLinkItemValue(item));
                }
            }
        }
    }

    @Override
    public Element getElement() {
        return mRecordLinkElement;
    }

    @Override
    public String getDisplayValue() {
        // With 0 links the result is null. With 1 link it is that record's title, or null if the
        // record cannot be loaded. With 3 links it is the plural "record_count" string for
        // quantity 3.
        switch (mItems.size()) {
            case 0:
                return null;
            case 1:
                Record record = mItems.get(0).getRecord();
                return (record != null) ? record.getTitle() : null;
            default:
                return Fulcrum.getInstance().getResources().getQuantityString(R.plurals.record_count, mItems.size(), mItems.size());
        }
    }

    @Override
    public String getSearchableValue() {
        // Titles that are missing or empty, such as those of records that cannot be loaded, are
        // skipped, so a non-empty value can still yield an empty string.
        if (mItems.isEmpty()) return null;

        ArrayList<String> mValues = new ArrayList<>();

        for (RecordLinkItemValue item : mItems){
            String recordTitle = item.getRecordTitle();
            if (!TextUtils.isEmpty(recordTitle)) {
                mValues.add(recordTitle);
            }
        }

        return TextUtils.join(" ", mValues);
    }

    @Override
    public int length() {
        return mItems.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public ArrayList<HashMap<String, String>> toJSON() {
        // Returns null when there are no links. Items with empty ids add null entries to the list.
        if (isEmpty()) {
            return null;
        }

        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        for (RecordLinkItemValue item : mItems) {
            data.add(item.toJSON());
        }
        return data;
    }

    @Override
    public boolean isEmpty() {
        return mItems.size() < 1;
    }

    @Override
    public Object getColumnValue() {
        return null;
    }

    @Override
    public ArrayList<MultipleValueItem> getMultipleValues() {
        ArrayList<MultipleValueItem> items = new ArrayList<>();
        for (RecordLinkItemValue item : mItems) {
            // Builds one entry per link from its record id, in link order.
            items.add(new MultipleValueItem(getElement(), item.getRecordIdentifier()));
        }
        return items;
    }

    @Override
    public boolean isEqualForConditions(String value) {
        return false;
    }

    @Override
    public boolean contains(String testValue) {
        return false;
    }

    @Override
    public boolean startsWith(String testValue) {
        return false;
    }

    @Override
    public boolean isLessThan(String testValue) {
        // Compares the link count with the parsed number. For example, 2 links against "3" gives
        // true, and an unparsable string gives false.
        try {
            double mValue = Double.parseDouble(testValue);
            return this.mItems.size() < mValue;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public boolean isGreaterThan(String testValue) {
        // Uses the same count rule as `isLessThan`; for example, 2 links against "1.5" gives true.
        try {
            double mValue = Double.parseDouble(testValue);
            return this.mItems.size() > mValue;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public ArrayList<RecordLinkItemValue> getRecordLinks() {
        return mItems;
    }

    /**
     * Items are appended by `addRecordLink`, so this returns the most recently added link.
     */
    public RecordLinkItemValue getLastRecordLinkItemValue() {
        if (isEmpty()) return null;
        return mItems.get(mItems.size() - 1);
    }

    public ArrayList<String> getRecordLinkIdentifiers() {
        ArrayList<String> identifiers = new ArrayList<>();
        for (RecordLinkItemValue item : mItems) {
            identifiers.add(item.getRecordIdentifier());
        }
        return identifiers;
    }

    /**
     * No duplicate check is made, so the same record can be linked twice.
     */
    public void addRecordLink(RecordLinkItemValue item) {
        mItems.add(item);
    }

    public void remove(RecordLinkItemValue item) {
        // `RecordLinkItemValue` does not override equals, so this removes only that same instance,
        // and only its first occurrence.
        mItems.remove(item);
    }
}
