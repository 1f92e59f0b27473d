/*
 * Represents one node of a classification tree, built from JSON maps, from parcels or from plain
 * strings, with a parent link and a list of children. The JSON and parcel constructors build
 * children recursively and point each child's parent at the new node, while the node's own parent
 * comes from the caller. Label and value each fall back to the other when empty, and equality
 * compares the JSON form of the whole subtree.
 */
package com.belvofen.fulcrum.model.field.classification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvofen.fulcrum.util.JSONUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassificationItem implements Parcelable {

    public static final Parcelable.Creator<ClassificationItem> CREATOR = new Parcelable.Creator<ClassificationItem>() {
        public ClassificationItem createFromParcel(Parcel in) {
            return new ClassificationItem(in);
        }

        public ClassificationItem[] newArray(int size) {
            return new ClassificationItem[size];
        }
    };

    private static final String JSON_VALUE = "value";
    private static final String JSON_LABEL = "label";
    private static final String JSON_CHILD_ITEMS = "child_classifications";

    private final String mLabel;
    private final String mValue;
    /**
     * Filled in by the constructors; getChildItems hands out this same list.
     */
    private final List<ClassificationItem> mChildItems = new ArrayList<>();
    /**
     * Built by setSearchLabel and carried through parcels; null until setSearchLabel runs.
     */
    private String mSearchLabel;
    private ClassificationItem mParent;

    public ClassificationItem(ClassificationItem parent, String label, String value) {
        this.mLabel = label;
        this.mValue = value;
        this.mParent = parent;
    }

    public ClassificationItem(ClassificationItem parent, Map jsonObject) {
        this.mLabel = JSONUtils.getString(jsonObject, JSON_LABEL);
        this.mValue = JSONUtils.getString(jsonObject, JSON_VALUE);

        // A child that is not a map at its index is skipped, and each kept child is built with
        // this node as its parent, recursing through all descendants.
        ArrayList arrayList = JSONUtils.getArrayList(jsonObject, JSON_CHILD_ITEMS);
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                HashMap obj = JSONUtils.getHashMap(arrayList, i);
                if (obj != null) {
                    mChildItems.add(new ClassificationItem(this, obj));
                }
            }
        }
        this.mParent = parent;
    }

    /**
     * Reads fields in the order writeToParcel writes them: label, value, children, search label.
     * Only the children are relinked to this node, so a root read from a parcel keeps a null
     * parent.
     */
    private ClassificationItem(Parcel in) {
        mLabel = in.readString();
        mValue = in.readString();
        in.readTypedList(mChildItems, CREATOR);
        for (ClassificationItem item : mChildItems) {
            item.mParent = this;
        }
        mSearchLabel = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLabel);
        dest.writeString(mValue);
        dest.writeTypedList(getChildItems());
        dest.writeString(getSearchLabel());
    }

    public String getLabel() {
        if (TextUtils.isEmpty(mLabel)) return mValue;
        return mLabel;
    }

    public String getValue() {
        if (TextUtils.isEmpty(mValue)) return mLabel;
        return mValue;
    }

    public ClassificationItem getParent() {
        return mParent;
    }

    /**
     * Walks parent links up to the root and then reverses the list, so for Plants > Trees > Oak,
     * calling it on Oak returns [Plants, Trees, Oak].
     */
    public List<ClassificationItem> getHierarchicalPath() {
        List<ClassificationItem> path = new ArrayList<>();
        ClassificationItem item = this;
        do {
            path.add(item);
            item = item.getParent();
        } while (item != null);

        Collections.reverse(path);
        return path;
    }

    public boolean hasChildItems() {
        return !mChildItems.isEmpty();
    }

    public List<ClassificationItem> getChildItems() {
        return mChildItems;
    }

    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> jsonObject = new HashMap<>();

        jsonObject.put(JSON_LABEL, mLabel);
        jsonObject.put(JSON_VALUE, mValue);

        // An empty child list is still written under child_classifications, so leaves produce an
        // empty array.
        ArrayList itemsList = new ArrayList();
        for (ClassificationItem childItem : mChildItems) {
            itemsList.add(childItem.toJSON());
        }
        jsonObject.put(JSON_CHILD_ITEMS, itemsList);

        return jsonObject;
    }

    public String getSearchLabel() {
        return mSearchLabel;
    }

    /**
     * Prefixes ancestor labels up to and including terminalItem, stopping at its parent. For
     * Plants > Trees > Oak, Oak.setSearchLabel(Trees) gives 'Trees > Oak', and passing a root as
     * terminal uses the whole path.
     */
    public void setSearchLabel(ClassificationItem terminalItem) {
        ClassificationItem terminalParent = terminalItem.getParent();

        StringBuilder builder = new StringBuilder(getLabel());
        ClassificationItem item = getParent();
        while (item != null && item != terminalParent) {
            builder.insert(0, item.getLabel() + " > ");
            item = item.getParent();
        }

        mSearchLabel = builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ClassificationItem)) return false;

        ClassificationItem other = (ClassificationItem)o;
        if (!other.canEqual(this)) return false;

        // Compares label, value and children recursively through toJSON, ignoring parent and
        // search label, as hashCode also does.
        return toJSON().equals(other.toJSON());
    }

    /**
     * Overriding this in a subclass lets it refuse equality with a plain item.
     */
    public boolean canEqual(Object other) {
        return other instanceof ClassificationItem;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        result = prime * result + ((mLabel == null) ? 0 : mLabel.hashCode());
        result = prime * result + ((mValue == null) ? 0 : mValue.hashCode());
        result = prime * result + mChildItems.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Returns the raw label, which may be null where getLabel would fall back to the value.
        return mLabel;
    }
}
