/*
 * Shared state of a tabbed screen: tabObjects and tabNames run in parallel, and
 * fragmentSparseArray is keyed by the same position, so all three must stay aligned when tabs
 * change.
 */
package ir.velsavan.iptv.model;

import android.util.SparseArray;

import ir.jallavan.ui.ActionBar.ActionBarHost;

import java.util.ArrayList;

/**
 * The pages of a tabbed screen: the tabs, their names, the screen made for each page (by
 * position) and which page is selected.
 */
public class TabListObject {
    public ArrayList<TabObject> tabObjects = new ArrayList<>();
    public ArrayList<String> tabNames = new ArrayList<>();
    public SparseArray<ActionBarHost> fragmentSparseArray = new SparseArray<>();
    public String selectedName;
    public int selectedPosision;
}
