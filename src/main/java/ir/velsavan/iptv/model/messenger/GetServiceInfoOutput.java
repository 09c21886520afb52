package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getServiceInfo, read from MessangerOutput.data.
 */
public class GetServiceInfoOutput {
}
