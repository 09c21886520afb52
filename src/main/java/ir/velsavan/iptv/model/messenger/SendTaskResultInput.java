package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of sendTaskResult, sent inside a MessengerInput.
 */
public class SendTaskResultInput {
}
