/*
 * A placeholder laid over a loading page that takes itself away with a fade, either when told to
 * or after a fixed delay.
 */
package com.lorvino.qxai.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lorvino.qxai.R

/**
 * 首个 Tab 页面加载时盖在 WebView 上的骨架屏（view_web_skeleton）。
 */
class WebSkeletonView(context: Context) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_web_skeleton, this, true)
    }

    /** Removes the skeleton after [MAX_SHOW_MS] even if the page never reports finished. */
    fun hideLater() {
        // fadeOutAndRemove may also be called earlier; whichever call comes first removes the
        // view.
        postDelayed({ fadeOutAndRemove() }, MAX_SHOW_MS)
    }

    /** Fades out, then leaves its parent; a second call finds no parent and does nothing more. */
    fun fadeOutAndRemove() {
        // The view leaves its parent only when the FADE_MS fade ends.
        animate().alpha(0f).setDuration(FADE_MS).withEndAction { (parent as? ViewGroup)?.removeView(this) }.start()
    }

    private companion object {
        const val MAX_SHOW_MS = 5000L
        const val FADE_MS = 250L
    }
}
