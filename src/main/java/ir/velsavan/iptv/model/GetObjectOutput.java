/*
 * Generic over the object type, so one class serves each detail call.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of the detail calls of the content service: the object read.
 */
public class GetObjectOutput<T> {
    public T object;
    public String status;
}
