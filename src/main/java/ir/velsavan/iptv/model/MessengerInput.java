/*
 * api_version is "1" whichever constructor runs. The two-argument constructor leaves auth null,
 * and the three-argument one chains to it before setting auth.
 */
package ir.velsavan.iptv.model;

/**
 * The request envelope of every backend call: the method name, the typed payload and the
 * session token the client attaches.
 */
public class MessengerInput<T> {
    public String method;
    public T input;
    public String auth;
    public String api_version = "1";

    public MessengerInput() {
    }

    public MessengerInput(String method, T input) {
        this.method = method;
        this.input = input;
    }

    public MessengerInput(String method, T input, String auth) {
        this(method, input);
        this.auth = auth;
    }
}
