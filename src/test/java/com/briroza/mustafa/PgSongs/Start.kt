/*
 * A test-form entry point for running the app in Robolectric, plus two helpers that
 * SplashScreenTest shares. launch builds and fully sets up the activity an intent names, and
 * handedOver waits for an activity to start the next one. The order matters: the splash must be
 * launched and must hand over before the main list exists to be printed.
 */
package com.briroza.mustafa.PgSongs

import android.app.Activity
import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: runs the app in its host, Robolectric, as Android does. It launches the activity that
 * the manifest names for MAIN/LAUNCHER, waits for the splash to hand over, then starts the activity
 * it asked for and prints each row of the song list.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher intent comes from the manifest, and the test fails here if no activity is
        // declared for MAIN/LAUNCHER.
        val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val main = launch(handedOver(splash)!!)
        val list = main.findViewById<ListView>(R.id.list_song)
        // Each printed line is the row's number label, two spaces, then its name: row 0 prints " -
        // 1" followed by the first song's name.
        for (position in 0 until list.adapter.count) {
            val row = list.adapter.getView(position, null, list)
            println(row.findViewById<TextView>(R.id.num_song).text.toString() + "  " +
                    row.findViewById<TextView>(R.id.name_song).text)
        }
    }

    companion object {
        /**
         * The intent must name its component, since the class is loaded from that name. setup()
         * then takes the activity through create, start, resume and visible.
         */
        @Suppress("UNCHECKED_CAST")
        fun launch(intent: Intent): Activity =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()

        /** The intent the splash starts once its wait is over, or null after 10 s. */
        fun handedOver(splash: Activity): Intent? {
            // 100 checks with 100 ms between them give the 10 s limit.
            for (tenth in 0 until 100) {
                // Reading the intent removes it from the shadow's queue, so a second call for the
                // same splash sees nothing.
                shadowOf(splash).nextStartedActivity?.let { return it }
                Thread.sleep(100)
            }
            return null
        }
    }
}
