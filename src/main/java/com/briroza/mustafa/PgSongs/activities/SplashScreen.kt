/*
 * Shows the splash layout with its loading indicator running, then after three seconds opens
 * MainActivity and finishes so the splash leaves the back stack.
 */
package com.briroza.mustafa.PgSongs.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.briroza.mustafa.PgSongs.R
import com.wang.avi.AVLoadingIndicatorView

class SplashScreen : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        // The wait runs on a separate thread so the main thread stays free to animate the
        // indicator meanwhile.
        Thread {
            Thread.sleep(3000)
            startActivity(Intent(applicationContext, MainActivity::class.java))
            finish()
        }.start()
        startAnim()
    }

    fun startAnim() {
        findViewById<AVLoadingIndicatorView>(R.id.avi).show();
    }

    fun stopAnim() {
        findViewById<AVLoadingIndicatorView>(R.id.avi).hide();
    }
}
