/*
 * Wraps a NumberPicker in an alert dialog with two modes. Either the wheel shows plain numbers, or
 * it runs over indexes of a text array shown in their place. Both constructors fill the wheel and
 * then share setUp; getValue turns the wheel position back into text.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.Arrays;

import app.melvavio.main.R;

/**
 * Picks one value with a wheel: a whole number between a minimum and a maximum, or one of a list
 * of texts. The confirm button hands the value (as text) to the PickerListener; cancel closes.
 */
public class PickerDialog extends AlertDialog {

    /** Told the value picked, as text. */
    public interface PickerListener {
        void onValuePicked(String value);
    }

    public final NumberPicker numberPicker;
    /**
     * Null in number mode; getValue uses its presence to tell the two modes apart.
     */
    private final String[] values;
    /**
     * Offset from wheel value to array index; it is 0 in text mode, where the wheel runs over
     * indexes.
     */
    private final int min;

    /** Numbers from min to max, starting on def (kept inside the range). */
    public PickerDialog(Activity activity, int min, int max, int def, String title, PickerListener listener) {
        super(activity);
        this.values = null;
        this.min = min;
        numberPicker = new NumberPicker(activity);
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        // Example: with min 1 and max 10, a def of 15 starts the wheel on 10, and a def of -3
        // starts it on 1.
        numberPicker.setValue(Math.max(min, Math.min(max, def)));
        setUp(activity, title, listener);
    }

    /** One of the texts, starting on def (the first when def is not among them). */
    public PickerDialog(Activity activity, String[] items, String def, String title, PickerListener listener) {
        super(activity);
        this.values = items;
        this.min = 0;
        numberPicker = new NumberPicker(activity);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(items.length - 1);
        numberPicker.setDisplayedValues(items);
        // indexOf gives -1 for a def that is not in the list, and max raises that to the first
        // item.
        numberPicker.setValue(Math.max(0, Arrays.asList(items).indexOf(def)));
        setUp(activity, title, listener);
    }

    private void setUp(Activity activity, String title, final PickerListener listener) {
        // The wheel stops at its ends instead of wrapping from the last value to the first.
        numberPicker.setWrapSelectorWheel(false);
        setTitle(title);
        setView(numberPicker);
        // The platform closes the dialog after this runs, so the listener does not need to dismiss
        // it.
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.mini_ok), (dialog, which) -> {
            if (listener != null) {
                listener.onValuePicked(getValue());
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.mini_cancel), (DialogInterface.OnClickListener) null);
    }

    /** The value on the wheel, as text. */
    public String getValue() {
        int value = numberPicker.getValue();
        // Example: items {a, b, c} with the wheel on 2 give c; in number mode, the wheel on 7
        // gives 7.
        return values != null ? values[value - min] : String.valueOf(value);
    }
}
