/*
 * One string field with no logic; it is null until filled.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of sendFileMiniFunction: after the last part, the key the whole file is read back with.
 */
public class SendFileMiniFunctionOutput {
    public String access_hash_rec;
}
