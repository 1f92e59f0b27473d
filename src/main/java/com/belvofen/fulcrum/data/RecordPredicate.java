/*
 * Holds a SQL selection and its ordered bind arguments as an immutable pair and carries them
 * between Android components as a Parcelable. writeToParcel writes the selection string and then
 * the argument array, and the private Parcel constructor, which CREATOR calls, reads them back in
 * that same order.
 */
package com.belvofen.fulcrum.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra conditions on the records a list or map shows (e.g. which records a record link may
 * pick): a WHERE clause over FMRecords with '?' placeholders and the values bound to them, in
 * order.
 */
public class RecordPredicate implements Parcelable {

    private final String mSelection;
    private final String[] mArguments;

    public RecordPredicate(String selection, String... arguments) {
        mSelection = selection;
        // A null varargs array, as from new RecordPredicate(sel, (String[]) null), becomes an
        // empty array, so getArguments is not null for predicates built here.
        mArguments = arguments != null ? arguments : new String[0];
    }

    private RecordPredicate(Parcel in) {
        mSelection = in.readString();
        mArguments = in.createStringArray();
    }

    public String getSelection() {
        return mSelection;
    }

    public String[] getArguments() {
        return mArguments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSelection);
        dest.writeStringArray(mArguments);
    }

    public static final Parcelable.Creator<RecordPredicate> CREATOR = new Parcelable.Creator<RecordPredicate>() {
        @Override
        public RecordPredicate createFromParcel(Parcel in) {
            return new RecordPredicate(in);
        }

        @Override
        public RecordPredicate[] newArray(int size) {
            return new RecordPredicate[size];
        }
    };
}
