/*
 * Holds a date or time as text in a subclass-chosen value format, parsing it back to a Date for
 * display and comparisons. The constructors normalize input, so the stored text either parses in
 * the value format or is null.
 */
package com.belvofen.fulcrum.model.field.temporal;

import android.text.TextUtils;

import com.belvofen.fulcrum.model.field.textual.TextualValue;
import com.belvofen.fulcrum.util.FulcrumLogger;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

abstract public class TemporalValue extends TextualValue {

	private static final String NOW = "now";

	public TemporalValue(Date date) {
		super();
		// Formatting the Date through the value format keeps the stored text parseable by getTime.
		mValue = getValueFormat().format(date);
	}

	public TemporalValue(String value) {
		super();

		// "now" is replaced by the current time
		if (value.equalsIgnoreCase(NOW)) {
			mValue = getValueFormat().format(new Date());
			return;
		}

		// keep only values that parse in the value format
		boolean isValid = true;
		try {
			getValueFormat().parse(value);
		} catch (ParseException e) {
			isValid = false;
		}
		// A failed parse stores null, so isEmpty reports true and the display value is null.
		mValue = isValid ? value : null;
	}

	abstract public DateFormat getValueFormat();

	abstract public DateFormat getDisplayFormat();

	@Override
	public String getDisplayValue() {

		if (!isEmpty()) {
			try {
				// Parses the stored text and reformats it in the display format. setValue in the
				// base class can store text that fails to parse, which is why the raw text is the
				// fallback.
				return getDisplayFormat().format(getTime());
			} catch (ParseException e) {
				FulcrumLogger.log(e);
				return mValue;
			}
		}

		return null;
	}

	@Override
	public boolean isLessThan(String value) {
		if (mValue == null) {
			return TextUtils.isEmpty(value);
		}

		boolean lessThan = false;
		try {
			Date date = getTime();
			Date valueDate = getValueFormat().parse(value);
			// Compares millisecond timestamps. An empty stored value gives a null date, so the
			// result is false.
			lessThan = (date != null && valueDate != null && date.getTime() < valueDate.getTime());
		} catch (ParseException e) {
			// unparseable values never compare as less
		}
		return lessThan;
	}

	@Override
	public boolean isGreaterThan(String value) {
		if (mValue == null) {
			return TextUtils.isEmpty(value);
		}

		boolean greaterThan = false;
		try {
			Date date = getTime();
			Date valueDate = getValueFormat().parse(value);
			greaterThan = (date != null && valueDate != null && date.getTime() > valueDate.getTime());
		} catch (ParseException e) {
			// unparseable values never compare as greater
		}
		return greaterThan;
	}

	public Date getTime() throws ParseException {
		return isEmpty() ? null : getValueFormat().parse(mValue);
	}
}
