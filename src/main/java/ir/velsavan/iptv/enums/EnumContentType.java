/*
 * Since object_type carries the constant's name, renaming a constant changes what is sent.
 */
package ir.velsavan.iptv.enums;

/**
 * The kinds of content item of the content server; a comment or other action names the item's
 * kind by the constant's name (ActionOnObjectInput.object_type).
 */
public enum EnumContentType {
    news,
    vod,
    aod,
    tv,
    course
}
