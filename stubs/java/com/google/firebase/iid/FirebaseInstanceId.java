// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: the push token is a random
// UUID made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null here; the real one can be.
     */
    public String getToken() {
        return token;
    }
}
