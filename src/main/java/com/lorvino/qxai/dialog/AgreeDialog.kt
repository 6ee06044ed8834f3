/*
 * Builds a non-cancellable privacy dialog from one inflated layout and switches its title,
 * message, scroll height, footer and button labels by Style. Each button dismisses the dialog and
 * then reports exactly one Action through the caller's callback, so the caller decides what
 * follows. In the agree flavour the footer is a SpannableString whose two bracketed titles become
 * coloured, non-underlined links that open web pages under ApiConfig.prodBaseUrl. Nothing is kept
 * between calls, and every show builds a new Dialog.
 */
package com.lorvino.qxai.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.lorvino.qxai.api.ApiConfig
import com.lorvino.qxai.util.ScreenUtils
import app.ui.binding.PrivacyDialogBinding
import app.web.nav.WebLauncher

/**
 * Shared privacy dialog. Two flavours:
 *  - [Style.AGREE]: agree flow (同意/不同意) with links to the 用户协议/隐私政策.
 *  - [Style.FORCE]: 退出应用/再次查看.
 */
object AgreeDialog {

    enum class Style { AGREE, FORCE }

    /**
     * AGREE_CONFIRM and AGREE_CANCEL come only from the AGREE layout's buttons, and FORCE_EXIT and
     * FORCE_REVIEW only from the FORCE layout's buttons.
     */
    enum class Action { AGREE_CONFIRM, AGREE_CANCEL, FORCE_EXIT, FORCE_REVIEW }

    /**
     * Because the dialog is not cancellable, back presses and outside taps do not close it, so the
     * user can leave it only through one of the two buttons.
     */
    fun show(context: Context, style: Style, onAction: (Action) -> Unit) {
        val dialog = Dialog(context)
        // The window feature has to be requested before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val binding = PrivacyDialogBinding.inflate(LayoutInflater.from(context))
        dialog.setContentView(binding.root)
        dialog.window?.let {
            // The transparent window background means only the inflated layout's own background is
            // drawn, with no default dialog frame around it.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(ScreenUtils.getClampedPx(context, 295), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog.setCancelable(false)

        // Both flavours get the same button visuals. Only their text and click listeners differ
        // below.
        styleButtons(context, binding)

        if (style == Style.FORCE) {
            binding.tvPrivacyTitle.text = "温馨提示"
            // The existing layoutParams are changed in place. This takes effect because the views
            // are first measured after dialog.show(). FORCE gets a 100dp message area, against
            // 170dp in AGREE.
            binding.scrollMessage.layoutParams.height = dpToPx(context, 100)
            binding.tvPrivacyMessage.text = forceTip
            // The footer carries only the agreement links, so it is hidden in the FORCE flavour.
            binding.tvPrivacyFooter.visibility = View.GONE
            binding.btnPrivacyCancel.text = "退出应用"
            binding.btnPrivacyConfirm.text = "再次查看"
            binding.btnPrivacyCancel.setOnClickListener { v -> onForceExitClick(dialog, onAction, v) }
            binding.btnPrivacyConfirm.setOnClickListener { v -> onForceReviewClick(dialog, onAction, v) }
        } else {
            binding.tvPrivacyTitle.text = "隐私保护提示"
            binding.scrollMessage.layoutParams.height = dpToPx(context, 170)
            binding.tvPrivacyMessage.text = privacyTip
            binding.tvPrivacyFooter.visibility = View.VISIBLE
            val agreement = SpannableString(agreementTip)
            val color = Color.parseColor("#3155EF")
            addClickableLink(context, agreement, "《用户协议》", color, "用户协议", "/service-agreement-app")
            addClickableLink(context, agreement, "《隐私政策》", color, "隐私政策", "/privacy-agreement-app")
            binding.tvPrivacyFooter.text = agreement
            // Without LinkMovementMethod, taps never reach the ClickableSpans. The transparent
            // highlight stops a pressed link from drawing a coloured box behind it.
            binding.tvPrivacyFooter.movementMethod = LinkMovementMethod.getInstance()
            binding.tvPrivacyFooter.highlightColor = Color.TRANSPARENT
            binding.btnPrivacyCancel.text = "不同意"
            binding.btnPrivacyConfirm.text = "同意"
            binding.btnPrivacyCancel.setOnClickListener { v -> onDisagreeClick(dialog, onAction, v) }
            binding.btnPrivacyConfirm.setOnClickListener { v -> onAgreeClick(dialog, onAction, v) }
        }

        dialog.show()
    }

    /** Cancel: blue text on white with a blue outline; confirm: purple-to-blue vertical gradient with white text. */
    private fun styleButtons(context: Context, binding: PrivacyDialogBinding) {
        // The corner radius is 21dp converted to px; at density 2.0 that is (42 + 0.5).toInt() =
        // 42.
        val r = dpToPx(context, 21).toFloat()
        binding.btnPrivacyCancel.apply {
            isAllCaps = false
            letterSpacing = 0f
            stateListAnimator = null
            backgroundTintList = null
            setTextColor(Color.parseColor("#3155EF"))
            background = GradientDrawable().apply {
                cornerRadius = r
                setStroke(dpToPx(context, 1), Color.parseColor("#657FEC"))
                setColor(Color.WHITE)
            }
        }
        binding.btnPrivacyConfirm.apply {
            isAllCaps = false
            letterSpacing = 0f
            stateListAnimator = null
            backgroundTintList = null
            setTextColor(Color.WHITE)
            background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(Color.parseColor("#7C5FF8"), Color.parseColor("#3155EF")),
            ).apply { cornerRadius = r }
        }
    }

