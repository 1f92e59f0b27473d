/*
 * Time field definition, built from JSON or restored from a Parcel. Apart from reporting its type
 * as TimeField, it inherits everything from the temporal element base.
 */
package com.belvofen.fulcrum.model.field.temporal.time;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.temporal.TemporalElement;

import java.util.Map;

public class TimeElement extends TemporalElement {

	// reads element from JSON
	public TimeElement(Element element, Map json) {
		super(element, json);
	}

	@Override
	public String getType() {
		return "TimeField";
	}

	private TimeElement(Parcel in) {
		super(in);
	}

	/**
	 * Lets Android rebuild the element from a Parcel through the private constructor.
	 */
	public static final Parcelable.Creator<TimeElement> CREATOR = new Parcelable.Creator<TimeElement>() {
		public TimeElement createFromParcel(Parcel in) {
			return new TimeElement(in);
		}

		public TimeElement[] newArray(int size) {
			return new TimeElement[size];
		}
	};
}
