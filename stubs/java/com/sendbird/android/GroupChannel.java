// Stands in for the SendBird chat SDK (com.sendbird.android), a hosted chat service that can't be
// had here. This is a small in-memory replacement, not the real library: channels and their
// messages live in static fields for the life of the process.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A group chat, found by name. Messages are kept oldest first.
 */
public class GroupChannel {

    public interface GroupChannelHandler {
        void onResult(GroupChannel groupChannel, SendBirdException e);
    }

    public interface SendUserMessageHandler {
        void onSent(UserMessage userMessage, SendBirdException e);
    }

    public interface MessageListHandler {
        void onResult(List<UserMessage> messages, SendBirdException e);
    }

    private static final Map<String, GroupChannel> channels = new HashMap<>();
    private static long nextMessageId = 1;

    private final String name;
    private final String coverUrl;
    private final List<UserMessage> messages = new ArrayList<>();

    private GroupChannel(String name, String coverUrl) {
        this.name = name;
        this.coverUrl = coverUrl;
    }

    /**
     * Returns the channel with this name, creating it (with this cover) when there is none yet.
     * Needs a connected user.
     */
    public static void createOrGetChannel(String name, String coverUrl, final GroupChannelHandler handler) {
        final GroupChannel channel;
        final SendBirdException exception;
        synchronized (SendBird.class) {
            if (SendBird.getCurrentUser() == null) {
                channel = null;
                exception = new SendBirdException("Not connected");
            } else {
                GroupChannel known = channels.get(name);
                if (known == null) {
                    known = new GroupChannel(name, coverUrl);
                    channels.put(name, known);
                }
                channel = known;
                exception = null;
            }
        }
        SendBird.post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(channel, exception);
            }
        });
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Posts a text message as the connected user. The returned message is the one later handed to
     * the handler, or null when there is no connected user.
     */
    public UserMessage sendUserMessage(String text, final SendUserMessageHandler handler) {
        final UserMessage userMessage;
        final SendBirdException exception;
        synchronized (SendBird.class) {
            User sender = SendBird.getCurrentUser();
            if (sender == null) {
                userMessage = null;
                exception = new SendBirdException("Not connected");
            } else {
                userMessage = new UserMessage(nextMessageId++, text, sender);
                messages.add(userMessage);
                exception = null;
            }
        }
        SendBird.post(new Runnable() {
            @Override
            public void run() {
                handler.onSent(userMessage, exception);
            }
        });
        return userMessage;
    }

    /**
     * Hands over the latest messages (at most limit), oldest first.
     */
    public void loadMessages(int limit, final MessageListHandler handler) {
        final List<UserMessage> result;
        synchronized (SendBird.class) {
            int from = Math.max(0, messages.size() - limit);
            result = new ArrayList<>(messages.subList(from, messages.size()));
        }
        SendBird.post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(result, null);
            }
        });
    }
}
