package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getTasks, sent inside a MessengerInput.
 */
public class GetTasksInput {
}
