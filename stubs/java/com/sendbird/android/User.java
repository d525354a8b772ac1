// Stands in for the SendBird chat SDK (com.sendbird.android), a hosted chat service that can't be
// had here. This is a small in-memory replacement, not the real library.
package com.sendbird.android;

/**
 * A chat user, kept in memory for the life of the process.
 */
public class User {

    private final String userId;
    private String nickname;
    private String profileUrl;

    User(String userId) {
        this.userId = userId;
        this.nickname = "";
        this.profileUrl = "";
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    void setInfo(String nickname, String profileUrl) {
        this.nickname = nickname;
        this.profileUrl = profileUrl;
    }
}
