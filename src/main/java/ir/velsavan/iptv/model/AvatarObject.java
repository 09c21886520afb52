/*
 * One avatar record; thumbnail and main are AvatarFileInline, so both are typed as images.
 */
package ir.velsavan.iptv.model;

/**
 * One avatar of a chat: its id, small and full images and when it was set.
 */
public class AvatarObject {
    public String avatar_id;
    public AvatarFileInline thumbnail;
    public AvatarFileInline main;
    public long create_time;
}
