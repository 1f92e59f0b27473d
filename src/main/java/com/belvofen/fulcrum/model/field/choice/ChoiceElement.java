/*
 * Defines a choice field and works out which ChoiceItems it offers. setJSONAttributes stores the
 * raw inline "choices" array, the choice_list_id and the multiple and allow_other flags.
 * getChoices returns the override items when setOverrideChoices has supplied any. Otherwise it
 * returns the base items, narrowed by any terms from setChoicesFilter. The base items come from a
 * shared ChoiceList, found by remote ID for the active account, when one exists; otherwise they
 * come from the inline array, parsed once and cached. getChoice looks a value up in a map built
 * lazily from getChoices, and both setters reset that map so it follows the current overrides and
 * filter.
 */
package com.belvofen.fulcrum.model.field.choice;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChoiceElement
        extends Element {
    public ChoiceElement(Element parent, Map attributes) {
        super(parent, attributes);
    }

    public static final Parcelable.Creator<ChoiceElement> CREATOR = new Parcelable.Creator<ChoiceElement>() {
        public ChoiceElement createFromParcel(Parcel in) {
            return new ChoiceElement(in);
        }

        public ChoiceElement[] newArray(int size) {
            return new ChoiceElement[size];
        }
    };
    private static final String JSON_ALLOW_OTHER = "allow_other";
    private static final String JSON_CHOICES = "choices";
    private static final String JSON_CHOICE_LIST_ID = "choice_list_id";
    private static final String JSON_MULTIPLE = "multiple";
    private boolean mAllowOther;
    private ChoiceList mChoiceList;
    private String mChoiceListRemoteID;
    private ArrayList<ChoiceItem> mChoices;
    /**
     * Index from value to item over getChoices; null means it is rebuilt on the next getChoice
     * call.
     */
    private HashMap<String, ChoiceItem> mChoicesByValue;
    /**
     * Lowercased filter terms; null means no filtering.
     */
    private ArrayList<String> mChoicesFilter;
    private ArrayList<Object> mChoicesJSON;
    private boolean mMultipleSelection;
    /**
     * When non-null these items replace the base and filtered items entirely.
     */
    private ArrayList<ChoiceItem> mOverrideChoices;

    private ChoiceElement(Parcel in) {
        super(in);
    }

    /**
     * A linked ChoiceList wins over the inline array even when both are set. The inline items are
     * parsed only on first use and kept in mChoices until setJSONAttributes clears it, and entries
     * that are not non-empty maps are dropped.
     */
    private ArrayList<ChoiceItem> getChoiceItems() {
        if (getChoiceList() != null) {
            ArrayList choices = getChoiceList().getChoices();
            if (choices == null) {
                choices = new ArrayList();
            }
            return choices;
        }
        if (this.mChoices != null) {
            return this.mChoices;
        }
        this.mChoices = new ArrayList();
        if ((this.mChoicesJSON != null) && (!this.mChoicesJSON.isEmpty())) {
            Iterator iterator = this.mChoicesJSON.iterator();
            while (iterator.hasNext()) {
                HashMap choiceJSON = JSONUtils.getHashMap(iterator.next());
                if ((choiceJSON != null) && (!choiceJSON.isEmpty())) {
                    this.mChoices.add(new ChoiceItem(choiceJSON));
                }
            }
        }
        return this.mChoices;
    }

    /**
     * Resolves the list once and keeps it. If the ID is set but no row matches, the result stays
     * null and the lookup is repeated on every call. The lookup is scoped to the active account.
     */
    private ChoiceList getChoiceList() {
        if (this.mChoiceList != null) {
            return this.mChoiceList;
        }
        if (!TextUtils.isEmpty(this.mChoiceListRemoteID)) {
            this.mChoiceList = ChoiceList.getChoiceList(Account.getActiveAccount(), this.mChoiceListRemoteID);
        }
        return this.mChoiceList;
    }

    /**
     * A later item with the same value overwrites an earlier one in the map, so getChoice returns
     * the last item carrying that value.
     */
    private HashMap<String, ChoiceItem> getChoicesByValue() {
        if (this.mChoicesByValue != null) {
            return this.mChoicesByValue;
        }
        this.mChoicesByValue = new HashMap();
        Iterator iterator = getChoices().iterator();
        while (iterator.hasNext()) {
            ChoiceItem choice = (ChoiceItem) iterator.next();
            this.mChoicesByValue.put(choice.getValue(), choice);
        }
        return this.mChoicesByValue;
    }

    public ArrayList<ChoiceItem> getChoices() {
        if (this.mOverrideChoices == null) {
            return getFilteredChoices();
        }
        return this.mOverrideChoices;
    }

    public ChoiceItem getChoice(String value) {
        return getChoicesByValue().get(value);
    }

    public boolean isMultipleChoice() {
        return this.mMultipleSelection;
    }

    public boolean isOtherFieldAllowed() {
        return this.mAllowOther;
    }

    /**
     * Clearing the value index first makes getChoice follow the new filter. Non-string entries are
     * ignored, and a null or empty list turns filtering off.
     */
    public void setChoicesFilter(List filter) {
        this.mChoicesByValue = null;
        if ((filter == null) || (filter.isEmpty())) {
            this.mChoicesFilter = null;
            return;
        }
        this.mChoicesFilter = new ArrayList();
        Iterator iterator = filter.iterator();
        while (iterator.hasNext()) {
            Object entry = iterator.next();
            if ((entry instanceof String)) {
                this.mChoicesFilter.add(((String) entry).toLowerCase());
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void setOverrideChoices(List choices) {
        this.mChoicesByValue = null;
        if ((choices == null) || (choices.isEmpty())) {
            this.mOverrideChoices = null;
            return;
        }
        ArrayList overrideChoices = new ArrayList();
        Iterator iterator = choices.iterator();
        while (iterator.hasNext()) {
            Object entry = iterator.next();
            if ((entry instanceof Map)) {
                overrideChoices.add(new ChoiceItem((Map) entry));
            }
        }
        this.mOverrideChoices = overrideChoices;
    }

    @Override
    public String getType() {
        return "ChoiceField";
    }

    @Override
    public HashMap<String, Object> toJSON() {
        // Writes back the raw inline array and the list ID, not the overrides or filter, so the
        // output mirrors what setJSONAttributes read.
        HashMap json = super.toJSON();
        json.put("choices", this.mChoicesJSON);
        json.put("multiple", Boolean.valueOf(isMultipleChoice()));
        json.put("allow_other", Boolean.valueOf(isOtherFieldAllowed()));
        json.put("choice_list_id", this.mChoiceListRemoteID);
        return json;
    }

    @Override
    public void setJSONAttributes(@SuppressWarnings("rawtypes") Map attributes) {
        super.setJSONAttributes(attributes);
        this.mChoiceListRemoteID = JSONUtils.getString(attributes, "choice_list_id");
        this.mChoicesJSON = JSONUtils.getArrayList(attributes, "choices");
        // Dropping the parsed items forces the new inline array to be parsed on the next access.
        this.mChoices = null;
        this.mMultipleSelection = JSONUtils.getBoolean(attributes, "multiple", false);
        this.mAllowOther = JSONUtils.getBoolean(attributes, "allow_other", false);
    }

    /**
     * Tests each choice value against each term as a case-insensitive substring. For example,
     * filter ["Red"] keeps value "Dark Red" but not "Blue".
     */
    private ArrayList<ChoiceItem> getFilteredChoices() {
        ArrayList choices = getChoiceItems();
        if (this.mChoicesFilter == null) {
            return choices;
        }
        ArrayList filteredChoices = new ArrayList();
        Iterator choiceIterator = choices.iterator();
        while (choiceIterator.hasNext()) {
            ChoiceItem choice = (ChoiceItem) choiceIterator.next();
            Iterator termIterator = this.mChoicesFilter.iterator();
            while (termIterator.hasNext()) {
                String term = (String) termIterator.next();
                if (choice.getValue().toLowerCase().contains(term.toLowerCase())) {
                    filteredChoices.add(choice);
                }
            }
        }
        return filteredChoices;
    }

    @Override
    public boolean isFilterable() {
        return true;
    }


}
