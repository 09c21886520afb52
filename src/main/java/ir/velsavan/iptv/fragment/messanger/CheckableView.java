/*
 * Lets a list mark any row as picked without knowing the row's concrete view class.
 */
package ir.velsavan.iptv.fragment.messanger;

/**
 * A list row that can be shown as picked (highlighted while its options are open).
 */
public interface CheckableView {
    void setChecked(boolean checked);
}
