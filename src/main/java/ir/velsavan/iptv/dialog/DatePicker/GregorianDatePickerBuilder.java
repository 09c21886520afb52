/*
 * Collects settings through chained setters, and create() turns them into an AlertDialog holding
 * one DatePickerView. The range is put on the view, the start date is clamped into it, and the
 * confirm button reads the view back into the listener. withContext must be called before
 * create(), because the activity supplies both the view and the button labels.
 */
package ir.velsavan.iptv.dialog.DatePicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Calendar;

import app.melvavio.main.R;

/**
 * Builds a dialog that picks a Gregorian date with DatePickerView, within the allowed range; its
 * confirm button hands the date to the listener, its cancel button closes it.
 */
public class GregorianDatePickerBuilder extends DatePickerBuilder {

    private Activity activity;
    /**
     * Both the spinners and the calendar are shown unless a setter turns them off.
     */
    private boolean spinnerVisible = true;
    private boolean calendarVisible = true;

    public GregorianDatePickerBuilder withContext(Activity activity) {
        this.activity = activity;
        return this;
    }

    public GregorianDatePickerBuilder setListener(DatePickerListener listener) {
        this.listener = listener;
        return this;
    }

    public GregorianDatePickerBuilder setSpinnerVisible(boolean visible) {
        this.spinnerVisible = visible;
        return this;
    }

    public GregorianDatePickerBuilder setCalendarVisible(boolean visible) {
        this.calendarVisible = visible;
        return this;
    }

    /**
     * Each setter replaces any earlier value. Month is zero-based, as in day().
     */
    public GregorianDatePickerBuilder setMaxDate(int year, int zeroBasedMonth, int dayOfMonth) {
        this.maxDate = day(year, zeroBasedMonth, dayOfMonth);
        return this;
    }

    public GregorianDatePickerBuilder setMinDate(int year, int zeroBasedMonth, int dayOfMonth) {
        this.minDate = day(year, zeroBasedMonth, dayOfMonth);
        return this;
    }

    public GregorianDatePickerBuilder setDate(int year, int zeroBasedMonth, int dayOfMonth) {
        this.date = day(year, zeroBasedMonth, dayOfMonth);
        return this;
    }

    /** The dialog (not shown yet); it opens on the date set, else today, kept inside the range. */
    public AlertDialog create() {
        final DatePickerView view = new DatePickerView(activity);
        view.setSpinnersShown(spinnerVisible);
        view.setCalendarViewShown(calendarVisible);
        // The range is given to the view itself, so the user cannot scroll outside it either.
        if (minDate != null) {
            view.setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate != null) {
            view.setMaxDate(maxDate.getTimeInMillis());
        }
        // The stored date is cloned, so clamping never changes the builder's field, and calling
        // create() twice opens on the same day.
        Calendar start = date != null ? (Calendar) date.clone() : Calendar.getInstance();
        // Clamping, for example: with min set to the 10th of a month and date set to the 5th,
        // start becomes a copy of min and the dialog opens on the 10th.
        if (minDate != null && start.before(minDate)) {
            start = (Calendar) minDate.clone();
        }
        if (maxDate != null && start.after(maxDate)) {
            start = (Calendar) maxDate.clone();
        }
        view.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        return new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(activity.getString(R.string.mini_ok), (DialogInterface dialog, int which) -> {
                    // clearFocus commits a number still being typed into a spinner's text field
                    // before the getters read the view.
                    view.clearFocus();
                    if (listener != null) {
                        // getMonth is zero-based, which matches the listener's contract.
                        listener.onDateSet(view, view.getYear(), view.getMonth(), view.getDayOfMonth());
                    }
                })
                .setNegativeButton(activity.getString(R.string.mini_cancel), null)
                .create();
    }
}
