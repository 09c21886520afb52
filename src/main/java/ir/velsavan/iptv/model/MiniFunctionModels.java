package ir.velsavan.iptv.model;

/**
 * Groups the types shared by mini-app functions and bot keyboards; a button's type says what a
 * tap on it does.
 */
public class MiniFunctionModels {

    /** What a keyboard or mini-app button does when tapped. */
    public enum ButtonType {
        Simple,
        Link,
        Payment,
        Location,
        Camera,
        Gallery
    }
}
