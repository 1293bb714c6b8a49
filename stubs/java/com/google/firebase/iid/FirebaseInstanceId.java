// Stand-in for Firebase's FirebaseInstanceId (not served by any registry here): the token is made
// on this device once per run of the app.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * This is never null here, whereas Firebase's getToken can return null before a token exists.
     */
    public String getToken() {
        return token;
    }
}