    /**
     * Only the first match of linkText is linked. If the text is not found, the method returns
     * without adding spans, so that link does not appear.
     */
    private fun addClickableLink(
        context: Context,
        spannable: SpannableString,
        linkText: String,
        color: Int,
        title: String,
        path: String,
    ) {
        val start = spannable.indexOf(linkText)
        if (start < 0) return
        val end = start + linkText.length
        // The path is appended directly to prodBaseUrl with no separator handling.
        val url = ApiConfig.prodBaseUrl + path
        // EXCLUSIVE_EXCLUSIVE means text inserted at either edge of the range is not covered by
        // the span.
        spannable.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(
            AgreementClickableSpan(context, url, title, color),
            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel; for example, 100dp
     * at density 2.75 gives 275.5, which becomes 275.
     */
    private fun dpToPx(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * The dialog is dismissed before the callback, so a callback that opens another dialog does
     * not stack it on top of this one.
     */
    private fun onAgreeClick(dialog: Dialog, onAction: (Action) -> Unit, v: View) {
        dialog.dismiss(); onAction(Action.AGREE_CONFIRM)
    }

    private fun onDisagreeClick(dialog: Dialog, onAction: (Action) -> Unit, v: View) {
        dialog.dismiss(); onAction(Action.AGREE_CANCEL)
    }

    private fun onForceReviewClick(dialog: Dialog, onAction: (Action) -> Unit, v: View) {
        dialog.dismiss(); onAction(Action.FORCE_REVIEW)
    }

    private fun onForceExitClick(dialog: Dialog, onAction: (Action) -> Unit, v: View) {
        dialog.dismiss(); onAction(Action.FORCE_EXIT)
    }

    /**
     * Keeps the dialog's context and opens the url in WebLauncher with a navbar titled title.
     */
    class AgreementClickableSpan(
        private val context: Context,
        private val url: String,
        private val title: String,
        private val color: Int,
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            WebLauncher.open(
                WebLauncher.WebConfig(context, url, showNavbar = true, navBarTitle = title),
            )
        }

        /**
         * Overrides the default link look: it applies the given colour and removes the underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = false
        }
    }

    private const val privacyTip = "亲爱的用户，欢迎您使用轻息AI！我们重视用户隐私并会严格按照相关法律法规的要求以及轻息AI《用户协议》、《隐私政策》的约定保护您的权益，我们特别提醒您注意以下事项：\n" + "• 我们非常重视对您个人信息的保护，承诺严格按照轻息AI隐私权政策保护您的信息，如不同意该政策，很遗憾我们将无法提供服务。\n" + "• 在使用过程中，请根据您的需求谨慎授权您的个人信息。您可以通过《隐私政策》了解我们如何收集、使用、存储和保护您的个人信息，如有任何疑问或担忧，请随时联系我们的客服团队。\n" + "• 为保障轻息AI App 稳定运行或提供服务，轻息AI App 需向您申请必要的手机权限，包括读取电话状态权限（用于识别设备以便完成安全风控）、麦克风权限（用于输入、录制音频）以及《隐私政策》中所列举的其他具体使用功能时所需申请的权限类型。在轻息AI App 设置中，您可以自行查看并管理（开启或关闭）相应权限。"

    private const val forceTip = "我们非常重视对您个人信息的保护，承诺严格按照轻息AI隐私权政策保护您的信息，如不同意该政策，很遗憾我们将无法提供服务。"

    /**
     * This text must contain the exact strings 《用户协议》 and 《隐私政策》 passed to addClickableLink, or
     * those links are skipped.
     */
    private const val agreementTip = "我们承诺将尽全力守护您的个人信息安全！更多详情，敬请查阅轻息AI《用户协议》《隐私政策》全文。"
}
