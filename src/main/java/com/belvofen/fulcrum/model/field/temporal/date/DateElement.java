/*
 * Date field definition, built from JSON or restored from a Parcel. Apart from reporting its type
 * as DateField, it inherits everything from the temporal element base.
 */
package com.belvofen.fulcrum.model.field.temporal.date;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.temporal.TemporalElement;

import java.util.Map;

public class DateElement extends TemporalElement {

	// reads element from JSON
	public DateElement(Element element, Map json) {
		super(element, json);
	}

	@Override
	public String getType() {
		return "DateField";
	}

	private DateElement(Parcel in) {
		super(in);
	}

	/**
	 * Lets Android rebuild the element from a Parcel through the private constructor.
	 */
	public static final Parcelable.Creator<DateElement> CREATOR = new Parcelable.Creator<DateElement>() {
		public DateElement createFromParcel(Parcel in) {
			return new DateElement(in);
		}

		public DateElement[] newArray(int size) {
			return new DateElement[size];
		}
	};
}
