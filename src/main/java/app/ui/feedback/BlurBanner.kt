/*
 * Shows one blurred, tinted banner with a title and message near the top of an activity's content
 * area, sliding it down from above, and removes it on dismiss. On the first show, every existing
 * child of the content root is moved into a tagged BlurTarget so the BlurView has content to blur;
 * later calls find that target by its tag and reuse it. The banner sits inside a full-size wrapper
 * added to the root. A weak reference to that wrapper is the only shared state: it blocks a second
 * banner while one is live and is cleared once dismiss removes the wrapper.
 */
package app.ui.feedback

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import eightbitlab.com.blurview.BlurTarget
import eightbitlab.com.blurview.BlurView
import java.lang.ref.WeakReference

/**
 * 沉浸模糊横幅
 * 半透 blur 半透 tint，从顶部下滑 0.2s
 */
object BlurBanner {

    /**
     * Points at the wrapper, not the BlurView. A non-null referent means a banner is on screen;
     * being weak, it can also clear without dismiss, which then lets a new banner show.
     */
    private var bannerRef: WeakReference<View>? = null

    fun show(activity: Activity, title: String, message: String) {
        if (bannerRef?.get() != null) return
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return

        // Must run before the wrapper is added to root, because it moves every current child of
        // root; run afterwards, the wrapper itself would be moved inside the target.
        val blurTarget = wrapWithBlurTarget(activity, root)

        // Banner 容器
        val cornerRadius = 16.dpToPx(activity).toFloat()
        val banner = BlurView(activity).apply {
            // The transparent rounded background acts as the outline, so clipToOutline rounds the
            // corners of the blurred content.
            background = GradientDrawable().apply { setColor(Color.TRANSPARENT); this.cornerRadius = cornerRadius }
            outlineProvider = ViewOutlineProvider.BACKGROUND
            clipToOutline = true
        }

        val titleView = TextView(activity).apply {
            text = title; setTextColor(Color.WHITE); textSize = 16f
        }
        val msgView = TextView(activity).apply {
            text = message; setTextColor(Color.WHITE); textSize = 15f
            setPadding(0, 3.dpToPx(activity), 0, 0)
        }
        val innerLayout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(16.dpToPx(activity), 12.dpToPx(activity), 16.dpToPx(activity), 12.dpToPx(activity))
        }
        innerLayout.addView(titleView)
        innerLayout.addView(msgView)
        banner.addView(innerLayout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))

        val bannerParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
            leftMargin = 11.dpToPx(activity); rightMargin = 11.dpToPx(activity)
            // Clears the status bar plus 12dp; e.g. density 2.0 with a 48px status bar gives 48 +
            // 24 = 72px.
            topMargin = getStatusBarHeight(activity) + 12.dpToPx(activity)
        }

        val wrapper = FrameLayout(activity).apply { layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) }
        wrapper.addView(banner, bannerParams)
        root.addView(wrapper)

        // Configured after the wrapper is attached; the window background is used to clear each
        // blur frame before drawing.
        banner.setupWith(blurTarget)
            .setFrameClearDrawable(activity.window.decorView.background)
            .setBlurRadius(22f)
            .setOverlayColor(Color.parseColor("#33141C28"))

        // Starts 120dp above its resting place (-360px at density 3.0) and eases to 0 over 200 ms.
        wrapper.translationY = -(120f.dpToPx(activity).toFloat())
        wrapper.animate().translationY(0f).setDuration(200).setInterpolator(AccelerateDecelerateInterpolator()).start()

        bannerRef = WeakReference(wrapper)
    }

    fun dismiss() {
        bannerRef?.get()?.let { dismissView(it) }
    }

    private fun dismissView(view: View) {
        // With zero duration the end action runs straight away; it removes the wrapper and clears
        // the reference, while the BlurTarget stays in the root for later banners.
        view.animate().translationY(-(120f.dpToPx(view.context as Activity).toFloat())).setDuration(0).withEndAction {
            (view.parent as? ViewGroup)?.removeView(view)
            bannerRef = null
        }.start()
    }

    /**
     * Truncates rather than rounds; e.g. 11dp at density 2.625 is 28.875, giving 28px.
     */
    private fun Int.dpToPx(activity: Activity) = (this * activity.resources.displayMetrics.density).toInt()
    private fun Float.dpToPx(activity: Activity) = (this * activity.resources.displayMetrics.density).toInt()
    private fun getStatusBarHeight(activity: Activity): Int {
        // Returns 0 when the platform dimension cannot be found, so the banner then sits 12dp from
        // the top.
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (id > 0) return activity.resources.getDimensionPixelSize(id)
        return 0
    }

    private fun wrapWithBlurTarget(activity: Activity, root: ViewGroup): BlurTarget {
        // The tag lookup makes wrapping happen once per root; the cast relies on the tagged view
        // being a BlurTarget.
        val existing = root.findViewWithTag<View>("top_guide_blur_target")
        if (existing != null) return existing as BlurTarget

        val children = mutableListOf<View>()
        // Always removes index 0, so the children are collected, and later re-added, in their
        // original order.
        while (root.childCount > 0) {
            val child = root.getChildAt(0)
            root.removeViewAt(0)
            children.add(child)
        }

        val target = BlurTarget(activity).apply {
            tag = "top_guide_blur_target"
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }
        for (child in children) {
            // Each child keeps its own layout params, falling back to match-parent when it has
            // none.
            target.addView(child, child.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        root.addView(target)
        return target
    }
}
