/*
 * Barcode field definition, read from JSON or restored from a Parcel. It adds no attributes and
 * only reports its type as BarcodeField.
 */
package com.belvofen.fulcrum.model.field.textual.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.textual.TextualElement;

import java.util.Map;

public class BarcodeElement extends TextualElement {

	// reads element from JSON
	public BarcodeElement(Element element, Map json) {
		super(element, json);
	}

	@Override
	public String getType() {
		return "BarcodeField";
	}

	private BarcodeElement(Parcel in) {
		super(in);
	}

	/**
	 * Android uses this creator to rebuild the element from a Parcel through the private
	 * constructor.
	 */
	public static final Parcelable.Creator<BarcodeElement> CREATOR = new Parcelable.Creator<BarcodeElement>() {
		public BarcodeElement createFromParcel(Parcel in) {
			return new BarcodeElement(in);
		}

		public BarcodeElement[] newArray(int size) {
			return new BarcodeElement[size];
		}
	};
}
