/*
 * Lists the four slide directions a screen can ask its host to use when opening or closing.
 */
package ir.jallavan.ui.ActionBar;

/**
 * How a screen slides in or out when the host opens or closes it: the first letter is where it
 * starts, the last where it ends (Z zero/in place, U up, D down), e.g. ZTU opens in place and UTZ
 * closes by sliding away.
 */
public enum ActionBarAnimationType {
    ZTU,
    UTZ,
    DTU,
    UTD
}
