/*
 * Has no state of its own and only groups nested types. MiniFunctionObject pairs a ButtonType with
 * fields of these settings types, and only the field matching that type carries the button's
 * settings.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Groups the types shared by mini-app functions and bot keyboards; a button's type says what a
 * tap on it does, and the matching nested object carries that button's settings.
 */
public class MiniFunctionModels {

    /** What a keyboard or mini-app button does when tapped. */
    public enum ButtonType {
        Simple,
        SMS,
        Barcode,
        Location,
        LocationPicker,
        MyLocation,
        AskMyLocation,
        Call,
        Alert,
        MyPhoneNumber,
        AskMyPhoneNumber,
        MyUsername,
        Textbox,
        NumberPicker,
        Selection,
        Payment,
        Link,
        StringPicker,
        Calendar,
        GalleryImage,
        GalleryVideo,
        File,
        Audio,
        CameraImage,
        CameraVideo,
        RecordAudio
    }

    /** A Selection button: where its choices come from, how they are searched and shown. */
    public static class ButtonSelection {
        /**
         * Reuses BotButtonObject's enums for where choices come from and how they are searched, so
         * mini-app and bot selections share those values.
         */
        public BotButtonObject.BotButtonSelection.GetType get_type;
        public BotButtonObject.BotButtonSelection.SearchType search_type;
        /** The choices of a Local selection. */
        public ArrayList<BotButtonObject.BotButtonSimpleObject> items;
        public String selection_id;
        public boolean is_multi_selection;
        /** More than one column shows the choices as a grid. */
        public int columns_count;
        /** Where an Api selection without a bot loads and searches its choices. */
        public String api_url;
    }

    /** A Location or LocationPicker button: where the map opens and whether it only shows. */
    public static class ButtonLocation {
        /** View only shows the point; Picker lets the user choose one. */
        public enum Type {
            Picker,
            View
        }

        public Type type;
        public LocationObject default_map_location;
        public LocationObject default_pointer_location;
        public String location_image_url;
    }

    /** A Textbox button: one or more lines, which keypad, and the text it starts with. */
    public static class ButtonEditText {
        public enum TypeLine {
            SingleLine,
            MultiLine
        }

        public enum TypeKeypad {
            String,
            Number
        }

        /**
         * Together these shape the input field: type_line gives one or many lines, type_keypad
         * gives text or digits, and default_value is the text the field starts with.
         */
        public TypeLine type_line;
        public TypeKeypad type_keypad;
        public String default_value;
        public String place_holder;
    }

    /** A Calendar button: which calendar, the date it opens on (yyyy-MM-dd) and the year range. */
    public static class ButtonCalendar {
        public enum Type {
            DatePersian,
            DateGregorian
        }

        public Type type;
        public String default_value;
        /**
         * Year bounds that are not sent stay 0, since int fields default to 0.
         */
        public int min_year;
        public int max_year;
    }

    /** What an upload button accepts and where the mini app takes the file. */
    public static class FileUploadProperties {
        /** The address the file is requested and sent to; empty means the app's own server. */
        public String upload_url;
        /** The largest file accepted, in bytes; 0 means no limit. */
        public long max_size;
    }
}
