package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getMySessions, read from MessangerOutput.data.
 */
public class GetMySessionsOutput2 {
}
