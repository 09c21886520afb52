/*
 * The constants are lower-case names, with add_comment written in snake case.
 */
package ir.velsavan.iptv.enums;

/**
 * The actions a user can take on a content object of the content service (ActionOnObjectInput).
 */
public enum EnumActionObject {
    like,
    unlike,
    add_comment,
    rate,
    view
}
