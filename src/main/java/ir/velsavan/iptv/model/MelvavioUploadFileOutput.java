/*
 * A single field, null until the reply fills it.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of an uploaded Melvavio file: the hash that names the received file.
 */
public class MelvavioUploadFileOutput {
    public String hash_file_receive;
}
