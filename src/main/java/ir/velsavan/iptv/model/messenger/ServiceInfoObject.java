/*
 * Plain holder of a service chat's profile: its title, avatar and description, an optional
 * warning, deleted and verified flags, and the time of its last update.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.AvatarFileInline;

/**
 * Profile of a service chat as the server sends it and the local database keeps it.
 */
public class ServiceInfoObject {
    public String service_guid;
    public String service_title;
    public AvatarFileInline avatar_thumbnail;
    public String description;
    public WarningObject warning_info;
    public boolean is_deleted;
    public boolean is_verified;
    public long updated_time;
}
