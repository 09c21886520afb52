/*
 * Each folder's flags and guid sets are derived fields, recomputed with DialogFilter's make
 * methods.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.ArrayList;

/**
 * Answer of getFolders: the account's chat folders in display order; stored whole as the folders
 * state.
 */
public class GetFoldersOutput {
    public ArrayList<DialogFilter> folders = new ArrayList<>();
}
