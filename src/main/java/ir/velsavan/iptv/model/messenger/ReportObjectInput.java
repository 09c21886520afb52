package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of reportObject, sent inside a MessengerInput.
 */
public class ReportObjectInput {
}
