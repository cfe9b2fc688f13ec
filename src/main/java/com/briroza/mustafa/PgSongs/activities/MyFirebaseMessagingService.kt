/*
 * Receives Firebase Cloud Messaging messages, such as those for the "news" topic that MainActivity
 * subscribes to. onMessageReceived logs the sender and any data payload. When the message carries
 * a notification body, it passes that text to sendNotification, which posts a notification that
 * opens MainActivity when tapped.
 */
package com.briroza.mustafa.PgSongs.activities

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.briroza.mustafa.PgSongs.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

@SuppressLint("Registered")
class MyFirebaseMessagingService : FirebaseMessagingService() {


    /**
     * remoteMessage is forced with !!, so a null message throws NullPointerException before
     * anything is logged.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        // If the application is in the foreground handle both data and notification messages here.
        // Also if you intend on generating your own notifications as a result of a received FCM
        // message, here is where that should be initiated.

        Log.d(TAG, "From: " + remoteMessage!!.from)

        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)


        }

        // A missing notification or a missing body skips posting, so data-only messages are only
        // logged.
        if (remoteMessage.notification?.body != null) {
            Log.d(
                TAG,
                "Message Notification Body: " + remoteMessage.notification!!.body!!
            )
            sendNotification(remoteMessage.notification!!.body!!)

        }
    }


    private fun handleNow() {
        Log.d(TAG, "Short lived task is done.")
    }

    private fun sendNotification(messageBody: String) {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP: if MainActivity is already in the task, the activities above it are removed
        // when the notification is tapped.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this)
            .setSmallIcon(R.mipmap.icon_app)
            .setContentTitle("FCM Message")
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Id 0 is reused each time, so a new notification replaces the previous one instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build())
    }

    companion object {

        private val TAG = "MyFirebaseMsgService"
    }
}
