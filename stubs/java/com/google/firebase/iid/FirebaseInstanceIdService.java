// Stand-in for Firebase's FirebaseInstanceIdService (not served by any registry here): a plain
// service whose onTokenRefresh is the hook the messaging host calls when the token changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
