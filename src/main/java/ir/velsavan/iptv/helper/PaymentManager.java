/*
 * Answers every payment request with the same outcome: startPayment posts a pending result
 * carrying STATUS_NOT_PAID to the main thread, and nothing in this class reports success. One
 * shared instance serves all callers.
 */
package ir.velsavan.iptv.helper;

import android.os.Handler;
import android.os.Looper;

import ir.velsavan.iptv.model.PaymentManagerOutput;
import ir.velsavan.iptv.model.PaymentOptionObject;

/**
 * STAND-IN for the payment providers (web gateway, wallet, in-app payment, card to card), none of
 * which is part of this build. No money can move, so every payment ends unpaid: startPayment
 * reports it as pending with the status code NotPaid, and the caller goes on checking its status
 * with the server, which knows the button as unpaid.
 */
public class PaymentManager {

    /** The status code of a payment that did not take place. */
    public static final String STATUS_NOT_PAID = "NotPaid";

    /** Told how a payment ended: taken (success) or not taken yet (pending). */
    public interface PaymentCallback {
        void onPaymentSuccess(PaymentManagerOutput output);

        void onPaymentPending(PaymentManagerOutput output);
    }

    private static final PaymentManager instance = new PaymentManager();

    public static PaymentManager getInstance() {
        return instance;
    }

    /** Reports, on the main thread, that the payment was not made. */
    public void startPayment(PaymentOptionObject option, final PaymentCallback callback) {
        // With no callback there is no one to notify.
        if (callback == null) {
            return;
        }
        // Posting runs the callback after startPayment returns, even when it is called on the main
        // thread, so callers must not expect the result synchronously.
        new Handler(Looper.getMainLooper()).post(() -> callback.onPaymentPending(new PaymentManagerOutput(STATUS_NOT_PAID)));
    }
}
