/*
 * Tests the app's message service in the way Android would reach it. The service class is looked
 * up from the manifest by the MESSAGING_EVENT action, built by Robolectric, and handed stub
 * RemoteMessages. The test then inspects what reached the shadow NotificationManager.
 */
package com.briroza.mustafa.PgSongs

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.briroza.mustafa.PgSongs.activities.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** The service the manifest registers for messages, created as Android creates it. */
    @Suppress("UNCHECKED_CAST")
    private fun service(): FirebaseMessagingService {
        val messagingEvent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // Fails with a null error if the manifest declares no service for the action, so the test
        // follows whatever class the manifest names.
        val name = app.packageManager.resolveService(messagingEvent, 0)!!.serviceInfo.name
        return Robolectric.buildService(Class.forName(name) as Class<FirebaseMessagingService>).create().get()
    }

    @Test
    fun aNotificationMessageIsPosted() {
        // The stub notification carries only a body, so the title checked below comes from the
        // service itself.
        service().onMessageReceived(RemoteMessage("/topics/news", emptyMap(), RemoteMessage.Notification("أغنية جديدة")))
        val posted = notifications.allNotifications.single()
        assertEquals("FCM Message", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("أغنية جديدة", posted.extras.getString(Notification.EXTRA_TEXT))
        // The PendingIntent's saved intent shows that tapping the notification opens MainActivity.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
    }

    @Test
    fun aDataOnlyMessagePostsNothing() {
        // A message with data but a null notification part.
        service().onMessageReceived(RemoteMessage("/topics/news", mapOf("song" to "m5"), null))
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
