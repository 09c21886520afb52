/*
 * Builds and shows a dialog of three NumberPicker wheels for a date in the Persian calendar,
 * ordered day, month, year. The constructor seeds year, month and day from today through
 * PersianDateUtils.toJalali, and setters may change the labels, year range, accent colour and
 * start date. show() creates the wheels, clamps the start date into them and shows the dialog.
 * While it is open, the month wheel's change listener keeps the day wheel's upper bound at that
 * month's length. The confirm button builds a new PersianDate from the three wheels.
 */
package ir.velsavan.iptv.dialog.persiandatepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

import ir.velsavan.iptv.helper.PersianDateUtils;
import persiancalendar.PersianDate;
import persiancalendar.PersianNames;

/**
 * Picks a date of the Persian calendar with three wheels (year, month by name, day) in a dialog.
 * Its confirm button (labelled with setTitle) hands the date to the listener as a PersianDate;
 * its cancel button tells onCancel. The years run from 1300 to 1450 unless set otherwise; it opens
 * on the date set, else today, kept inside the years.
 */
public class PersianDatePickerBuilder {

    /** Days of the Persian months: six of 31, five of 30, then Esfand (29, 30 in a leap year). */
    private static final int[] DAYS_IN_MONTH = {31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29};

    private final Activity activity;
    private String positiveText = "OK";
    private String cancelText = "Cancel";
    private boolean cancelable = true;
    private int minYear = 1300;
    private int maxYear = 1450;
    private int accentColorRes;
    private PersianDateListener listener;
    private int year;
    private int month;
    private int day;
    /**
     * Set by show(); each call to show() builds a new dialog and new wheels.
     */
    private AlertDialog dialog;
    /** The wheels of the shown dialog: year, month (1 to 12) and day. */
    public NumberPicker yearPicker;
    /**
     * These are null until show() runs, and each show() replaces all three.
     */
    public NumberPicker monthPicker;
    public NumberPicker dayPicker;

    public PersianDatePickerBuilder(Activity activity) {
        this.activity = activity;
        // The array is read as year, month, day. The month is kept 1-based, the same as the month
        // wheel's values.
        int[] today = PersianDateUtils.toJalali(Calendar.getInstance());
        year = today[0];
        month = today[1];
        day = today[2];
    }

    /** The label of the confirm button. */
    public PersianDatePickerBuilder setTitle(String title) {
        this.positiveText = title;
        return this;
    }

    public PersianDatePickerBuilder setCancelText(String text) {
        this.cancelText = text;
        return this;
    }

    public PersianDatePickerBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public PersianDatePickerBuilder setMaxYear(int year) {
        this.maxYear = year;
        return this;
    }

    public PersianDatePickerBuilder setMinYear(int year) {
        this.minYear = year;
        return this;
    }

    /** The colour resource the buttons are drawn in. */
    public PersianDatePickerBuilder setAccentColor(int colorRes) {
        this.accentColorRes = colorRes;
        return this;
    }

    public PersianDatePickerBuilder setListener(PersianDateListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * date must not be null. Its values are not checked here; show() clamps them into the wheels.
     */
    public PersianDatePickerBuilder setDate(PersianDate date) {
        this.year = date.getYear();
        this.month = date.getMonth();
        this.day = date.getDay();
        return this;
    }

    public void show() {
        yearPicker = new NumberPicker(activity);
        yearPicker.setMinValue(minYear);
        // Math.max keeps the wheel valid when maxYear is below minYear: min 1400 with max 1390
        // gives a wheel holding only 1400.
        yearPicker.setMaxValue(Math.max(minYear, maxYear));
        // The start year is clamped into the wheel's range. A year of 1460 with the defaults opens
        // on 1450.
        yearPicker.setValue(Math.max(minYear, Math.min(yearPicker.getMaxValue(), year)));
        monthPicker = new NumberPicker(activity);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // The names are used only when there are exactly twelve, one per value 1 to 12. Otherwise
        // the wheel shows the digits.
        monthPicker.setDisplayedValues(PersianNames.monthNames.length == 12 ? PersianNames.monthNames : null);
        monthPicker.setValue(Math.max(1, Math.min(12, month)));
        dayPicker = new NumberPicker(activity);
        dayPicker.setMinValue(1);
        // The day's maximum must be set before the day itself, so the clamp uses the right month
        // length. Day 31 in month 7 becomes 30.
        updateDays();
        dayPicker.setValue(Math.max(1, Math.min(dayPicker.getMaxValue(), day)));
        // On each month change the day wheel's maximum is reset. NumberPicker pulls a larger
        // current value down to the new maximum, so day 31 in month 6 becomes 30 on moving to
        // month 7.
        monthPicker.setOnValueChangedListener((picker, oldValue, newValue) -> updateDays());

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        // Added in the order day, month, year.
        wheels.addView(dayPicker);
        wheels.addView(monthPicker);
        wheels.addView(yearPicker);

        dialog = new AlertDialog.Builder(activity)
                .setView(wheels)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, (DialogInterface d, int which) -> {
                    if (listener != null) {
                        PersianDate date = new PersianDate();
                        // The wheels are read at click time. The year, month and day fields keep
                        // the start date and are not updated.
                        date.setPersianDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                        listener.onDateSelected(date);
                    }
                })
                .setNegativeButton(cancelText, (DialogInterface d, int which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .create();
        // getButton gives the buttons only after the dialog has been shown, so the colour is
        // applied after show().
        dialog.show();
        // Zero means no accent was set, and the buttons keep the theme's colour.
        if (accentColorRes != 0) {
            int color = activity.getResources().getColor(accentColorRes);
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (positive != null) {
                positive.setTextColor(color);
            }
            if (negative != null) {
                negative.setTextColor(color);
            }
        }
    }

    private void updateDays() {
        // The month value is 1-based, so the table index is month - 1. Month 12 reads index 11,
        // which is 29.
        dayPicker.setMaxValue(DAYS_IN_MONTH[monthPicker.getValue() - 1]);
    }
}
