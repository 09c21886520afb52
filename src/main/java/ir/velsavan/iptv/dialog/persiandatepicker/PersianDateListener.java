/*
 * Called by the Persian picker's confirm and cancel buttons, once per press.
 */
package ir.velsavan.iptv.dialog.persiandatepicker;

import persiancalendar.PersianDate;

/**
 * Told the Persian date picked, or that the picker was cancelled.
 */
public interface PersianDateListener {
    void onDateSelected(PersianDate date);

    void onCancel();
}
