/*
 * Builds a full-screen overlay in code that asks the user to accept the service agreement, the
 * privacy policy and, when the one-key-login SDK reports one, the carrier's own protocol. Each
 * agreement name in the text is a tappable link that opens its URL through WebLauncher. The whole
 * tree is built once in the constructor and starts hidden, so the host must add getView() to its
 * own hierarchy and call show() and hide() itself. Once attached, the overlay turns off clipping
 * on all its ancestors and, on each layout, shifts itself up to the window's top edge.
 */
package com.lorvino.qxai.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.web.nav.WebLauncher
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.lorvino.qxai.R
import com.lorvino.qxai.api.ApiConfig
import com.lorvino.qxai.util.LogUtil
import org.json.JSONObject

/**
 * The callbacks only run from the button clicks; the dialog never hides itself, so the caller
 * decides whether to call hide() inside them.
 */
class OneKeyLoginAgreeDialog(
    private val context: Context,
    private val onAgree: () -> Unit,
    private val onDisagree: () -> Unit
) {

    /**
     * Built during construction, so every view, span and click listener already exists before
     * show() is first called.
     */
    private val view: View = createView()

    init {
        // Starts gone, so adding getView() to a layout does not show the overlay until show() is
        // called.
        view.visibility = View.GONE
    }

    private fun createView(): View {
        val rootView = LinearLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.parseColor("#80000000"))
            gravity = Gravity.CENTER
            orientation = LinearLayout.VERTICAL
            fitsSystemWindows = false
            // A clickable root consumes touches on the dimmed area, so they do not reach the views
            // underneath the overlay.
            isClickable = true
            isFocusable = true
            // Clipping on the ancestors must be off, or the upward translation and the enlarged
            // bottom set in adjustPositionOnLayout would be cut at the parent's bounds.
            addOnAttachStateChangeListener(ParentClipListener())
            addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                adjustPositionOnLayout(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
            }
        }

        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(25), dp(20), dp(25), dp(28))
            background = GradientDrawable().apply {
                cornerRadius = dp(16).toFloat()
                setColor(Color.WHITE)
            }
            layoutParams = LinearLayout.LayoutParams(
                dp(295),
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        rootView.addView(card)

        val title = TextView(context).apply {
            text = "服务协议及隐私保护"
            setTextColor(Color.parseColor("#141C28"))
            textSize = 16f
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
        }
        card.addView(title)

        // These stay empty or null unless the SDK returns both a protocol name and a URL, so the
        // carrier link is added fully or not at all.
        var operatorName = ""
        var protocolName: String? = null
        var operatorUrl: String? = null
        try {
            // Any failure here, such as malformed JSON, is logged, and the dialog falls back to
            // showing the two built-in links only.
            val operatorInfo = OneKeyLoginManager.getInstance().getOperatorInfo(context.applicationContext)
            if (!operatorInfo.isNullOrEmpty()) {
                val obj = JSONObject(operatorInfo)
                // optString returns an empty string for a missing key, so a missing key fails the
                // emptiness check below just like an empty value.
                val name = obj.optString("protocolName")
                val url = obj.optString("protocolUrl")
                if (!name.isNullOrEmpty() && !url.isNullOrEmpty()) {
                    operatorName = "《$name》"
                    protocolName = name
                    operatorUrl = url
                }
            }
        } catch (e: Exception) {
            LogUtil.error("OneKeyLoginAgreeDialog", "解析运营商协议失败: ${e.message}")
        }

        val contentText = if (operatorName.isNotEmpty()) {
            "阅读并同意《服务协议》和《隐私政策》以及$operatorName"
        } else {
            "阅读并同意《服务协议》和《隐私政策》"
        }
        val spannable = SpannableString(contentText)
        val linkColor = Color.parseColor("#346AFF")

        addLinkSpan(contentText, spannable, linkColor, this, "《服务协议》", "服务协议", ApiConfig.prodBaseUrl + "/service-agreement-app")
        addLinkSpan(contentText, spannable, linkColor, this, "《隐私政策》", "隐私政策", ApiConfig.prodBaseUrl + "/privacy-agreement-app")
        // protocolName and operatorUrl are local vars, so these null checks are what let them be
        // passed as non-null Strings.
        if (operatorName.isNotEmpty() && protocolName != null && operatorUrl != null) {
            addLinkSpan(contentText, spannable, linkColor, this, operatorName, protocolName, operatorUrl)
        }

        val content = TextView(context).apply {
            text = spannable
            // ClickableSpan.onClick only fires when the TextView has LinkMovementMethod; a
            // transparent highlight hides the tint shown while a link is pressed.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
            setTextColor(Color.parseColor("#3F4755"))
            textSize = 14f
            setLineSpacing(dp(6).toFloat(), 1f)
            gravity = Gravity.CENTER
        }
        card.addView(
            content,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dp(8)
            }
        )

        val buttonRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }
        // One LayoutParams instance is shared by both buttons, so both are 117dp by 42dp.
        val buttonSize = LinearLayout.LayoutParams(dp(117), dp(42))
        val disagree = Button(context).apply {
            text = "不同意"
            isAllCaps = false
            includeFontPadding = false
            letterSpacing = 0f
            setTextColor(Color.parseColor("#3155EF"))
            background = GradientDrawable().apply {
                cornerRadius = dp(21).toFloat()
                setStroke(dp(1), Color.parseColor("#3155EF"))
                setColor(Color.WHITE)
            }
            setOnClickListener { onDisagree() }
            // Clearing the state list animator and the elevation removes the default raised-button
            // shadow and its press animation.
            stateListAnimator = null
            elevation = 0f
        }
        val agree = Button(context).apply {
            text = "同意"
            isAllCaps = false
            includeFontPadding = false
            letterSpacing = 0f
            setTextColor(Color.WHITE)
            background = ContextCompat.getDrawable(context, R.drawable.dialog_btn_confirm)
            setOnClickListener { onAgree() }
            stateListAnimator = null
            elevation = 0f
        }
        buttonRow.addView(disagree, buttonSize)
        // The weighted spacer pushes the buttons to opposite edges: the card is 295dp wide with
        // 25dp padding on each side, leaving 245dp, and two 117dp buttons leave a gap of about
        // 11dp.
        buttonRow.addView(View(context), LinearLayout.LayoutParams(0, 0).apply { weight = 1f })
        buttonRow.addView(agree, buttonSize)
        card.addView(
            buttonRow,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(42)).apply {
                topMargin = dp(20)
            }
        )

        return rootView
    }

    companion object {
        /**
         * 布局变化时，若视图顶部在窗口中的位置大于 0，
         * 通过 translationY 将视图上移相同距离，并同时扩大自身的 bottom 边界。
         */
        private fun adjustPositionOnLayout(
            v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            // Does nothing while the overlay is hidden or before it has a real size, so hidden
            // instances are never moved.
            if (v.visibility != View.VISIBLE || bottom == 0) return
            // A parent that is not a View, such as the root of the window, means there is no
            // offset to correct.
            val parent = v.parent as? View ?: return
            val parentLocation = IntArray(2)
            parent.getLocationInWindow(parentLocation)
            val parentTop = parentLocation[1]
            // For example, parent top in window 80 and top 0 give absoluteTop 80. The view moves up
            // 80 px, and bottom grows by 80 so the backdrop still reaches the window bottom.
            val absoluteTop = parentTop + top
            // When the view already starts at or above the window top, the translation and bottom
            // are left as they are.
            if (absoluteTop > 0) {
                v.translationY = -absoluteTop.toFloat()
                // 扩展底部边界
                v.setBottom(bottom + absoluteTop)
            }
        }

        private fun addLinkSpan(
            text: String,
            spannable: SpannableString,
            linkColor: Int,
            dialog: OneKeyLoginAgreeDialog,
            linkText: String,
            title: String,
            url: String
        ) {
            // Only the first occurrence of linkText gets the spans. For example, 《服务协议》 starts at
            // index 5 of the content text and is 6 characters long, so the span covers 5 to 11; if
            // the text is missing, nothing is added.
            val start = text.indexOf(linkText)
            if (start < 0) return
            val end = start + linkText.length
            spannable.setSpan(ForegroundColorSpan(linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // updateDrawState sets the link color again and removes the underline that
            // ClickableSpan draws by default.
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Opens the URL with the dialog's context, with a navigation bar whose title
                    // is the agreement name without the brackets.
                    WebLauncher.open(WebLauncher.WebConfig(dialog.context, url, showNavbar = true, navBarTitle = title))
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = linkColor
                    ds.isUnderlineText = false
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * 遍历父视图层级，禁用 ClipChildren 和 ClipToPadding。
     */
    private class ParentClipListener : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            var parent = v.parent
            // Climbs until the parent is no longer a ViewGroup, which means it has reached the top
            // of the view hierarchy.
            while (parent is ViewGroup) {
                parent.clipChildren = false
                parent.clipToPadding = false
                parent = parent.getParent()
            }
        }

        /**
         * Nothing is restored on detach, so the ancestors keep clipping turned off after the
         * overlay is removed.
         */
        override fun onViewDetachedFromWindow(v: View) {}
    }

    fun show() {
        view.visibility = View.VISIBLE
    }

    fun hide() {
        view.visibility = View.GONE
    }

    fun getView(): View = view

    /**
     * Truncates rather than rounds: at density 2.75, dp(25) is 68.75 and becomes 68.
     */
    private fun dp(value: Int): Int = (value * context.resources.displayMetrics.density).toInt()

}
