/*
 * Describes a status field: a list of colored options the user picks from, plus read-only, enabled
 * and filter settings read from the field's JSON map. setJSONAttributes builds the option list
 * from the "choices" array and, when a non-empty "filter" array is present, passes its strings to
 * setStatusFilter, which stores them lower-cased. getFilteredChoices then keeps only the options
 * whose value contains one of those phrases, while getOption and statusForValue look options up by
 * exact value. toJSON writes the same keys back, and StatusOption carries each option's color
 * string alongside what ChoiceItem holds.
 */
package com.belvofen.fulcrum.model.field.textual.status;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvofen.fulcrum.model.Jsonable;
import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.choice.ChoiceItem;
import com.belvofen.fulcrum.model.field.textual.TextualElement;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusElement extends TextualElement {

    /* Static Data */

    private static final String JSON_READ_ONLY = "read_only";
    private static final String JSON_ENABLED = "enabled";
    private static final String JSON_CHOICES = "choices";
    private static final String JSON_FILTER = "filter";

    /* Member Data */

    private boolean mReadOnly;
    /**
     * Returned as it is by isEnabled; unlike mReadOnly it has no override.
     */
    private boolean mEnabled;
    private List<StatusOption> mOptions;
    /**
     * Null means no filtering; when set, it holds only lower-cased strings.
     */
    private List<String> mStatusFilter;

    /* Constructor */

    public StatusElement(Element parent, Map elementMap) {
        super(parent, elementMap);
    }

    private StatusElement(Parcel source) {
        super(source);
    }

    /* Jsonable Implementation */

    @Override
    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> json = super.toJSON();

        json.put(JSON_READ_ONLY, mReadOnly);
        json.put(JSON_ENABLED, mEnabled);
        json.put(JSON_CHOICES, JSONUtils.jsonableListToArrayNode(mOptions));
        json.put(JSON_FILTER, mStatusFilter);

        return json;
    }

    /* Public Methods */

    public boolean isReadOnly() {
        // A non-null override from the superclass wins over the read_only flag from the JSON, so a
        // map with read_only false still reads as read-only when the override is true.
        if(getOverrideIsDisabled() == null) {
            return mReadOnly;
        } else {
            return getOverrideIsDisabled();
        }
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    public List<StatusOption> getOptions() {
        return mOptions;
    }

    public StatusOption getOption(String value) {
        // Returns null when the options have not been built yet, when value is null or empty, or
        // when no option's value matches exactly, with case counting.
        if(mOptions != null && !TextUtils.isEmpty(value)) {
            for(StatusOption option : mOptions) {
                if(value.equals(option.getValue())) {
                    return option;
                }
            }
        }

        return null;
    }

    /* Element API */

    @Override
    public void setJSONAttributes(Map jsonMap) {
        super.setJSONAttributes(jsonMap);
        mReadOnly = JSONUtils.getBoolean(jsonMap, JSON_READ_ONLY);
        mEnabled = JSONUtils.getBoolean(jsonMap, JSON_ENABLED);

        // The list is replaced on every call, so options from an earlier map never mix with new
        // ones; entries for which getHashMap returns null are skipped.
        mOptions = new ArrayList<>();
        ArrayList choices = JSONUtils.getArrayList(jsonMap, JSON_CHOICES);
        if(choices != null && !choices.isEmpty()) {
            for(int i = 0; i < choices.size(); ++i) {
                HashMap<String, Object> map = JSONUtils.getHashMap(choices, i);
                if(map != null) {
                    mOptions.add(new StatusOption(map));
                }
            }
        }

        ArrayList filter = JSONUtils.getArrayList(jsonMap, JSON_FILTER);

        // When the filter key is missing or empty, setStatusFilter is not called and any filter
        // set earlier stays in place.
        if(filter != null && !filter.isEmpty()) {
            ArrayList<String> filterStrings = new ArrayList<>();
            for(int i = 0; i < filter.size(); ++i) {
                String filterString = JSONUtils.getString(filter, i);
                if(filterString != null) {
                    filterStrings.add(filterString);
                }
            }
            setStatusFilter(filterStrings);
        }
    }


    /**
     * Sets a {@link java.util.List} of {@link java.lang.String}s to be used for choice filtering. Choices
     * will be filtered so that only choices with values which contain <i>any</i> of the strings in
     * this {@link java.util.List} will be returned by {@link #getFilteredChoices()}.
     * @param statusFilter the list of Strings used for filtering. All Strings will be converted to lower-case.
     */
    public void setStatusFilter(List statusFilter) {
        // Null or an empty list turns filtering off; entries that are not Strings are dropped, so
        // a list holding only such entries leaves an empty, non-null filter, which
        // getFilteredChoices also treats as no filter.
        if (statusFilter == null || statusFilter.isEmpty()) {
            mStatusFilter = null;
            return;
        }

        mStatusFilter = new ArrayList<>();
        for (Object o : statusFilter) {
            if (o instanceof String) {
                mStatusFilter.add(((String) o).toLowerCase());
            }
        }
    }

    /**
     * Returns the filtered choices, according to {@link #setStatusFilter(java.util.List)}. If no filters are
     * set, will return the unfiltered choice list.
     *
     * @return a {@link java.util.List} of {@link StatusOption}s according to the currently set filters.
     */
    public List<StatusOption> getFilteredChoices() {
        List<StatusOption> unfilteredLabels = this.mOptions;
        List<String> filterPhrases = this.mStatusFilter;

        if (filterPhrases == null || filterPhrases.isEmpty()) {
            return unfilteredLabels;
        }

        List<StatusOption> filteredLabels = new ArrayList<>();
        // Matching is a case-insensitive substring test, and the break adds each option at most
        // once even when several phrases match; for example, phrases "open" and "pen" keep an
        // option valued "Reopened" once, while a phrase "done" alone would drop it.
        for (StatusOption label : unfilteredLabels) {
            for (String filterPhrase : this.mStatusFilter) {
                if (label.getValue().toLowerCase().contains(filterPhrase.toLowerCase())) {
                    filteredLabels.add(label);
                    break;
                }
            }
        }

        return filteredLabels;
    }

    /**
     * Walks getOptions() directly, without the null-list and empty-value checks that getOption
     * makes.
     */
    public StatusOption statusForValue(String value) {
        List<StatusOption> values = getOptions();
        for (StatusOption statusValue : values) {
            if (statusValue.getValue().equals(value)) {
                return statusValue;
            }
        }

        return null;
    }

    @Override
    public String getType() {
        return "StatusElement";
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<StatusElement> CREATOR = new Parcelable.Creator<StatusElement>() {
        public StatusElement createFromParcel(Parcel source) {
            return new StatusElement(source);
        }

        public StatusElement[] newArray(int size) {
            return new StatusElement[size];
        }
    };

    /**
     * This represents an option in the list of choices which a user can pick from
     */
    public static class StatusOption extends ChoiceItem implements Jsonable {

        /* Static Data */

        private static final String JSON_COLOR = "color";

        /* Member Data */

        private final String mColor;

        /* Constructor */

        public StatusOption(Map jsonMap) {
            super(jsonMap);

            mColor = JSONUtils.getString(jsonMap, JSON_COLOR);

        }

        /* Jsonable Implementation */

        @Override
        public HashMap<String, Object> toJSON() {
            HashMap<String, Object> json = super.toJSON();
            json.put(JSON_COLOR, mColor);
            return json;
        }

        /* Public Methods */

        public int getColor() {
            // Color.parseColor throws IllegalArgumentException when the stored string is not a
            // color it recognises; getColorString returns the raw text instead.
            return Color.parseColor(mColor);
        }

        public String getColorString() {
            return mColor;
        }

    }
}
