/*
 * Adds nothing to the framework DatePicker; it gives the listener a type from this package.
 */
package ir.velsavan.iptv.dialog.DatePicker;

import android.content.Context;
import android.widget.DatePicker;

/**
 * The date wheel (and month calendar) a date picker dialog shows; it hands itself to the
 * DatePickerListener with the date picked.
 */
public class DatePickerView extends DatePicker {

    public DatePickerView(Context context) {
        super(context);
    }
}
