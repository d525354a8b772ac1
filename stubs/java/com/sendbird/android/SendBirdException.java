// Stands in for the SendBird chat SDK (com.sendbird.android), a hosted chat service that can't be
// had here. This is a small in-memory replacement, not the real library.
package com.sendbird.android;

/**
 * The error handed to the callbacks of this stand-in; null in a callback means success.
 */
public class SendBirdException extends Exception {

    public SendBirdException(String message) {
        super(message);
    }
}
