package ir.velsavan.iptv.model.messenger;

/**
 * Payloads of one-to-one voice calls: requesting, accepting, receiving and ending a call, the
 * signalling data the two ends exchange and the call log.
 */
public class VoiceCallModels {

    /**
     * Request payload of acceptCall, sent inside a MessengerInput.
     */
    public static class AcceptCallInput {
    }

    /**
     * Reply payload of acceptCall, read from MessangerOutput.data.
     */
    public static class AcceptCallOutput {
    }

    /**
     * Request payload of discardCall, sent inside a MessengerInput.
     */
    public static class DiscardCallInput {
    }

    /**
     * Reply payload of discardCall, read from MessangerOutput.data.
     */
    public static class DiscardCalloutput {
    }

    /**
     * Request payload of getCalls, sent inside a MessengerInput.
     */
    public static class GetCallsInput {
    }

    /**
     * Reply payload of getCalls, read from MessangerOutput.data.
     */
    public static class GetCallsOutput {
    }

    /**
     * Request payload of receivedCall, sent inside a MessengerInput.
     */
    public static class ReceivedCallInput {
    }

    /**
     * Reply payload of receivedCall, read from MessangerOutput.data.
     */
    public static class ReceivedCallOutput {
    }

    /**
     * Request payload of requestCall, sent inside a MessengerInput.
     */
    public static class RequestCallInput {
    }

    /**
     * Reply payload of requestCall, read from MessangerOutput.data.
     */
    public static class RequestCallOutput {
    }

    /**
     * Request payload of sendSignalData, sent inside a MessengerInput.
     */
    public static class SendSignalDataInput {
    }

    /**
     * Reply payload of sendSignalData, read from MessangerOutput.data.
     */
    public static class SendSignalDataOutput {
    }
}
