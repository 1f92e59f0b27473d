/*
 * Keeps the ordered media items of an attachment field and answers the FormValue questions about
 * them. AudioValue, PhotoValue and VideoValue extend it, and each supplies createItem to turn one
 * JSON map into its own item type. The constructor parses the JSON list once. After that, mItems
 * is changed in place through getMediaItems, remove and replaceItem, and every other method only
 * reads it. Display, search and JSON output return null for an empty list, and of the condition
 * checks only the two count comparisons can be true.
 */
package com.belvofen.fulcrum.model.field.attachment;

import android.text.TextUtils;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.MultipleValueItem;
import com.belvofen.fulcrum.model.field.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The value of a photo or video field: its media items, in the order added. The JSON is a list of
 * {"<type>_id": ..., "caption": ...} maps.
 */
public abstract class MediaValue<E extends Element> implements FormValue {
    private final E mElement;
    /**
     * getMediaItems hands out this list itself, so the subclasses' add methods and outside callers
     * all change the same list.
     */
    private final ArrayList<MediaItemValue> mItems = new ArrayList<>();

    /**
     * Entries of json that are not maps are skipped; json may be null.
     */
    public MediaValue(E element, List<?> json) {
        mElement = element;
        if (json != null) {
            for (Object item : json) {
                if (item instanceof Map) {
                    mItems.add(createItem((Map<?, ?>) item));
                }
            }
        }
    }

    /**
     * Called from the base constructor for each map entry, before the subclass's own fields are
     * initialized, so an implementation should rely only on its argument.
     */
    protected abstract MediaItemValue createItem(Map<?, ?> attributes);

    @Override
    public E getElement() {
        return mElement;
    }

    public ArrayList<MediaItemValue> getMediaItems() {
        // This is the live list, not a copy: adding to it, as addAudio, addPhoto and addVideo do,
        // changes this value.
        return mItems;
    }

    /**
     * The item of the media with this ID, or null.
     */
    public MediaItemValue getMediaItemValue(String mediaID) {
        for (MediaItemValue item : mItems) {
            // TextUtils.equals treats two nulls as equal, so a null mediaID matches the first item
            // whose ID is null.
            if (TextUtils.equals(item.getMediaID(), mediaID)) {
                return item;
            }
        }
        return null;
    }

    public void remove(MediaItemValue item) {
        // Removal goes by equals, which the item classes narrow with canEqual, and only the first
        // equal item is removed.
        mItems.remove(item);
    }

    /**
     * Puts the new item where the old one was; appends it when the old one is not here.
     */
    public void replaceItem(MediaItemValue oldItem, MediaItemValue newItem) {
        // indexOf compares with equals, so an equal but distinct old item is replaced too.
        int index = mItems.indexOf(oldItem);
        if (index >= 0) {
            mItems.set(index, newItem);
        } else {
            mItems.add(newItem);
        }
    }

    @Override
    public String getDisplayValue() {
        if (isEmpty()) {
            return null;
        }
        // The count is passed twice: once to pick the plural form and once as the format argument.
        // For 3 items, the plural string for 3 is chosen and formatted with 3.
        return Fulcrum.getInstance().getResources().getQuantityString(R.plurals.item_count, mItems.size(), mItems.size());
    }

    /**
     * The captions, separated by spaces; null when there are no items.
     */
    @Override
    public String getSearchableValue() {
        if (isEmpty()) {
            return null;
        }
        // Null and empty captions are skipped, so items without captions give an empty string
        // rather than null.
        ArrayList<String> captions = new ArrayList<>();
        for (MediaItemValue item : mItems) {
            if (!TextUtils.isEmpty(item.getCaption())) {
                captions.add(item.getCaption());
            }
        }
        return TextUtils.join(" ", captions);
    }

    @Override
    public Object getColumnValue() {
        return null;
    }

    /**
     * Null rather than an empty list when there are no items.
     */
    @Override
    public ArrayList<HashMap<String, Object>> toJSON() {
        if (isEmpty()) {
            return null;
        }
        // Each item writes its own map, with the ID under its type's key.
        ArrayList<HashMap<String, Object>> json = new ArrayList<>();
        for (MediaItemValue item : mItems) {
            json.add(item.toJSON());
        }
        return json;
    }

    @Override
    public int length() {
        return mItems.size();
    }

    @Override
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public ArrayList<MultipleValueItem> getMultipleValues() {
        ArrayList<MultipleValueItem> values = new ArrayList<>();
        for (MediaItemValue item : mItems) {
            // There is one entry per item, made from this field's element and the item's media ID;
            // the caption is not carried.
            values.add(new MultipleValueItem(mElement, item.getMediaID()));
        }
        return values;
    }

    @Override
    public boolean isEqualForConditions(String value) {
        // Media values never match equality, contains or prefix conditions; only the count
        // comparisons below can be true.
        return false;
    }

    @Override
    public boolean contains(String value) {
        return false;
    }

    @Override
    public boolean startsWith(String value) {
        return false;
    }

    /**
     * Compares the number of items; a test value that is not a number gives false.
     */
    @Override
    public boolean isLessThan(String value) {
        try {
            // parseDouble accepts decimals, so with 2 items "2.5" gives true. A null value throws
            // NullPointerException, which is caught here.
            return mItems.size() < Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    @Override
    public boolean isGreaterThan(String value) {
        try {
            // With 3 items, "2" gives true and "3" gives false.
            return mItems.size() > Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }
}
