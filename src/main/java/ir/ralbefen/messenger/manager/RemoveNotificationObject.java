/*
 * Pairs a removal mode, RemoveOne or RemoveTo, with a chat removal target.
 */
package ir.ralbefen.messenger.manager;

import chat.ChatRemovalTarget;

public class RemoveNotificationObject {

	public static enum TypeEnum{
		RemoveOne,
		RemoveTo
	}

	public TypeEnum type;
	public ChatRemovalTarget target;
}
