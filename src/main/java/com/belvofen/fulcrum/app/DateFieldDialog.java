/*
 * Shows a date picker inside a themed dialog and reports the chosen date through
 * DateFieldDialogListener. A caller seeds the dialog with setDateValue before it is shown. That
 * value lives in the mCurrentDateTime calendar, which is saved to and restored from the instance
 * state bundle as epoch milliseconds and copied into the picker when the content view is built.
 * Each of the three buttons ends the dialog: Clear reports null, Today reports the current moment,
 * and Done merges the picker's year, month and day into the calendar and reports that.
 */
package com.belvofen.fulcrum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.field.temporal.date.DateValue;
import com.belvofen.fulcrum.util.FulcrumLogger;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateFieldDialog extends ThemedDialogFragment {

    // ------------------------------------------------------------------------
    // CONSTANTS
    // ------------------------------------------------------------------------

    private static final String STATE_CALENDAR_TIME = "STATE_CALENDAR_TIME";

    /**
     * Epoch milliseconds passed to DatePicker.setMinDate as the earliest selectable date; being
     * negative, the value lies before 1970.
     */
    private static final long JANUARY_01_1600 = -11676074400000L;

    // ------------------------------------------------------------------------
    // INTERFACES
    // ------------------------------------------------------------------------

    public interface DateFieldDialogListener {

        /**
         * Receives the picked date, or null when the user clears the field; it is called once per
         * button press and only while a listener is set.
         */
        void onDateValueChanged(Date date);

    }

    // ------------------------------------------------------------------------
    // FIELDS
    // ------------------------------------------------------------------------

    private DateFieldDialogListener mListener;

    /**
     * Working date for the dialog: it starts at the moment the fragment is created, is replaced by
     * setDateValue, and is the only state saved across recreation.
     */
    private final Calendar mCurrentDateTime = Calendar.getInstance();
    private DatePicker mDatePicker;

    // ------------------------------------------------------------------------
    // LIFECYCLE
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNegativeButtonText(R.string.clear);
        setNeutralButtonText(R.string.today);
        setPositiveButtonText(R.string.done);

        // A recreated fragment starts with a fresh calendar set to now, so the saved milliseconds
        // restore the dialog's working date.
        if (savedInstanceState != null) {
            long time = savedInstanceState.getLong(STATE_CALENDAR_TIME);
            mCurrentDateTime.setTimeInMillis(time);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the field view
        View view = inflater.inflate(R.layout.dialog_date_field, container, false);
        // mDatePicker must be assigned before configureDatePicker runs, because that method writes
        // straight into it.
        mDatePicker = (DatePicker) view.findViewById(R.id.date_picker);
        mDatePicker.setTag("date_picker");

        // configure the value
        configureDatePicker(mCurrentDateTime);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the calendar is saved here; a selection spun on the picker but not yet confirmed is
        // not written to the bundle.
        outState.putLong(STATE_CALENDAR_TIME, mCurrentDateTime.getTimeInMillis());
    }

    @Override
    public void onDestroy() {
        // Dropping the listener means a notification after destruction does nothing instead of
        // reaching the old host.
        mListener = null;
        super.onDestroy();
    }

    // ------------------------------------------------------------------------
    // PUBLIC METHODS
    // ------------------------------------------------------------------------

    public void setDateValue(DateValue dateValue) {
        Date date = null;
        // A DateValue whose text fails to parse is logged and treated like a missing one, so the
        // calendar falls back to the current moment.
        try {
            date = dateValue != null ? dateValue.getTime() : null;
        } catch (ParseException e) {
            FulcrumLogger.log(e);
        }

        if (date == null) {
            // the date default to the current date and time if no date is provided
            date = new Date();
        }

        // configure the value calendar
        mCurrentDateTime.setTime(date);
    }

    /**
     * Null falls back to now, as in the DateValue overload. The picker only reads the calendar
     * when the content view is created, so this must run before then to change what is displayed.
     */
    public void setDateValue(Date date) {
        if (date == null) {
            // the date defaults to the current date and time if no date is provided
            date = new Date();
        }

        // configure the value calendar
        mCurrentDateTime.setTime(date);
    }

    public void setDateFieldDialogListener(DateFieldDialogListener listener) {
        mListener = listener;
    }

    // ------------------------------------------------------------------------
    // PROTECTED METHODS
    // ------------------------------------------------------------------------

    @Override
    protected void onNegativeButtonClicked() {
        super.onNegativeButtonClicked();
        // Clear reports null and leaves the calendar untouched.
        notifyDateValueChanged(null);
        // dismissAllowingStateLoss lets the dialog close even after the host has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    protected void onNeutralButtonClicked() {
        super.onNeutralButtonClicked();
        // Today resets the calendar to now and pushes it into the picker before reporting, so the
        // reported Date carries the current time of day.
        mCurrentDateTime.setTime(new Date());
        configureDatePicker(mCurrentDateTime);
        notifyDateValueChanged(mCurrentDateTime.getTime());
        dismissAllowingStateLoss();
    }

    @Override
    protected void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();

        // update the field with the chosen date
        mCurrentDateTime.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        // Calendar.set with year, month and day changes only those fields, so the reported Date
        // keeps the calendar's earlier time of day.
        notifyDateValueChanged(mCurrentDateTime.getTime());
        dismissAllowingStateLoss();
    }

    // ------------------------------------------------------------------------
    // PRIVATE METHODS
    // ------------------------------------------------------------------------

    private void configureDatePicker(Calendar mCurrentDateTime) {
        // this method is always given a non-null calendar
        int year = mCurrentDateTime.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so no offset is needed;
        // for example, March 5 gives month 2 and day 5.
        int month = mCurrentDateTime.get(Calendar.MONTH);
        int day = mCurrentDateTime.get(Calendar.DATE);

        // update the date picker with the last chosen date
        mDatePicker.updateDate(year, month, day);

        // cap the minimum allowable date at January 1, 1600
        mDatePicker.setMinDate(JANUARY_01_1600);
    }

    private void notifyDateValueChanged(Date date) {
        // With no listener attached, the button still dismisses the dialog but the result is
        // discarded.
        if (mListener != null) {
            mListener.onDateValueChanged(date);
        }
    }

}
