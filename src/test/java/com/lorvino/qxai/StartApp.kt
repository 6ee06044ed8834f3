/*
 * Launches the app the way the launcher does and dumps the first screen as text and as a PNG.
 * start resolves the launcher activity from the package manager, builds it through its lifecycle
 * and lets the main looper run three seconds of scheduled work. It then walks the view tree with
 * texts and draws the window, plus any showing dialog, with save.
 */
package com.lorvino.qxai

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The README's start command (`mvn test -Dtest=StartApp`), not a test: starts the stand-in API
 * server, points the app's API setting at it, launches the manifest's launcher intent the way
 * Android would, runs the main looper, then prints what the screen shows and saves it as a PNG
 * (-Dscreen=FILE, default target/screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val api = ApiServerRule()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The launch intent comes from the merged manifest, so whichever activity is declared as
        // launcher is used without being named here.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        // Three seconds of virtual time lets posted and delayed tasks run. An activity started
        // during that time is only reported in the output, never built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val started = shadowOf(activity).nextStartedActivity
        // Only a dialog that is still showing is printed and drawn. A dismissed latest dialog
        // counts as none.
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        println("activity: ${type.name}" + (started?.component?.let { " (started ${it.className})" } ?: ""))
        println("texts: " + texts(activity.window.decorView))
        dialog?.let { println("dialog: " + texts(it.window!!.decorView)) }
        val file = File(System.getProperty("screen", "target/screen.png"))
        save(activity.window.decorView, dialog?.window?.decorView, file)
        println("screen: ${file.absolutePath}")
    }

    /**
     * Collects visible text depth-first. A hidden view drops its whole subtree, and blank texts
     * are skipped.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun save(window: View, dialog: View?, file: File) {
        // The window must already be laid out, because a width or height of 0 makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        window.draw(canvas)
        dialog?.let {
            // The dialog is drawn centred over the window. For example, a 600×400 dialog on a
            // 1080×1920 window is offset by (240, 760).
            canvas.translate((window.width - it.width) / 2f, (window.height - it.height) / 2f)
            it.draw(canvas)
        }
        // mkdirs lets the default target/screen.png path work before the directory exists.
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
