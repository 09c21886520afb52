/*
 * A saved flag, false unless set, and a message string.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of setJJChampion: whether the pick was saved.
 */
public class JJSetChampionOutput {
    public boolean is_saved;
    public String message;
}
