/*
 * Calculated field result that shows an error message in place of the value whenever one is set.
 */
package com.belvofen.fulcrum.model.field.textual.calculated;

import android.text.TextUtils;

import com.belvofen.fulcrum.model.field.textual.TextualValue;

public class CalculatedValue extends TextualValue {

	private final CalculatedElement mElement;
	private String mError;

	public CalculatedValue(CalculatedElement element, String value, String error) {
		super(value);
		mElement = element;
		mError = error;
	}

	@Override
	public CalculatedElement getElement() {
		return mElement;
	}

	@Override
	public String getDisplayValue() {
		// With no error set, the raw value is formatted through the element's display options.
		return !TextUtils.isEmpty(mError) ? mError : getElement().getDisplay().format(mValue);
	}

	public void setError(String error) {
		mError = error;
	}

	public boolean hasError() {
		return !TextUtils.isEmpty(mError);
	}
}
