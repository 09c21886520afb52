/*
 * Carries a scanner border width, set once and read through getWidth.
 */
package ir.velsavan.iptv.barcode;

public class BorderConfig {
    int width;

    public BorderConfig(int width, int color) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
