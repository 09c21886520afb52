/*
 * Names the chat by object_guid, plus the ids of the two files already uploaded to become its
 * avatar.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of uploadAvatar: the uploaded main and thumbnail files to use as a chat's avatar.
 */
public class UploadAvatarMessengerInput {
    public String object_guid;
    public String main_file_id;
    public String thumbnail_file_id;
}
