/*
 * Slides a history drawer in from the left over the activity, with a dimming mask behind it, and
 * keeps a single instance in the object's fields. show builds an overlay on the window's decor
 * view and animates it open. Drag callbacks from the menu move it and fade the mask, and release
 * either closes it through hide or springs it back through snapOpen. hide clears the fields at
 * once, animates out and then removes the overlay. Every animation goes through animateProgress,
 * which cancels the running one first so only one animator drives the views.
 */
package com.lorvino.qxai.service

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.lorvino.qxai.fragment.sidemenu.SideMenuView

// 左侧历史对话抽屉：遮罩 + SideMenuView 叠加在 decorView 上，支持拖拽收起或回弹。
object SideMenuService {

    /**
     * Non-null exactly while the drawer counts as showing; hide and the detach listener both reset
     * it together with mask and menu.
     */
    private var container: FrameLayout? = null
    private var mask: View? = null
    private var menu: SideMenuView? = null
    private var animator: ValueAnimator? = null
    /**
     * Set by show to about 0.867 of the screen width, e.g. 1080 px wide gives 936.
     */
    private var menuWidth: Int = 0

    /**
     * Turns false as soon as hide starts, so show may run again while the old overlay is still
     * sliding out.
     */
    fun isShowing(): Boolean = container != null

    fun show(activity: Activity, onAction: (String) -> Unit) {
        if (isShowing()) return
        TrackService.trackEvent("chat_history_menu_view", "页面曝光", "历史对话")
        val density = activity.resources.displayMetrics.density
        menuWidth = (activity.resources.displayMetrics.widthPixels * 0.8666666666666667).toInt()

        val group = activity.window.decorView as ViewGroup

        val overlay = FrameLayout(activity).apply {
            // A clickable overlay consumes touches so they never reach the content underneath.
            isClickable = true
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        val maskView = View(activity).apply {
            setBackgroundColor(Color.parseColor("#141C28"))
            alpha = 0f
            setOnClickListener { onMaskClick(it) }
        }
        overlay.addView(maskView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        val sideMenu = SideMenuView(activity).apply {
            translationX = -menuWidth.toFloat()
            // Picking an action closes the drawer before passing the JSON on to the caller.
            this.onAction = { resultJson -> hide(); onAction(resultJson) }
            panListener = object : SideMenuView.PanListener {
                override fun onDrag(translationX: Float) {
                    // The drag is clamped to [-menuWidth, 0]; with width 936 and translation -468,
                    // progress is 0.5 and mask alpha about 0.35.
                    this@apply.translationX = translationX.coerceIn(-menuWidth.toFloat(), 0f)
                    val progress = (-this@apply.translationX / menuWidth).coerceIn(0f, 1f)
                    maskView.alpha = maskAlpha * (1f - progress)
                }

                override fun onRelease(translationX: Float, velocityX: Float) {
                    // Uses the clamped position, not the parameter: a 1080 px window with
                    // translation -500 leaves 436 px visible, under half, so the drawer closes; at
                    // density 3 a leftward fling faster than 2400 px/s also closes it.
                    val visibleWidth = this@apply.translationX + menuWidth
                    val mostlyHidden = visibleWidth < group.width / 2f
                    val flickedFast = velocityX < -800f * density
                    if (mostlyHidden || flickedFast) hide() else snapOpen(this@apply, maskView)
                }
            }
        }
        overlay.addView(sideMenu, FrameLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT))
        overlay.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                // The identity check stops a stale overlay's detach from wiping the state of a
                // newer one.
                if (container !== overlay) return
                animator?.cancel(); animator = null
                menu?.clearRequests()
                container = null; mask = null; menu = null
            }
        })

        container = overlay; mask = maskView; menu = sideMenu
        group.addView(overlay)
        ViewCompat.requestApplyInsets(sideMenu)
        sideMenu.reset()

        // The first page is requested only after the slide-in finishes.
        animateProgress(
            300,
            onUpdate = { f ->
                sideMenu.translationX = -menuWidth.toFloat() * (1f - f)
                maskView.alpha = maskAlpha * f
            },
            onEnd = { sideMenu.loadFirstPage() }
        )
    }

    // 关闭：同一 progress 0→1 映射出平移 + 透明度，播完移除 overlay
    fun hide() {
        val overlay = container ?: return
        val sideMenu = menu ?: return
        val maskView = mask ?: return
        // Clearing first makes repeated hide calls return early.
        container = null; mask = null; menu = null
        val parent = overlay.parent as? ViewGroup
        val startX = sideMenu.translationX
        val startAlpha = maskView.alpha

        animateProgress(
            300,
            onUpdate = { f ->
                sideMenu.translationX = startX + (-menuWidth.toFloat() - startX) * f
                maskView.alpha = startAlpha * (1f - f)
            },
            onEnd = {
                sideMenu.clearRequests()
                parent?.removeView(overlay)
            }
        )
    }

    /**
     * Has no end action and leaves the fields untouched; it only returns the menu to 0 and the
     * mask to full alpha.
     */
    private fun snapOpen(sideMenu: SideMenuView, maskView: View) {
        val fromX = sideMenu.translationX
        val fromAlpha = maskView.alpha
        animateProgress(
            250,
            onUpdate = { f ->
                sideMenu.translationX = fromX + (0f - fromX) * f
                maskView.alpha = fromAlpha + (maskAlpha - fromAlpha) * f
            }
        )
    }

    private fun animateProgress(duration: Int, onUpdate: (Float) -> Unit, onEnd: (() -> Unit)? = null) {
        animator?.cancel()
        val anim = ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration.toLong()
            interpolator = DecelerateInterpolator()
            addUpdateListener { onUpdate(it.animatedValue as Float) }
            if (onEnd != null) addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Only clears the field if no newer animator has replaced this one.
                    if (animator === animation) animator = null
                    onEnd()
                }
                override fun onAnimationCancel(animation: Animator) {
                    if (animator === animation) animator = null
                }
            })
        }
        anim.start()
        animator = anim
    }

    private fun onMaskClick(view: View) = hide()

    /**
     * Peak mask opacity, shared by opening, dragging and snapping back.
     */
    private val maskAlpha = 0.7019608f
}
