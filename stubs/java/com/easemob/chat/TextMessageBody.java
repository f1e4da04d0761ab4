package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK, which no registry serves: the text of a text message.
 */
public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
