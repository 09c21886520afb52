/*
 * Collects the live-stream payloads as static nested classes: the chat message that announces a
 * live, its status, the saved state of the user's own last live, and the request and reply shells
 * of the live calls. LastLiveState holds what resuming a live needs: its id, the stream URL,
 * whether it is published externally and its text. MelvavioLastLiveState adds the profile id for
 * lives on a social profile. The request and reply classes after MelvavioLastLiveState declare no
 * fields.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Payloads of live streams: the live message of a chat and the state of the user's own last live,
 * kept to resume it.
 */
public class LiveModels {

    /**
     * A live stream announced in a chat message.
     */
    public static class LiveMessage {
        public String live_id;
        public String access_token;
        /**
         * Status at the time of the message; it has no initializer and may be null.
         */
        public LiveStatus live_status;
        public String title;
    }

    /**
     * Current state of a live stream; a new one means no viewer count yet and not stopped.
     */
    public static class LiveStatus {
        /**
         * Kept as a free string rather than an enum, so any value the server sends is kept as it
         * is.
         */
        public String status;
        /**
         * 0 on a new object, which is the "no viewer count yet" case of the class comment.
         */
        public int play_count;
        /**
         * False on a new object.
         */
        public boolean allow_comment;

        /**
         * Leaves every field at its default: status null, play_count 0, allow_comment false.
         */
        public LiveStatus() {
        }
    }

    /**
     * The user's last own live stream in a chat (timestamp in milliseconds).
     */
    public static class LastLiveState {
        /**
         * Milliseconds, unlike the second-based times of the other models in this package, so
         * mixing the two needs a factor of 1000.
         */
        public long timestamp;
        public String live_id;
        public String streamURl;
        public boolean isExternalPublish;
        public String publishText;
    }

    /**
     * The user's last own live stream on a social profile.
     */
    public static class MelvavioLastLiveState extends LastLiveState {
        /**
         * The profile the live ran on, added to the state inherited from LastLiveState.
         */
        public String profile_id;
    }

    /**
     * Request payload of addLiveCommentMessenger, sent inside a MessengerInput.
     */
    public static class AddLiveCommentInput {
    }

    /**
     * Reply payload of addLiveComment (also addLiveCommentMessenger), read from
     * MessangerOutput.data.
     */
    public static class AddLiveCommentOutput {
    }

    /**
     * Request payload of getLiveCommentsAlt, sent inside a MessengerInput.
     */
    public static class GetLiveCommnetsInput {
    }

    /**
     * Reply payload of getLiveComments (also getLiveCommentsAlt), read from MessangerOutput.data.
     */
    public static class GetLiveCommnetsOutput {
    }

    /**
     * Request payload of getLivePlayUrl, sent inside a MessengerInput.
     */
    public static class GetLivePlayUrlInput {
    }

    /**
     * Reply payload of getLivePlayUrl, read from MessangerOutput.data.
     */
    public static class GetLivePlayUrlOutput {
    }

    /**
     * Request payload of getLiveStatus, sent inside a MessengerInput.
     */
    public static class GetLiveStatusInput {
    }

    /**
     * Reply payload of getLiveStatus, read from MessangerOutput.data.
     */
    public static class GetLiveStatusOutput {
    }

    /**
     * Request payload of getLiveViewers, sent inside a MessengerInput.
     */
    public static class GetLiveViewersInput {
    }

    /**
     * Reply payload of getLiveViewers, read from MessangerOutput.data.
     */
    public static class GetLiveViewersOutput {
    }

    /**
     * Request payload of addLiveComment, sent inside a MessengerInput.
     */
    public static class MelvavioAddLiveCommentInput {
    }

    /**
     * Request payload of getLiveComments, sent inside a MessengerInput.
     */
    public static class MelvavioGetLiveCommnetsInput {
    }

    /**
     * Reply payload of getMelvavioLiveInfo, read from MessangerOutput.data.
     */
    public static class MelvavioGetLiveInfoOutput {
    }

    /**
     * Request payload of getMelvavioLiveInfo, sent inside a MessengerInput.
     */
    public static class MelvavioGetLiveInfolInput {
    }

    /**
     * Request payload of getLiveStatusMelvavio, sent inside a MessengerInput.
     */
    public static class MelvavioGetLiveStatusInput {
    }

    /**
     * Reply payload of getLiveStatusMelvavio, read from MessangerOutput.data.
     */
    public static class MelvavioGetLiveStatusOutput {
    }

    /**
     * Request payload of getMelvavioLiveViewers, sent inside a MessengerInput.
     */
    public static class MelvavioGetLiveViewersInput {
    }

    /**
     * Reply payload of getMelvavioLiveViewers, read from MessangerOutput.data.
     */
    public static class MelvavioGetLiveViewersOutput {
    }

    /**
     * Request payload of sendLiveStart, sent inside a MessengerInput.
     */
    public static class MelvavioSendLiveInput {
    }

    /**
     * Reply payload of sendLiveStart, read from MessangerOutput.data.
     */
    public static class MelvavioSendLiveOutput {
    }

    /**
     * Request payload of setMelvavioLiveSetting, sent inside a MessengerInput.
     */
    public static class MelvavioSetLiveSettingInput {
    }

    /**
     * Reply payload of setMelvavioLiveSetting, read from MessangerOutput.data.
     */
    public static class MelvavioSetLiveSettingOutput {
    }

    /**
     * Request payload of stopLive, sent inside a MessengerInput.
     */
    public static class MelvavioStopLiveInput {
    }

    /**
     * Reply payload of stopLive, read from MessangerOutput.data.
     */
    public static class MelvavioStopLiveOutput {
    }

    /**
     * Request payload of sendLive, sent inside a MessengerInput.
     */
    public static class SendLiveInput {
    }

    /**
     * Reply payload of sendLive, read from MessangerOutput.data.
     */
    public static class SendLiveOutput {
    }

    /**
     * Request payload of setLiveSetting, sent inside a MessengerInput.
     */
    public static class SetLiveSettingInput {
    }

    /**
     * Reply payload of setLiveSetting, read from MessangerOutput.data.
     */
    public static class SetLiveSettingOutput {
    }

    /**
     * Request payload of stopLiveAlt, sent inside a MessengerInput.
     */
    public static class StopLiveInput {
    }

    /**
     * Reply payload of stopLiveAlt, read from MessangerOutput.data.
     */
    public static class StopLiveOutput {
    }
}
