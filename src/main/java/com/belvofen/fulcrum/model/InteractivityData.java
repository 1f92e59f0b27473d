/*
 * Holds a snippet and a content string, both null until their setters run, and carries them across
 * a Parcel through CREATOR.
 */
package com.belvofen.fulcrum.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InteractivityData implements Parcelable {
    public static final Parcelable.Creator<InteractivityData> CREATOR
            = new Parcelable.Creator<InteractivityData>() {
        public InteractivityData createFromParcel(Parcel in) {
            return new InteractivityData(in);
        }

        public InteractivityData[] newArray(int size) {
            return new InteractivityData[size];
        }
    };
    private String mSnippet;
    private String mContent;

    public InteractivityData() {
    }

    private InteractivityData(Parcel in) {
        mSnippet = in.readString();
        mContent = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSnippet);
        dest.writeString(mContent);
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String mSnippet) {
        this.mSnippet = mSnippet;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String aContent) {
        this.mContent = aContent;
    }


}
