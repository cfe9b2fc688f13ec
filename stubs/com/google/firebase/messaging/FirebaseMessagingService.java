// Stand-in for Firebase Cloud Messaging: the service the host hands each RemoteMessage to. Written
// in Java so that the app's override, which takes RemoteMessage?, overrides this method.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
