/*
 * Shows a non-cancelable consent dialog from LoginAgreeDialogBinding with agree and disagree
 * buttons. Each button dismisses the dialog before running its callback. In the agreement
 * sentence, linkifyAgreement finds two bracketed phrases, colors them, and attaches an
 * AgreementLinkSpan to each. Tapping one opens WebLauncher on ApiConfig.prodBaseUrl plus a path,
 * with a navbar titled after the phrase.
 */
package com.lorvino.qxai.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.ui.binding.LoginAgreeDialogBinding
import app.web.nav.WebLauncher
import com.lorvino.qxai.api.ApiConfig
import com.lorvino.qxai.util.ScreenUtils

/**
 * 隐私协议与服务条款同意弹窗
 * 提供可点击的协议链接、同意与不同意按钮回调
 */
object PrivacyDialog {
    fun show(context: Context, onAgree: () -> Unit, onDisagree: () -> Unit) {
        val dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        val binding = LoginAgreeDialogBinding.inflate(LayoutInflater.from(context))
        dialog.setContentView(binding.root)
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ScreenUtils.getClampedPx(context, 295), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog.setCancelable(false)

        // Each keyword passed to linkifyAgreement must appear in this sentence exactly as written;
        // a keyword that is not found is skipped without error.
        val protocolText = SpannableString("阅读并同意《服务协议》和《隐私政策》")
        val protocolColor = Color.parseColor("#346AFF")
        // Only the first occurrence of each keyword is linked, because linkifyAgreement uses
        // indexOf.
        protocolText.linkifyAgreement(
            context,
            "《服务协议》",
            protocolColor,
            "服务协议",
            "/service-agreement-app"
        )
        protocolText.linkifyAgreement(
            context,
            "《隐私政策》",
            protocolColor,
            "隐私政策",
            "/privacy-agreement-app"
        )
        binding.tvProtocolText.text = protocolText
        // The TextView needs LinkMovementMethod before a ClickableSpan can receive taps; the
        // transparent highlight hides the tap highlight on the phrase.
        binding.tvProtocolText.movementMethod = LinkMovementMethod.getInstance()
        binding.tvProtocolText.highlightColor = Color.TRANSPARENT

        binding.btnDisagree.setOnClickListener {
            dialog.dismiss()
            onDisagree()
        }

        binding.btnAgree.setOnClickListener {
            dialog.dismiss()
            onAgree()
        }

        dialog.show()
    }

    private fun SpannableString.linkifyAgreement(
        context: Context,
        keyword: String,
        linkColor: Int,
        title: String,
        path: String
    ) {
        val start = indexOf(keyword)
        // indexOf returns -1 when the keyword is absent, and then no span is set.
        if (start < 0) return
        val end = start + keyword.length
        // The URL is a plain concatenation, for example prodBaseUrl followed by
        // "/privacy-agreement-app".
        val url = ApiConfig.prodBaseUrl + path
        // Both this span and updateDrawState apply the same link color to the phrase.
        setSpan(ForegroundColorSpan(linkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSpan(
            AgreementLinkSpan(context, url, title, linkColor),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    private class AgreementLinkSpan(
        private val context: Context,
        private val url: String,
        private val title: String,
        private val linkColor: Int
    ) : ClickableSpan() {
        /**
         * Opens the page with the stored context and shows a navbar whose title is the phrase
         * without its brackets.
         */
        override fun onClick(widget: View) {
            WebLauncher.open(
                WebLauncher.WebConfig(
                    context = context,
                    url = url,
                    showNavbar = true,
                    navBarTitle = title
                )
            )
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = linkColor
            // Turns off the underline that ClickableSpan draws by default, so the link is marked
            // by color alone.
            ds.isUnderlineText = false
        }
    }
}
