package testsupport;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

/** Waits on the main looper for the first answer of a client call, or its error. */
public final class RxAwait {

    private RxAwait() {
    }

    /** The first value; fails the test when the call ends in an error or never answers. */
    public static <T> T first(Observable<T> call) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        call.subscribe(result::set, result::set);
        TestBackend.await(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError("call failed", (Throwable) result.get());
        }
        @SuppressWarnings("unchecked")
        T value = (T) result.get();
        return value;
    }

    /** The error the call ends in; fails the test when it answers instead. */
    public static Throwable error(Observable<?> call) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        call.subscribe(result::set, result::set);
        TestBackend.await(() -> result.get() != null);
        if (!(result.get() instanceof Throwable)) {
            throw new AssertionError("expected an error, got " + result.get());
        }
        return (Throwable) result.get();
    }

    /** Signs a phone number in at the stand-in and returns the reply's data (auth and user). */
    public static JsonObject signIn(String phone) throws IOException {
        JsonObject send = new JsonObject();
        send.addProperty("phone_number", phone);
        String hash = TestBackend.call("sendCode", send, null).get("phone_code_hash").getAsString();
        JsonObject sign = new JsonObject();
        sign.addProperty("phone_number", phone);
        sign.addProperty("phone_code_hash", hash);
        sign.addProperty("phone_code", TestBackend.get().lastCode(phone));
        return TestBackend.call("signIn", sign, null);
    }
}
