/*
 * Helps screens react to the soft keyboard. hideKeyboardOnTouch compares a touch-down point with
 * the focused EditText's on-screen bounds; on a miss, it clears focus and hides the keyboard
 * through hideKeyboard. getKeyboardCoverage reports how many pixels of a view the keyboard
 * overlaps.
 */
package com.lorvino.qxai.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * 键盘工具类
 * 
 * 提供键盘相关的辅助功能：
 * - 点击空白处收起键盘
 * - 获取键盘高度覆盖量
 */
object KeyboardUtil {

    /**
     * 处理触摸事件，当点击输入框外部时收起键盘
     * 
     * @param activity 当前Activity
     * @param ev 触摸事件
     * @return 无返回值
     */
    fun hideKeyboardOnTouch(activity: Activity, ev: MotionEvent) {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = activity.currentFocus
            if (v is EditText) {
                val outRect = Rect()
                // Raw touch coordinates and the global visible rect are both in screen space, so
                // they can be compared directly.
                v.getGlobalVisibleRect(outRect)
                // 如果触摸的不是当前EditText，则隐藏键盘
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    v.clearFocus()
                    hideKeyboard(activity, v)
                }
            }
        }
    }

    /**
     * 隐藏键盘
     * 
     * @param context 上下文
     * @param view 当前获得焦点的View
     * @return 无返回值
     */
    fun hideKeyboard(context: Context, view: View?) {
        view ?: return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 获取键盘覆盖目标 View 的高度
     * 
     * @param rootView 根布局
     * @param targetView 目标 View
     * @return 被键盘覆盖的高度（px），如果未被遮挡返回0
     */
    fun getKeyboardCoverage(rootView: View, targetView: View): Int {
        val insets = ViewCompat.getRootWindowInsets(rootView) ?: return 0
        if (!insets.isVisible(WindowInsetsCompat.Type.ime())) {
            return 0
        }

        if (!rootView.isAttachedToWindow || !targetView.isAttachedToWindow) {
            return 0
        }

        // Prefers the height of the hierarchy's top view and falls back to rootView itself. A zero
        // height, as before layout, ends with 0.
        val rootViewHeight = (rootView.rootView.height.takeIf { it > 0 } ?: rootView.height).takeIf { it > 0 } ?: return 0
        val viewHeight = targetView.height.takeIf { it > 0 } ?: return 0

        // 输入法在底部占用的高度
        val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        if (imeHeight <= 0) return 0
        // Example: a root height of 2400 and an IME inset of 900 put the keyboard top at 1500. A
        // target at y 1400 with height 200 ends at 1600, giving 100 px covered, while one ending
        // at 1450 gives 0.
        val keyboardTop = rootViewHeight - imeHeight
        val location = IntArray(2)
        targetView.getLocationInWindow(location)
        val viewBottom = location[1] + viewHeight
        val overlap = viewBottom - keyboardTop
        return maxOf(0, overlap)
    }
}
