/*
 * Date field value that formats and parses through the shared date formats from DateUtils. It also
 * turns the stored date into a numeric column value for filtering.
 */
package com.belvofen.fulcrum.model.field.temporal.date;

import com.belvofen.fulcrum.model.field.temporal.TemporalValue;
import com.belvofen.fulcrum.util.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class DateValue extends TemporalValue {

	public static final DateFormat VALUE_FORMAT = DateUtils.VALUE_FORMAT;

	public static final DateFormat DISPLAY_FORMAT = DateUtils.DISPLAY_FORMAT;

	private final DateElement mElement;

	public DateValue(DateElement element, Date date) {
		super(date);
		mElement = element;
	}

	public DateValue(DateElement element, String value) {
		super(value);
		mElement = element;
	}

	@Override
	public DateElement getElement() {
		return mElement;
	}

	@Override
	public DateFormat getValueFormat() {
		return VALUE_FORMAT;
	}

	@Override
	public DateFormat getDisplayFormat() {
		return DISPLAY_FORMAT;
	}

	@Override
	public Object getColumnValue() {
		try {
			// Appends a midnight time and a zero offset to the stored date, then divides the
			// parsed milliseconds by 1000 to return whole seconds. For example, 86,400,000 ms
			// gives 86400. A parse failure returns null.
			Date date = DateUtils.COLUMN_VALUE_DATE_FORMAT.parse(mValue + " 00:00:00+0000");
			return date != null ? date.getTime() / 1000 : null;
		} catch (ParseException e) {
			return null;
		}
	}
}
