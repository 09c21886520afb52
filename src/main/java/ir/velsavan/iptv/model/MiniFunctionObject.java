/*
 * Works as a tagged union: type names the button kind, and of the settings fields only the one for
 * that kind is expected to be set while the rest stay null. getTitle and getTitleForDialogPicker
 * pick the text to show, falling back from dialog_title to title and then to an empty string.
 */
package ir.velsavan.iptv.model;

/**
 * One mini-app (or bot) function button: its type and, for that type, its settings. The click
 * handler reads the object that matches the type.
 */
public class MiniFunctionObject {

    /** An SMS button: the number and text handed to the messaging app. */
    public static class ButtonSms {
        public String to_number;
        public String message;
    }

    /** A Call button: the number handed to the dialer. */
    public static class ButtonCall {
        public String phone_number;
    }

    /** An Alert button: the text shown. */
    public static class ButtonAlert {
        public String message;
    }

    /** A NumberPicker button: the range and the starting value. */
    public static class ButtonNumberPicker {
        public int min_value;
        public int max_value;
        public int default_value;
    }

    /** A StringPicker button: the choices and the starting one. */
    public static class ButtonStringPicker {
        public String[] items;
        public String default_value;
    }

    /** A Payment button: the token the payment is asked with and whether it is paid. */
    public static class ButtonPayment {
        /**
         * These two are data fields; isPaying is transient, so it stays out of serialized copies.
         */
        public String button_payment_token;
        public boolean is_paid;
        /** Set while a token request is in flight, so a second tap asks no second time. */
        public transient boolean isPaying;
    }

    public MiniFunctionModels.ButtonType type;
    public String title;
    /** The title of the dialog or picker the button opens, when it differs from its caption. */
    public String dialog_title;
    public ButtonSms button_sms;
    public MiniFunctionModels.ButtonLocation button_location;
    public ButtonCall button_call;
    public ButtonAlert button_alert;
    public MiniFunctionModels.ButtonEditText button_textbox;
    public ButtonNumberPicker button_number_picker;
    public MiniFunctionModels.ButtonSelection button_selection;
    public ButtonPayment button_payment;
    public Link button_link;
    public ButtonStringPicker button_string_picker;
    public MiniFunctionModels.ButtonCalendar button_calendar;
    public MiniFunctionModels.FileUploadProperties file_upload_properties;

    /** The button's caption ("" when it has none). */
    public String getTitle() {
        // A null title becomes empty, so callers can put it on a view without a check.
        return title == null ? "" : title;
    }

    /** The title a dialog or picker opened by this button shows: dialog_title, else the caption. */
    public String getTitleForDialogPicker() {
        // An empty dialog_title falls back just as a null one does; e.g. dialog_title "" and title
        // null give "".
        return dialog_title != null && !dialog_title.isEmpty() ? dialog_title : getTitle();
    }
}
