/*
 * Shows one modal loading dialog over the activity that most recently resumed, with a rotating
 * gradient ring above a status text. Once init registers the object for lifecycle callbacks,
 * onActivityResumed keeps a weak reference to that activity. show and hide post their work to the
 * main looper, so they can be called from any thread. showDialog builds the dialog and its views,
 * and createAnimatedCircle stores the spinner's animator in shared state that dismissDialog
 * cancels together with the dialog. If no activity has resumed yet, or a dialog is already
 * showing, show does nothing.
 */
package com.lorvino.qxai.util

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.SweepGradient
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import java.lang.ref.WeakReference

object LoadingHUD: Application.ActivityLifecycleCallbacks {
    private var application: Application? = null

    /**
     * Must run before show can find an activity, because activityRef is filled only by the
     * callbacks registered here.
     */
    fun init(app: Application) {
        application = app
        application?.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Weak, so holding it does not keep a finished activity alive; it is set on resume and cleared
     * when that same activity is destroyed.
     */
    private var activityRef: WeakReference<Activity>? = null

    /**
     * CLEAR leaves the screen behind the dialog undimmed; BLACK dims it by 0.3.
     */
    enum class MaskType {
        CLEAR,
        BLACK,
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * At most one dialog is tracked; it and spinnerAnimator change only on the main thread,
     * through posted work or lifecycle callbacks.
     */
    private var dialog: Dialog? = null
    private var spinnerAnimator: ObjectAnimator? = null

    /**
     * Posting lets background threads call this, since dialogs and views must be built on the main
     * thread; a show and then a hide from the same thread run in that order.
     */
    fun show(status: String = "正在加载", maskType: MaskType = MaskType.CLEAR) {
        mainHandler.post {
            showDialog(status, maskType)
        }
    }

    fun hide() {
        mainHandler.post {
            dismissDialog()
        }
    }

    private fun showDialog(status: String, maskType: MaskType) {
        // A second show while one is visible keeps the first dialog and its original status text.
        if (dialog?.isShowing == true) return
        // Without a resumed activity there is no window to attach to, so the request is dropped,
        // not queued.
        val activity = activityRef?.get() ?: return
        if (activity.isFinishing || activity.isDestroyed) return

        val dlg = Dialog(activity)
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside taps cannot close it; only hide or the destruction of the
        // tracked activity does.
        dlg.setCancelable(false)
        dlg.setCanceledOnTouchOutside(false)

        dlg.window?.let { window ->
            window.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(Color.TRANSPARENT))
            // Dimming is cleared first and added back only for BLACK, so CLEAR never dims the
            // screen.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            if (maskType == MaskType.BLACK) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                window.setDimAmount(0.3f)
            }
        }

        dlg.setContentView(createContentView(activity, status))
        // Stored before show so a later hide or activity destroy can dismiss it.
        dialog = dlg
        dlg.show()
    }

    private fun dismissDialog() {
        // The animator repeats forever, so it is cancelled explicitly and not left running on a
        // detached view.
        spinnerAnimator?.cancel()
        spinnerAnimator = null
        dialog?.dismiss()
        dialog = null
    }

    private fun createContentView(context: Context, status: String): View {
        val rootWrapper = FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        val hud = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // At a density of 3.0 these are 72 and 36 pixels, used for the horizontal and vertical
            // padding.
            val px24 = dp(context, 24)
            val px12 = dp(context, 12)
            setPadding(px24, px12, px24, px12)
            background = createBackground()
        }

        val spinner = createAnimatedCircle(context)

        val statusLabel = TextView(context).apply {
            text = status
            setTextColor(Color.WHITE)
            alpha = 0.8f
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            gravity = Gravity.CENTER
            setTypeface(typeface, Typeface.NORMAL)
        }

        hud.addView(spinner)
        hud.addView(statusLabel, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { topMargin = dp(context, 12) })

        val hudParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }
        rootWrapper.addView(hud, hudParams)

        return rootWrapper
    }

    private fun createBackground(): GradientDrawable {
        return GradientDrawable().apply {
            setColor(Color.parseColor("#80000000"))
            // Given in pixels, so the corner looks smaller on denser screens.
            cornerRadius = 28f
        }
    }

    private fun createAnimatedCircle(context: Context): View {
        val size = dp(context, 44)
        val strokeWidth = dp(context, 3).toFloat()

        val spinner = object : View(context) {
            private val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                style = android.graphics.Paint.Style.STROKE
                this.strokeWidth = strokeWidth
                strokeCap = android.graphics.Paint.Cap.ROUND
            }

            private var sweepGradient: SweepGradient? = null

            override fun onDraw(canvas: Canvas) {
                // Inset by the full stroke width on every side, so the round-capped stroke, which
                // extends half its width past the path, is not clipped at the view edges.
                val oval = android.graphics.RectF(
                    strokeWidth,
                    strokeWidth,
                    width - strokeWidth,
                    height - strokeWidth
                )
                // A full circle is drawn every frame; the moving-arc look comes from the gradient
                // fading to transparent while the whole view rotates.
                canvas.drawArc(oval, 0f, 360f, false, paint)
            }

            override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
                super.onSizeChanged(w, h, oldw, oldh)
                // Rebuilt on each size change because a SweepGradient's centre is fixed in pixels;
                // colour goes from opaque white at the start of the sweep to transparent at its
                // end.
                sweepGradient = SweepGradient(
                    w / 2f, h / 2f,
                    intArrayOf(Color.WHITE, Color.parseColor("#CCFFFFFF"), Color.parseColor("#66FFFFFF"), Color.TRANSPARENT),
                    floatArrayOf(0f, 0.2f, 0.5f, 1f)
                )
                val matrix = android.graphics.Matrix()
                // Turns the gradient 90 degrees clockwise about the centre, moving its start from
                // the 3 o'clock position to 6 o'clock.
                matrix.preRotate(90f, w / 2f, h / 2f)
                sweepGradient?.setLocalMatrix(matrix)
                paint.shader = sweepGradient
            }
        }.apply {
            layoutParams = LinearLayout.LayoutParams(size, size)
        }

        // Going from 0 to -360 turns the view counter-clockwise once every 1000 ms, so the opaque
        // end of the clockwise gradient leads and the faded part trails; keeping the animator in
        // the shared field is what lets dismissDialog stop it.
        spinnerAnimator = ObjectAnimator.ofFloat(spinner, View.ROTATION, 0f, -360f).apply {
            duration = 1000
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }

        return spinner
    }

    private fun dp(context: Context, value: Int): Int {
        // Truncates toward zero: 3 dp at a density of 1.5 gives 4 pixels, not 4.5.
        return (value * context.resources.displayMetrics.density).toInt()
    }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?
    ) {
        
    }

    override fun onActivityStarted(activity: Activity) {
        
    }

    override fun onActivityResumed(activity: Activity) {
        // The last resumed activity becomes the target for later show calls; a paused one stays
        // the target until another activity resumes.
        activityRef = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        
    }

    override fun onActivityStopped(activity: Activity) {
        
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
        
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Only the tracked activity's destruction dismisses the dialog; destroying an activity in
        // the background leaves the dialog and the reference untouched.
        if (activity == activityRef?.get()) {
            // Dismissed at once, not posted like hide, so the dialog goes before the activity's
            // windows are torn down.
            dismissDialog()
            activityRef?.clear()
            activityRef = null
        }
    }
}
