package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of cancelChangeObjectCreator, read from MessangerOutput.data.
 */
public class CancelChangeObjectCreatorOutput {
}
