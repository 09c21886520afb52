/*
 * Holds four constant integer arrays, named for tabs, progress, cards and shadows, as public
 * static fields; it has no behavior of its own.
 */
package ir.velsavan.iptv;

public final class ResourceIds {
    public static final int[] tabAttrs = new int[]{2130968771, 2130968912, 2130969300};
    public static final int[] progressAttrs = new int[]{2130968909, 2130968910, 2130969290, 2130969299, 2130969434, 2130969436, 2130969437, 2130969734};
    public static final int[] cardAttrs = new int[]{2130969007, 2130969008, 2130969102, 2130969347, 2130969348};
    public static final int[] shadowAttrs = new int[]{2130969393};
}
