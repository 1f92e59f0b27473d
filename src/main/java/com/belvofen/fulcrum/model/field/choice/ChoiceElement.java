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

/**
 * Form field whose options come either from a shared choice list (choice_list_id) or from an
 * inline "choices" array. Override choices and a text filter can replace or narrow them.
 */
public class ChoiceElement
        extends Element {
    public ChoiceElement(Element paramElement, Map paramMap) {
        super(paramElement, paramMap);
    }

    public static final Parcelable.Creator<ChoiceElement> CREATOR = new Parcelable.Creator<ChoiceElement>() {
        public ChoiceElement createFromParcel(Parcel paramAnonymousParcel) {
            return new ChoiceElement(paramAnonymousParcel);
        }

        public ChoiceElement[] newArray(int paramAnonymousInt) {
            return new ChoiceElement[paramAnonymousInt];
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
    private HashMap<String, ChoiceItem> mChoicesByValue;
    private ArrayList<String> mChoicesFilter;
    private ArrayList<Object> mChoicesJSON;
    private boolean mMultipleSelection;
    private ArrayList<ChoiceItem> mOverrideChoices;

    private ChoiceElement(Parcel paramParcel) {
        super(paramParcel);
    }

    /**
     * A linked choice list takes priority. Otherwise the inline JSON is parsed once and cached in
     * mChoices. Entries that getHashMap turns into null or an empty map are skipped. A list with
     * no choices yields an empty list.
     */
    private ArrayList<ChoiceItem> getChoiceItems() {
        if (getChoiceList() != null) {
            ArrayList localArrayList1 = getChoiceList().getChoices();
            if (localArrayList1 == null) {
                localArrayList1 = new ArrayList();
            }
            return localArrayList1;
        }
        if (this.mChoices != null) {
            return this.mChoices;
        }
        this.mChoices = new ArrayList();
        if ((this.mChoicesJSON != null) && (!this.mChoicesJSON.isEmpty())) {
            Iterator localIterator1 = this.mChoicesJSON.iterator();
            while (localIterator1.hasNext()) {
                HashMap localHashMap = JSONUtils.getHashMap(localIterator1.next());
                if ((localHashMap != null) && (!localHashMap.isEmpty())) {
                    this.mChoices.add(new ChoiceItem(localHashMap));
                }
            }
        }
        return this.mChoices;
    }

    /**
     * Resolved lazily by remote ID under the active account. If the lookup finds nothing,
     * mChoiceList stays null and the next call tries again.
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
     * Built from getChoices(), so it follows the current override or filter. Both setters null it
     * so it is rebuilt. When two items share a value, the later one wins.
     */
    private HashMap<String, ChoiceItem> getChoicesByValue() {
        if (this.mChoicesByValue != null) {
            return this.mChoicesByValue;
        }
        this.mChoicesByValue = new HashMap();
        Iterator localIterator = getChoices().iterator();
        while (localIterator.hasNext()) {
            ChoiceItem localChoiceItem = (ChoiceItem) localIterator.next();
            this.mChoicesByValue.put(localChoiceItem.getValue(), localChoiceItem);
        }
        return this.mChoicesByValue;
    }

    /**
     * Override choices, when set, take the place of both the list source and the filter.
     */
    public ArrayList<ChoiceItem> getChoices() {
        if (this.mOverrideChoices == null) {
            return getFilteredChoices();
        }
        return this.mOverrideChoices;
    }

    public ChoiceItem getChoice(String paramString) {
        return getChoicesByValue().get(paramString);
    }

    public boolean isMultipleChoice() {
        return this.mMultipleSelection;
    }

    public boolean isOtherFieldAllowed() {
        return this.mAllowOther;
    }

    /**
     * Filter terms are stored lowercased and non-string entries are dropped. A null or empty list
     * removes the filter. Example: ["Red"] keeps items whose value contains "red", such as
     * "Dark_Red".
     */
    public void setChoicesFilter(List paramList) {
        this.mChoicesByValue = null;
        if ((paramList == null) || (paramList.isEmpty())) {
            this.mChoicesFilter = null;
            return;
        }
        this.mChoicesFilter = new ArrayList();
        Iterator localIterator = paramList.iterator();
        while (localIterator.hasNext()) {
            Object localObject = localIterator.next();
            if ((localObject instanceof String)) {
                this.mChoicesFilter.add(((String) localObject).toLowerCase());
            }
        }
    }

    /**
     * Only Map entries become items. A null or empty list goes back to the normal choice source.
     */
    @SuppressWarnings("unchecked")
    public void setOverrideChoices(List paramList) {
        this.mChoicesByValue = null;
        if ((paramList == null) || (paramList.isEmpty())) {
            this.mOverrideChoices = null;
            return;
        }
        ArrayList localArrayList = new ArrayList();
        Iterator localIterator = paramList.iterator();
        while (localIterator.hasNext()) {
            Object localObject = localIterator.next();
            if ((localObject instanceof Map)) {
                localArrayList.add(new ChoiceItem((Map) localObject));
            }
        }
        this.mOverrideChoices = localArrayList;
    }

    @Override
    public String getType() {
        return "ChoiceField";
    }

    @Override
    public HashMap<String, Object> toJSON() {
        // Writes back the raw inline JSON, not the parsed, overridden or filtered items.
        HashMap localHashMap = super.toJSON();
        localHashMap.put("choices", this.mChoicesJSON);
        localHashMap.put("multiple", Boolean.valueOf(isMultipleChoice()));
        localHashMap.put("allow_other", Boolean.valueOf(isOtherFieldAllowed()));
        localHashMap.put("choice_list_id", this.mChoiceListRemoteID);
        return localHashMap;
    }

    @Override
    public void setJSONAttributes(@SuppressWarnings("rawtypes") Map paramMap) {
        super.setJSONAttributes(paramMap);
        this.mChoiceListRemoteID = JSONUtils.getString(paramMap, "choice_list_id");
        this.mChoicesJSON = JSONUtils.getArrayList(paramMap, "choices");
        // Drops the parsed items so the next read reparses the new "choices" array.
        this.mChoices = null;
        this.mMultipleSelection = JSONUtils.getBoolean(paramMap, "multiple", false);
        this.mAllowOther = JSONUtils.getBoolean(paramMap, "allow_other", false);
    }

    /**
     * Keeps items whose value contains a filter term, ignoring case, in source order. A value
     * matching several terms is added once per term.
     */
    private ArrayList<ChoiceItem> getFilteredChoices() {
        ArrayList localArrayList1 = getChoiceItems();
        if (this.mChoicesFilter == null) {
            return localArrayList1;
        }
        ArrayList localArrayList2 = new ArrayList();
        Iterator localIterator1 = localArrayList1.iterator();
        while (localIterator1.hasNext()) {
            ChoiceItem localChoiceItem = (ChoiceItem) localIterator1.next();
            Iterator localIterator2 = this.mChoicesFilter.iterator();
            while (localIterator2.hasNext()) {
                String str = (String) localIterator2.next();
                if (localChoiceItem.getValue().toLowerCase().contains(str.toLowerCase())) {
                    localArrayList2.add(localChoiceItem);
                }
            }
        }
        return localArrayList2;
    }

    @Override
    public boolean isFilterable() {
        return true;
    }


}
