/*
 * Picks a time of day and reports it to a listener as a Date: clear reports null, and now selects
 * the current time. A Calendar holds the selection. setTimeValue seeds it, configureTimePicker
 * copies its hour and minute into the picker, and commitTimeSelection writes the picker's values
 * back before notifying. The calendar's millis go into the saved state so recreation keeps the
 * time; the listener does not survive and must be set again.
 */
package com.belvofen.fulcrum.app;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.field.temporal.time.TimeValue;
import com.belvofen.fulcrum.util.DeviceInfo;
import com.belvofen.fulcrum.util.FulcrumLogger;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class TimeFieldDialog extends ThemedDialogFragment {

    private static final String STATE_CALENDAR_TIME = "STATE_CALENDAR_TIME";

    /**
     * Holds a full date as well as a time; the picker changes only hour and minute, so the date
     * part comes from the seeded value or from the current time.
     */
    private final Calendar mCalendar = Calendar.getInstance();

    private TimeFieldDialogListener mListener;
    private TimePicker mTimePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNegativeButtonText(R.string.clear);
        setNeutralButtonText(R.string.now);
        setPositiveButtonText(R.string.done);

        if (savedInstanceState != null) {
            // getLong returns 0 when the key is missing.
            Long calendarTime = savedInstanceState.getLong(STATE_CALENDAR_TIME);
            mCalendar.setTimeInMillis(calendarTime);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View containerView = inflater.inflate(R.layout.dialog_time_field, container, false);

        mTimePicker = (TimePicker) containerView.findViewById(R.id.time_picker);
        mTimePicker.setTag("time_picker");

        configureTimePicker();

        return containerView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_CALENDAR_TIME, mCalendar.getTimeInMillis());
    }

    /**
     * A null value, or one whose time fails to parse, falls back to the current time, and the
     * parse failure is only logged. The calendar is copied into the picker only when the view is
     * created or now is pressed, so this has to be called before showing to affect the picker.
     */
    public void setTimeValue(TimeValue timeValue) {
        Date time = null;
        try {
            if (timeValue != null) {
                time = timeValue.getTime();
            }
        } catch (ParseException error) {
            FulcrumLogger.log(error);
        }

        if (time == null) {
            time = new Date();
        }

        mCalendar.setTime(time);
    }

    public void setTimeFieldDialogListener(TimeFieldDialogListener listener) {
        mListener = listener;
    }

    @Override
    protected void onNegativeButtonClicked() {
        super.onNegativeButtonClicked();
        // Null tells the listener that the value was cleared.
        notifyTimeValueChanged(null);
        dismissAllowingStateLoss();
    }

    @Override
    protected void onNeutralButtonClicked() {
        super.onNeutralButtonClicked();

        // Replaces the whole calendar, date included, then refreshes the picker so that
        // commitTimeSelection reads the current hour and minute back from it.
        Date date = new Date();
        mCalendar.setTime(date);
        configureTimePicker();

        // Reuses the done path, which commits the time, notifies the listener and dismisses.
        onPositiveButtonClicked();
    }

    @Override
    protected void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();
        commitTimeSelection();
        dismissAllowingStateLoss();
    }

    private void configureTimePicker() {
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);

        // setHour and setMinute exist only from API 23; older devices use the deprecated setters.
        if (DeviceInfo.isMarshmallow()) {
            mTimePicker.setHour(hour);
            mTimePicker.setMinute(minute);
        } else {
            @SuppressWarnings("deprecation")
            Integer wrapperHour = hour;

            @SuppressWarnings("deprecation")
            Integer wrapperMinute = minute;

            mTimePicker.setCurrentHour(wrapperHour);
            mTimePicker.setCurrentMinute(wrapperMinute);
        }

        // Follows the device's 12- or 24-hour setting for display only; the calendar always holds
        // an hour from 0 to 23.
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
    }

    private void commitTimeSelection() {
        int hour = DeviceInfo.isMarshmallow() ?
                mTimePicker.getHour() : mTimePicker.getCurrentHour();

        int minute = DeviceInfo.isMarshmallow() ?
                mTimePicker.getMinute() : mTimePicker.getCurrentMinute();

        // Seconds and milliseconds keep whatever the calendar already held, such as those of the
        // moment captured by setTimeValue or by now.
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        notifyTimeValueChanged(mCalendar.getTime());
    }

    private void notifyTimeValueChanged(Date date) {
        if (mListener != null) mListener.onTimeValueChanged(date);
    }

    public interface TimeFieldDialogListener {
        void onTimeValueChanged(Date time);
    }

}
