// Stands in for the SendBird chat SDK (com.sendbird.android), a hosted chat service that can't be
// had here. This is a small in-memory replacement, not the real library.
package com.sendbird.android;

/**
 * A text message posted to a channel.
 */
public class UserMessage {

    private final long messageId;
    private final String message;
    private final User sender;
    private final long createdAt;

    UserMessage(long messageId, String message, User sender) {
        this.messageId = messageId;
        this.message = message;
        this.sender = sender;
        // The local clock at construction in this stub; in SendBird, the server sets the creation
        // time.
        this.createdAt = System.currentTimeMillis();
    }

    public long getMessageId() {
        return messageId;
    }

    public String getMessage() {
        return message;
    }

    public User getSender() {
        return sender;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
