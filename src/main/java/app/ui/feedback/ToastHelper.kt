/*
 * Shows a centered custom toast with white text on a rounded, dark, translucent background,
 * dropping repeats of the same text. show checks and updates the last message and time on the
 * calling thread, then posts the view building to the main looper. This lets show be called from
 * any thread, and the toast is built from the application context.
 */
package app.ui.feedback

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.lorvino.qxai.QxApp

/**
 * Toast 工具类
 * 节流 1.5s（同消息不会连续弹出）
 */
object ToastHelper {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var lastMessage = ""
    private var lastToastTime = 0L

    fun show(message: String, title: String? = null) {
        val now = System.currentTimeMillis()
        // Only an identical message within 1500 ms is dropped, and a dropped call does not reset
        // the timer; e.g. "A" at 0 ms shows, "A" at 1000 ms is dropped, and "A" at 1600 ms shows.
        // Any different message shows at once.
        if (message == lastMessage && now - lastToastTime < 1500) return
        lastMessage = message
        lastToastTime = now

        mainHandler.post { showToast(message) }
    }

    private fun showToast(msg: String) {
        val ctx = QxApp.appContext()
        val density = ctx.resources.displayMetrics.density
        // Padding and corner radius are both 12dp converted by density, e.g. 36px at density 3.0.
        val padding = (12 * density).toInt()
        val cornerRadius = 12 * density

        val textView = TextView(ctx).apply {
            text = msg
            setTextColor(Color.WHITE)
            textSize = 15f
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                this.cornerRadius = cornerRadius
                setColor(Color.parseColor("#CC000000"))
            }
            gravity = Gravity.CENTER
        }

        Toast(ctx).apply {
            duration = Toast.LENGTH_SHORT
            view = textView
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }
}
