package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getTasks, read from MessangerOutput.data.
 */
public class GetTasksOutput {
}
