/*
 * Plain holder: type says whether message_data or not_message_data describes the notification's
 * subject, and image_file_id names a picture file.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * A notification the server asks the app to show; kept in the local database until read.
 */
public class ShowNotificationObject {
    public String notification_id;
    public TypeEnum type;
    public String title;
    public String text;
    public long image_file_id;
    public MessageDataObject message_data;
    public NotMessageDataObject not_message_data;

    public enum TypeEnum {
        Message, NotMessage
    }
}
