/*
 * Declares an empty final class with no fields or methods.
 */
package ir.velsavan.iptv.fragment.messanger;

public final class EmptyPlaceholder {
}
