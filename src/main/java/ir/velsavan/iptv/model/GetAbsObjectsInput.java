/*
 * The guid list starts empty; callers add guids before sending the request.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Payload of getAbsObjects: the guids of chats known only by guid, whose names and avatars are
 * wanted.
 */
public class GetAbsObjectsInput {
    public ArrayList<String> objects_guids = new ArrayList<>();
}
