/*
 * Base adapter for venue lists that holds the venues, recent queries, a loading flag and a private
 * position counter. searchByQuery and loadVenues have empty bodies here, so any searching or
 * loading comes from subclasses.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.location.Location;

import ir.jallavan.rghapp.components.RecyclerView2;
import ir.velsavan.iptv.model.messenger.MessageMediaVenueObject;

import java.util.ArrayList;

public abstract class BaseVenueAdapter extends RecyclerView2.SelectionAdapter {
  protected ArrayList<MessageMediaVenueObject> venues = new ArrayList<>();
  protected ArrayList<String> recentQueries = new ArrayList<>();

  protected boolean loading;
  private int position;

  public interface Listener {
  }

  public void searchByQuery(String query, Listener listener) {

  }

  /**
   * Sets the position counter back to zero and leaves it unchanged if it is already zero.
   */
  public void reset() {
    if (position != 0) {
      position = 0;
    }
  }


  public void loadVenues(String quertStr, Location location, boolean isGooglePayments) {

  }
}
