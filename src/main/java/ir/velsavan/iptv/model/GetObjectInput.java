/*
 * object_id and type are both strings, null until set.
 */
package ir.velsavan.iptv.model;

/**
 * Body of the detail calls of the content service: the object to read.
 */
public class GetObjectInput {
    public String object_id;
    public String type;
}
