/*
 * Holds a record-list filter as two copies of each selection list. UI code edits the staged copies
 * through the add, remove and reset methods, while the getters and has-checks read the committed
 * copies. commitChanges copies staged into committed and recounts; resetTemp copies committed back
 * into staged, dropping edits that were not committed. The enabled, draft and unsynced flags are
 * set directly, with no staging. Instances come from a key/value map through fromMapValues or are
 * rebuilt from a Parcel, whose read order must match writeToParcel field for field.
 */
package com.belvofen.fulcrum.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.Project;
import com.belvofen.fulcrum.model.field.textual.status.StatusElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecordFilterOptions implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel, handing each one to the Parcel
     * constructor.
     */
    public static final Creator<RecordFilterOptions> CREATOR = new Creator<RecordFilterOptions>() {
        @Override
        public RecordFilterOptions createFromParcel(Parcel source) {
            return new RecordFilterOptions(source);
        }

        @Override
        public RecordFilterOptions[] newArray(int size) {
            return new RecordFilterOptions[size];
        }
    };
    private Boolean mIsEnabled = true;
    private boolean mDraftRecords = false;
    private boolean mUnsyncedRecords = false;

    /**
     * Cached total of active filter parts. commitChanges and getCount overwrite it with
     * filterOptionCount, so a stored value lasts only until one of those runs.
     */
    private int mCount = 0;
    /*
     * committed selections
     */
    private final List<Long> mProjects = new ArrayList<>();
    private final List<String> mStatuses = new ArrayList<>();
    private final ArrayList<String> mCreatedByMembers = new ArrayList<>();
    private final ArrayList<String> mUpdatedByMembers = new ArrayList<>();
    /*
     * ui cached lists, use these for all UI interaction
     * and commit changes
     */
    private final List<Long> mTempProjects = new ArrayList<>();
    private final List<String> mTempStatuses = new ArrayList<>();
    private final List<String> mTempCreatedByMembers = new ArrayList<>();
    private final List<String> mTempUpdatedByMembers = new ArrayList<>();

    public RecordFilterOptions() {
    }

    public RecordFilterOptions(Parcel in) {
        this();

        // Booleans travel as ints, with 1 meaning true and any other value reading as false. A
        // Parcel carries no field names, so these reads must follow the exact order used in
        // writeToParcel.
        this.mIsEnabled = in.readInt() == 1;
        this.mDraftRecords = in.readInt() == 1;
        this.mUnsyncedRecords = in.readInt() == 1;
        this.mCount = in.readInt();

        final long[] projectIds = in.createLongArray();

        // If no array was stored, the null check leaves the project list empty.
        if (projectIds != null) {
            for (long id : projectIds) {
                this.mProjects.add(id);
            }
        }

        final long[] tempProjects = in.createLongArray();

        if (tempProjects != null) {
            for (long id : tempProjects) {
                this.mTempProjects.add(id);
            }
        }

        // Each list is read straight after its committed or staged partner, mirroring the write
        // order.
        in.readStringList(this.mStatuses);
        in.readStringList(this.mTempStatuses);

        in.readStringList(this.mCreatedByMembers);
        in.readStringList(this.mTempCreatedByMembers);

        in.readStringList(mUpdatedByMembers);
        in.readStringList(mTempUpdatedByMembers);
    }

    /**
     * Missing keys fall back to 0 or false. Every selection goes into a staged list and is then
     * committed in one step, so both copies end up equal. The "count" value read here is replaced
     * during that commit: two projects, one status and draftFilter true give 4, whatever the map
     * held.
     */
    public static RecordFilterOptions fromMapValues(Map<String, Object> options) {
        RecordFilterOptions recordFilterOptions = new RecordFilterOptions();

        recordFilterOptions.setCount(MapUtils.Companion.getValueOrDefault(options, "count", 0).intValue());
        recordFilterOptions.setEnabled(MapUtils.Companion.getValueOrDefault(options, "enabled", false));
        recordFilterOptions.setIsDraftFilter(MapUtils.Companion.getValueOrDefault(options, "draftFilter", false));
        recordFilterOptions.setIsUnsyncedFilter(MapUtils.Companion.getValueOrDefault(options, "unsyncedFilter", false));

        ArrayList<Object> selectedProjects = JSONUtils.getArrayList(options, "selectedProjects");

        if (selectedProjects != null && !selectedProjects.isEmpty()) {
            for (Object o : selectedProjects) {
                // The value is turned into text and then parsed, so both 42 and "42" give 42L;
                // text that is not a whole number throws NumberFormatException.
                recordFilterOptions.addProject(Long.parseLong((String.valueOf(o))));
            }
        }

        ArrayList<Object> selectedStatusOptions = JSONUtils.getArrayList(options, "selectedStatusOptions");

        if (selectedStatusOptions != null && !selectedStatusOptions.isEmpty()) {
            for (Object o : selectedStatusOptions) {
                recordFilterOptions.addStatusOption(o.toString());
            }
        }

        ArrayList<Object> selectedCreatedByMemberships = JSONUtils.getArrayList(options, "selectedCreatedByMemberships");

        if (selectedCreatedByMemberships != null && !selectedCreatedByMemberships.isEmpty()) {
            for (Object o : selectedCreatedByMemberships) {
                recordFilterOptions.addCreatedByMember(o.toString());
            }
        }

        ArrayList<Object> selectedUpdatedBy = JSONUtils.getArrayList(options, "selectedUpdatedByMembers");

        if (selectedUpdatedBy != null && !selectedUpdatedBy.isEmpty()) {
            for (Object o : selectedUpdatedBy) {
                recordFilterOptions.addUpdatedByMember(o.toString());
            }
        }

        // Every add above touches only the staged lists, so without this commit the getters would
        // return empty lists.
        recordFilterOptions.commitChanges();

        return recordFilterOptions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the Parcel constructor reads back. A new field must
        // be added at the same position in both places.
        dest.writeInt(this.mIsEnabled ? 1 : 0);
        dest.writeInt(this.mDraftRecords ? 1 : 0);
        dest.writeInt(this.mUnsyncedRecords ? 1 : 0);
        dest.writeInt(this.mCount);

        // Parcel writes primitive long arrays, so the boxed lists are copied into arrays; the
        // committed and staged ids are written as two separate arrays.
        final long[] projectIds = new long[this.mProjects.size()];
        final int len = projectIds.length;

        for (int i = 0; i < len; i++) {
            final long val = this.mProjects.get(i);
            projectIds[i] = val;
        }

        dest.writeLongArray(projectIds);

        final long[] tempProjectIds = new long[this.mTempProjects.size()];
        final int tempLen = tempProjectIds.length;

        for (int i = 0; i < tempLen; i++) {
            final long val = this.mTempProjects.get(i);
            tempProjectIds[i] = val;
        }

        dest.writeLongArray(tempProjectIds);

        dest.writeStringList(this.mStatuses);
        dest.writeStringList(this.mTempStatuses);

        dest.writeStringList(this.mCreatedByMembers);
        dest.writeStringList(this.mTempCreatedByMembers);

        dest.writeStringList(this.mUpdatedByMembers);
        dest.writeStringList(this.mTempUpdatedByMembers);
    }

    public int getCount() {
        // The count is recomputed from the committed lists and the current flags, so it reflects
        // flag changes made after the last commit.
        setCount(filterOptionCount());

        return this.mCount;
    }

    public List<Long> getSelectedProjects() {
        // Returns the live committed list, not a copy. Changes made through it skip staging and
        // are not counted until the next getCount or commitChanges.
        return mProjects;
    }

    public ArrayList<String> getSelectedCreatedByMemberships() {
        return mCreatedByMembers;
    }

    public ArrayList<String> getSelectedUpdatedByMembers() {
        return mUpdatedByMembers;
    }

    public List<String> getSelectedStatusOptions() {
        return mStatuses;
    }

    public void addProject(Project p) {
        // Staged only, and it takes effect after commitChanges. There is no duplicate check, so
        // adding the same project twice stores its id twice.
        mTempProjects.add(p.getRowID());
    }

    public void addProject(long p) {
        mTempProjects.add(p);
    }

    public void removeProject(Project p) {
        // Long.valueOf makes this call remove(Object) rather than remove(int index), so it removes
        // the id value and not the entry at that position; only the first match is removed.
        mTempProjects.remove(Long.valueOf(p.getRowID()));
    }

    public void addCreatedByMember(String s) {
        mTempCreatedByMembers.add(s);
    }

    public void addUpdatedByMember(String s) {
        mTempUpdatedByMembers.add(s);
    }

    public void resetCreatedByMembers() {
        mTempCreatedByMembers.clear();
    }

    public void resetUpdatedByMembers() {
        mTempUpdatedByMembers.clear();
    }

    public void addStatusOption(StatusElement.StatusOption status) {
        // The option's value string is what gets stored, so these entries match those added
        // through the String overload.
        mTempStatuses.add(status.getValue());
    }

    public void addStatusOption(String status) {
        mTempStatuses.add(status);
    }

    public void removeStatusOption(StatusElement.StatusOption status) {
        // Removes only the first staged string equal to the option's value.
        mTempStatuses.remove(status.getValue());
    }

    public void commitChanges() {
        // Each committed list is cleared and refilled from its staged partner, and then the count
        // is recomputed.
        mProjects.clear();
        mProjects.addAll(mTempProjects);

        mStatuses.clear();
        mStatuses.addAll(mTempStatuses);

        mCreatedByMembers.clear();
        mCreatedByMembers.addAll(mTempCreatedByMembers);

        mUpdatedByMembers.clear();
        mUpdatedByMembers.addAll(mTempUpdatedByMembers);

        setCount(filterOptionCount());
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public void setEnabled(Boolean enabled) {
        this.mIsEnabled = enabled;
    }

    public boolean isDraftFilter() {
        return this.mDraftRecords;
    }

    public void setIsDraftFilter(Boolean isDraftFilter) {
        // Takes effect immediately, unlike the list selections; neither commitChanges nor
        // resetTemp touches the flags.
        this.mDraftRecords = isDraftFilter;
    }

    public boolean isUnsyncedFilter() {
        return this.mUnsyncedRecords;
    }

    public void setIsUnsyncedFilter(Boolean isUnsyncedFilter) {
        this.mUnsyncedRecords = isUnsyncedFilter;
    }

    public boolean hasCreatedByMembers() {
        // Checks the committed members, while createdByMemberCount counts the staged ones, so the
        // two can disagree between an edit and its commit.
        return !this.mCreatedByMembers.isEmpty();
    }

    public boolean hasUpdatedByMembers() {
        return !this.mUpdatedByMembers.isEmpty();
    }

    public int createdByMemberCount() {
        return mTempCreatedByMembers.size();
    }

    public int updatedByMemberCount() {
        return mTempUpdatedByMembers.size();
    }

    public void resetTemp() {
        // Call this before an edit session so the staged lists start from the applied filter; it
        // throws away any staged edits.
        mTempProjects.clear();
        mTempProjects.addAll(mProjects);
        mTempStatuses.clear();
        mTempStatuses.addAll(mStatuses);
        mTempCreatedByMembers.clear();
        mTempCreatedByMembers.addAll(mCreatedByMembers);
        mTempUpdatedByMembers.clear();
        mTempUpdatedByMembers.addAll(mUpdatedByMembers);
    }

    private void setCount(int count) {
        this.mCount = count;
    }

    private int filterOptionCount() {
        // Each selected item counts as one and each set draft or unsynced flag as one; the enabled
        // flag is not counted. Example: 1 updated-by, 2 created-by, 0 statuses, 3 projects and
        // unsynced on give 1+2+0+3+0+1 = 7.
        return mUpdatedByMembers.size() + mCreatedByMembers.size() + mStatuses.size() + mProjects.size() + (mDraftRecords ? 1 : 0) + (mUnsyncedRecords ? 1 : 0);
    }
}
