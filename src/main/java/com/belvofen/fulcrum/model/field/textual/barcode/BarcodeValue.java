/*
 * Plain text value for a barcode field. All behavior comes from the textual base, and the
 * one-argument constructor leaves the value null.
 */
package com.belvofen.fulcrum.model.field.textual.barcode;

import com.belvofen.fulcrum.model.field.textual.TextualValue;

public class BarcodeValue extends TextualValue {

	private final BarcodeElement mElement;

	public BarcodeValue(BarcodeElement element) {
		super();
		mElement = element;
	}

	public BarcodeValue(BarcodeElement element, String value) {
		super(value);
		mElement = element;
	}

	@Override
	public BarcodeElement getElement() {
		return mElement;
	}
}
