/*
 * Base for text-backed form values. A single nullable string serves as the display, search, JSON
 * and column value, and filter conditions test it against an operand string. Subclasses supply the
 * element and may override display, column and comparison behavior.
 */
package com.belvofen.fulcrum.model.field.textual;

import android.text.TextUtils;

import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.MultipleValueItem;

import java.util.ArrayList;

abstract public class TextualValue implements FormValue {

	/**
	 * Null means no value, and isEmpty also treats the empty string as no value.
	 */
	protected String mValue = null;

	public TextualValue(String value) {
		mValue = value;
	}

	protected TextualValue() {
	}

	@Override
	public String getDisplayValue() {
		return mValue;
	}

	@Override
	public String getSearchableValue() {
		return mValue;
	}

	@Override
	public int length() {
		return (mValue == null) ? 0 : mValue.length();
	}

	@Override
	public String toJSON() {
		return mValue;
	}

	@Override
	public boolean isEmpty() {
		return TextUtils.isEmpty(mValue);
	}

	// filter conditions

	@Override
	public Object getColumnValue() {
		return mValue;
	}

	@Override
	public boolean isEqualForConditions(String value) {
		// Equality ignores case, while contains and startsWith below are case-sensitive. A null
		// value matches only an empty or null operand.
		return (mValue == null) ? TextUtils.isEmpty(value) : mValue.equalsIgnoreCase(value);
	}

	@Override
	public boolean contains(String value) {
		return (mValue == null) ? TextUtils.isEmpty(value) : mValue.contains(value);
	}

	@Override
	public boolean startsWith(String value) {
		return (mValue == null) ? TextUtils.isEmpty(value) : mValue.startsWith(value);
	}

	@Override
	public boolean isLessThan(String value) {
		if (mValue == null) {
			return false;
		}

		boolean lessThan = false;
		try {
			// Both sides are compared as doubles, so "10" counts as greater than "9" here even
			// though it sorts first as text. If either side is non-numeric, the result is false.
			double numericValue = Double.parseDouble(mValue);
			lessThan = numericValue < Double.parseDouble(value);
		} catch (NumberFormatException e) {
			// non-numeric values never compare as less
		}
		return lessThan;
	}

	@Override
	public boolean isGreaterThan(String value) {
		if (mValue == null) {
			return false;
		}

		boolean greaterThan = false;
		try {
			double numericValue = Double.parseDouble(mValue);
			greaterThan = numericValue > Double.parseDouble(value);
		} catch (NumberFormatException e) {
			// non-numeric values never compare as greater
		}
		return greaterThan;
	}

	@Override
	public ArrayList<MultipleValueItem> getMultipleValues() {
		return null; // this is for multiple values, must be overridden for multiple value field values
	}

	// accessors

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	@Override
	public String toString() {
		return mValue;
	}
}
