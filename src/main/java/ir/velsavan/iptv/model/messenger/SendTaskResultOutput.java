package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of sendTaskResult, read from MessangerOutput.data.
 */
public class SendTaskResultOutput {
}
