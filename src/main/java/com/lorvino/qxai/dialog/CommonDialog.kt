/*
 * Builds a centered, rounded white dialog entirely in code, with an optional title, an optional
 * message and a bottom button row, and reports which button was tapped. showDialog creates a
 * non-cancelable Dialog, gets its view tree from buildContentView, shows it, sizes the window and
 * then calls onShown. Each button dismisses the dialog before passing its index to onDismiss.
 * buildContentView adds views in a fixed nesting and later finds the button row by child position,
 * so the order of its addView calls must stay as it is.
 */
package com.lorvino.qxai.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.toColorInt
import com.lorvino.qxai.util.ScreenUtils

/**
 * 通用弹窗工具类：用于显示带标题、内容以及可选左右按钮的动态圆角弹窗。
 * 支持单按钮（全宽）和双按钮（等宽）两种布局模式。
 */
object CommonDialog {

    /**
     * 展示通用弹窗
     * @param context 上下文
     * @param title 标题内容（可选）
     * @param message 提示内容
     * @param cancelText 左侧取消按钮文本（若为空则不显示左侧）
     * @param confirmText 右侧确认按钮文本（若为空则不显示右侧，左侧全宽）
     * @param onShown 弹窗显示时的回调
     * @param onDismiss 点击任一按钮后的回调，参数 0 为取消，1 为确认
     */
    fun showDialog(
        context: Context,
        title: String? = null,
        message: String? = null,
        cancelText: String? = null,
        confirmText: String? = null,
        onShown: (() -> Unit)? = null,
        onDismiss: ((Int) -> Unit)? = null
    ): DialogHandle {
        // The transparent window background lets the root view's rounded GradientDrawable set the
        // visible shape instead of the default window frame.
        val dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // Back key and outside touches cannot close it; the button row always gets at least one
        // button, so a tap there is the way out.
        dialog.setCancelable(false)
        // The onButton lambda dismisses first and then forwards 0 for cancel or 1 for confirm; a
        // null onDismiss still lets the tap close the dialog.
        dialog.setContentView(
            buildContentView(
                context = context,
                title = title,
                message = message,
                cancelText = cancelText,
                confirmText = confirmText,
                onButton = { buttonIndex ->
                    dialog.dismiss()
                    onDismiss?.invoke(buttonIndex)
                }
            )
        )

        dialog.show()
        dialog.window?.run {
            // The window size is set after show(); the width is whatever ScreenUtils.getClampedPx
            // returns for 275, and the height wraps the built content.
            setLayout(ScreenUtils.getClampedPx(context, 275), ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
        // onShown runs synchronously after show() and the window sizing, before any button can be
        // tapped.
        onShown?.invoke()

        return DialogHandle(dialog)
    }

    /**
     * 内部构建弹窗视图的方法，采用纯代码动态构建。
     */
    private fun buildContentView(
        context: Context,
        title: String?,
        message: String?,
        cancelText: String?,
        confirmText: String?,
        onButton: (Int) -> Unit
    ): View {
        // Shorthand for the file's rounding dpToPx; for example, the 24 dp corner radius at
        // density 3 becomes 72 px.
        val px = { dp: Int -> dp.dpToPx(context) }

        // The root keeps exactly two children: index 0 is the text container and index 1 is the
        // footer holding the divider and button row. The lookup in the also block depends on this
        // order.
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The white fill lives on the root, and the buttons use transparent backgrounds, so
            // this drawable alone gives the card its white color and 24 dp corners.
            background = GradientDrawable().apply {
                cornerRadius = px(24).toFloat()
                setColor(Color.WHITE)
            }
        }.apply {
            addView(
                LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    // Bottom padding is 0 because the gap under the text comes from the footer's
                    // 20 dp top margin.
                    setPadding(px(25), px(18), px(25), 0)
                }.also { contentContainer ->
                    if (!title.isNullOrEmpty()) {
                        // The title is added only when it is neither null nor empty, so an empty
                        // string behaves like a missing title.
                        contentContainer.addView(
                            TextView(context).apply {
                                text = title
                                setTextColor("#141C28".toColorInt())
                                textSize = 16f
                                setTypeface(typeface, Typeface.BOLD)
                                gravity = Gravity.CENTER
                            },
                            newLayoutParams(
                                width = ViewGroup.LayoutParams.MATCH_PARENT,
                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        )
                    }

                    // When both title and message are empty, the text container holds no views and
                    // only its 18 dp top padding remains above the footer.
                    if (!message.isNullOrEmpty()) {
                        contentContainer.addView(
                            TextView(context).apply {
                                text = message
                                setTextColor("#3F4755".toColorInt())
                                textSize = 16f
                                // Adds 6 dp of extra space between lines while keeping the
                                // multiplier at 1.
                                setLineSpacing(px(6).toFloat(), 1f)
                                gravity = Gravity.CENTER
                            },
                            newLayoutParams(
                                width = ViewGroup.LayoutParams.MATCH_PARENT,
                                height = ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                // The 8 dp gap is applied only when a title sits above the
                                // message; otherwise the message starts directly under the 18 dp
                                // padding.
                                if (!title.isNullOrEmpty()) {
                                    topMargin = px(8)
                                }
                            }
                        )
                    }
                },
                newLayoutParams(
                    width = ViewGroup.LayoutParams.MATCH_PARENT,
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )

            addView(
                LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL

                    addView(
                        View(context).apply {
                            // A 1 dp grey horizontal rule separating the text from the buttons.
                            setBackgroundColor("#F0F2F5".toColorInt())
                        },
                        newLayoutParams(width = ViewGroup.LayoutParams.MATCH_PARENT, height = px(1))
                    )

                    // This 48 dp row is left empty here; the buttons are added after the whole
                    // tree is built, by fetching this row as child 1 of child 1.
                    addView(
                        LinearLayout(context).apply {
                            orientation = LinearLayout.HORIZONTAL
                        },
                        newLayoutParams(width = ViewGroup.LayoutParams.MATCH_PARENT, height = px(48))
                    )
                },
                newLayoutParams(
                    width = ViewGroup.LayoutParams.MATCH_PARENT,
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Fixed 20 dp space between the text area and the divider.
                    topMargin = px(20)
                }
            )
        }.also { rootView ->
            // 按钮区域：底部容器中分割线之后的水平布局
            val buttonsContainer = (rootView.getChildAt(1) as LinearLayout).getChildAt(1) as LinearLayout
            // Both flags use isNullOrEmpty, so an empty text and a null text both mean that button
            // is absent.
            val hasCancelButton = !cancelText.isNullOrEmpty()
            val hasConfirmButton = !confirmText.isNullOrEmpty()

            // With both texts, the row holds grey cancel (index 0), a 1 dp divider and blue
            // confirm (index 1). Width 0 with weight 1 on each button splits the width left over
            // after the divider evenly between them.
            if (hasCancelButton && hasConfirmButton) {
                buttonsContainer.addView(
                    createButton(context, cancelText!!, "#3F4755".toColorInt()) {
                        onButton.invoke(0)
                    },
                    newLayoutParams(width = 0, height = ViewGroup.LayoutParams.MATCH_PARENT, weight = 1f)
                )

                buttonsContainer.addView(
                    View(context).apply {
                        setBackgroundColor("#F0F2F5".toColorInt())
                    },
                    newLayoutParams(width = px(1), height = ViewGroup.LayoutParams.MATCH_PARENT)
                )

                buttonsContainer.addView(
                    createButton(context, confirmText!!, "#2879FF".toColorInt()) {
                        onButton.invoke(1)
                    },
                    newLayoutParams(width = 0, height = ViewGroup.LayoutParams.MATCH_PARENT, weight = 1f)
                )
            } else {
                // One text or none: a single full-width blue button, unlabelled when both are
                // empty, so the dialog can still be closed. It reports 1 even when its text is
                // cancelText.
                buttonsContainer.addView(
                    createButton(
                        context,
                        if (hasConfirmButton) confirmText!! else cancelText.orEmpty(),
                        "#2879FF".toColorInt()
                    ) {
                        onButton.invoke(1)
                    },
                    newLayoutParams(
                        width = ViewGroup.LayoutParams.MATCH_PARENT,
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
            }
        }
    }

    /**
     * 创建透明背景并带有点击事件的按钮。
     */
    private fun createButton(
        context: Context,
        text: String,
        textColor: Int,
        onClick: () -> Unit
    ): Button {
        // All buttons share one look and differ only in text, color and click action; the
        // transparent background keeps the card's white and rounded corners visible behind them.
        return Button(context).apply {
            this.text = text
            // Turning off all-caps keeps the caller's text as written, since the default Button
            // style can upper-case labels.
            isAllCaps = false
            gravity = Gravity.CENTER
            background = ColorDrawable(Color.TRANSPARENT)
            setTypeface(typeface, Typeface.NORMAL)
            textSize = 15f
            setTextColor(textColor)
            // Dropping the font padding removes the extra space above and below the glyphs, so the
            // text centers inside the 48 dp row.
            setIncludeFontPadding(false)
            setLetterSpacing(0f)
            setOnClickListener { onClick() }
        }
    }

    /**
     * Duplicate of the rounding used in BottomDialog: 25 dp at density 2.625 gives 65.625 + 0.5 =
     * 66.125, truncated to 66 px.
     */
    private fun Int.dpToPx(context: Context): Int {
        return (this * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * The weight defaults to 0, so only the two equal-width buttons in the two-button layout set a
     * weight.
     */
    private fun newLayoutParams(
        width: Int,
        height: Int,
        weight: Float = 0f
    ): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(width, height, weight)
    }

    /**
     * 弹窗句柄，持有所展示的弹窗实例。
     */
    class DialogHandle(private val dialog: Dialog) {
    }
}
