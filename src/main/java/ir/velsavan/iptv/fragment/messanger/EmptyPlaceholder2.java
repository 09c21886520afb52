/*
 * Empty final class with no members or behaviour.
 */
package ir.velsavan.iptv.fragment.messanger;

public final class EmptyPlaceholder2 {
}
