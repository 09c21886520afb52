/*
 * Plain payment option: provider picks who takes the payment, and payment_url matters only for the
 * Web provider.
 */
package ir.velsavan.iptv.model;

/**
 * One way to pay: the provider that takes the payment and the token and amount it is made with.
 */
public class PaymentOptionObject {

    /** Who takes the payment. */
    public enum ProviderEnum {
        Web,
        Wallet,
        RubikaPayment,
        Card2CardTop
    }

    public ProviderEnum provider;
    public String payment_token;
    /**
     * amount is a long, so it holds whole numbers with no fraction.
     */
    public long amount;
    /** The page a Web payment opens. */
    public String payment_url;
}
