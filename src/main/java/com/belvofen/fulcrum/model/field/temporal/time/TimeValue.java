/*
 * Time field value stored as 24-hour HH:mm text and shown in the locale's short time style. For
 * column filtering it is reduced to minutes since midnight.
 */
package com.belvofen.fulcrum.model.field.temporal.time;

import com.belvofen.fulcrum.model.field.temporal.TemporalValue;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeValue extends TemporalValue {

	public static final DateFormat DISPLAY_FORMAT = DateFormat.getTimeInstance(SimpleDateFormat.SHORT);

	private final TimeElement mElement;

	public TimeValue(TimeElement element, Date date) {
		super(date);
		mElement = element;
	}

	public TimeValue(TimeElement element, String value) {
		super(value);
		mElement = element;
	}

	@Override
	public TimeElement getElement() {
		return mElement;
	}

	@Override
	public DateFormat getValueFormat() {
		return getDateFormat();
	}

	@Override
	public DateFormat getDisplayFormat() {
		return DISPLAY_FORMAT;
	}

	@Override
	public Object getColumnValue() {
		try {
			Date date = getTime();
			if (date != null) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// Converts the parsed time to minutes since midnight. For example, 14:30 gives 14
				// * 60 + 30 = 870.
				return (calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE);
			} else {
				return null;
			}
		} catch (ParseException e) {
			return null;
		}
	}

	public static DateFormat getDateFormat() {
		// Returns a new formatter on every call, so callers never share one instance. Locale.US
		// keeps parsing independent of the device locale.
		return new SimpleDateFormat("HH:mm", Locale.US);
	}
}
