/*
 * Shows the error page for a failed load and forwards its refresh and back taps to callbacks. The
 * owner also decides whether back shows and how far it sits from the top.
 */
package com.lorvino.qxai.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import app.ui.binding.ViewLoadErrorBinding

/**
 * 网页加载失败页（view_load_error）：返回与刷新两个操作。
 */
class LoadErrorView(context: Context) : FrameLayout(context) {

    /**
     * Inflated with attachToParent true, so the layout's views become children of this
     * FrameLayout.
     */
    private val binding = ViewLoadErrorBinding.inflate(LayoutInflater.from(context), this, true)

    var onRefreshClick: (() -> Unit)? = null
    var onBackClick: (() -> Unit)? = null

    var showBackButton: Boolean
        get() = binding.ivBack.isVisible
        set(value) { binding.ivBack.isVisible = value }

    /** Top margin of the back button, e.g. the status-bar height when the page draws under it. */
    var statusBarTopMargin: Int
        get() = (binding.ivBack.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        set(value) = binding.ivBack.updateLayoutParams<ViewGroup.MarginLayoutParams> { topMargin = value }

    /**
     * The listeners read the callbacks at tap time, so callbacks can be set after construction;
     * while one is null, its tap does nothing.
     */
    init {
        binding.btnRefresh.setOnClickListener { onRefreshClick?.invoke() }
        binding.ivBack.setOnClickListener { onBackClick?.invoke() }
    }
}
