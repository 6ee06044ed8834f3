/*
 * Shows a bottom-anchored dialog inflated from NoSmsDialogBinding, sized to ScreenUtils' limited
 * screen width and 200 dp high, that closes only through its close button and then runs the
 * caller's onClose.
 */
package com.lorvino.qxai.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import app.ui.binding.NoSmsDialogBinding
import com.lorvino.qxai.R
import com.lorvino.qxai.util.ScreenUtils

/**
 * 通用底部弹窗工具类
 * 用于展示带关闭按钮的底部弹窗
 */
object BottomDialog {
    /**
     * Converts dp to pixels by adding 0.5 before truncating, which rounds to the nearest pixel: 3
     * dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
     */
    private fun Int.dpToPx(context: Context): Int =
        (this * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * 显示底部弹窗
     * @param context 上下文
     * @param onClose 关闭按钮回调
     */
    fun show(context: Context, onClose: () -> Unit) {
        val dialog = Dialog(context, R.style.BottomDialogTheme).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        val binding = NoSmsDialogBinding.inflate(LayoutInflater.from(context))
        dialog.setContentView(binding.root)
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ScreenUtils.getLimitedScreenWidth(context), 200.dpToPx(context))
            // With a transparent window background and bottom gravity, only the inflated layout's
            // own background is drawn, flush with the bottom edge.
            setGravity(Gravity.BOTTOM)
        }
        // Back-key and outside-touch dismissal are turned off, so every close passes through the
        // listener below and onClose runs each time.
        dialog.setCancelable(false)
        binding.btnClose.setOnClickListener {
            dialog.dismiss()
            onClose()
        }
        dialog.show()
    }
}
