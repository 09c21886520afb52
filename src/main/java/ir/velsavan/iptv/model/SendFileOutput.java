/*
 * Holds only access_hash_rec, which is null until the reply fills it.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of sendFile after the last part: the hash that lets others download the file.
 */
public class SendFileOutput {
    public String access_hash_rec;
}
