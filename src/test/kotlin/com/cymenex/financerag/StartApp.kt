/*
 * Launches the app signed out and lets the main looper run its queued work, so the first screen is
 * laid out. It then draws the window's root view into a bitmap and saves it as a PNG under target.
 * Native graphics mode makes the drawing produce real pixels.
 */
package com.cymenex.financerag

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): Robolectric stands in for the device. As every [AppTest], it
 * starts the stand-in server and points the app at it through its server setting; it launches
 * MainActivity as the launcher does, and writes what the screen shows to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        launch(user = null).onActivity { activity ->
            shadowOf(Looper.getMainLooper()).idle()
            val view = activity.window.decorView
            // Sized from the laid-out root view.
            val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(screen))
            // PNG is lossless, so the quality value of 100 has no effect.
            File("target/screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
