/*
 * Checks that the host manager for an account learns its API, bot, storage and socket hosts from a
 * data-centre list. The list is either fetched from the test backend or read back from the
 * account's preferences. The first test signs in, starts the fetch by asking for a storage, and
 * waits until the list is both used and stored. The second seeds the preferences before
 * getInstance so the kept list is loaded, then rotates through its hosts.
 */
package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.velsavan.iptv.helper.AppPreferences;
import testsupport.TestBackend;

/** The hosts come from the data-centre list, fetched once and kept for the next start. */
@RunWith(RobolectricTestRunner.class)
public class DataCenterManagerTest {

    // A storage asked for before the list is known starts the fetch; then the
    // stand-in's hosts are used and the list is kept in the account's preferences.
    @Test
    public void storageHostComesFromTheFetchedList() throws Exception {
        TestBackend.signInApp("989370000122");
        DataCenterManager dcs = DataCenterManager.getInstance(0);
        // The return value is discarded because the list is not yet known. The await below polls
        // until this same call yields the backend URL.
        dcs.getStorage("1");
        String url = TestBackend.get().url();
        // The list is in use a moment before it is kept.
        TestBackend.await(() -> url.equals(dcs.getStorage("1"))
                && String.valueOf(AppPreferences.getInstance(0).getString(AppPreferences.Key.getDataCenterOutputObject)).contains(url));
        assertEquals(url, dcs.getApiUrl());
        assertEquals(url, dcs.getBotUrl());
        // Storage id 9 is not in the fetched list, so no host is found and null comes back.
        assertNull(dcs.getStorage("9"));
        // The list names no socket, so the fallback is used.
        assertEquals("wss://socket.example:80", dcs.getSocketUrl(0));
    }

    // A list kept from an earlier start is read back, and rotating moves to the next API
    // and bot host.
    @Test
    public void keptListIsReadBackAndRotated() throws Exception {
        // This is written before getInstance(2) so that the manager for account 2 finds a kept
        // list. Its storages map is empty and its socket list has two entries.
        AppPreferences.getInstance(2).putString(AppPreferences.Key.getDataCenterOutputObject,
                "{\"default_api_urls\":[\"https://a1.example/\",\"https://a2.example/\"],"
                        + "\"default_bot_urls\":[\"https://b1.example/\",\"https://b2.example/\"],"
                        + "\"default_sockets\":[\"wss://s0.example\",\"wss://s1.example\"],\"storages\":{}}");
        DataCenterManager dcs = DataCenterManager.getInstance(2);
        TestBackend.await(() -> "https://a1.example/".equals(dcs.getApiUrl()));
        // There are two API hosts and two bot hosts, so one rotation moves both from index 0 to 1
        // and a second wraps back to 0.
        dcs.rotateIndex();
        assertEquals("https://a2.example/", dcs.getApiUrl());
        assertEquals("https://b2.example/", dcs.getBotUrl());
        dcs.rotateIndex();
        assertEquals("https://a1.example/", dcs.getApiUrl());
        // With two sockets, index 3 gives s1, which fits the index being taken modulo the list
        // size (3 mod 2 = 1).
        assertEquals("wss://s1.example", dcs.getSocketUrl(3));
    }
}
