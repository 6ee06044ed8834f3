/*
 * Shows a non-cancellable update dialog and remembers it in currentDialog, so that dismiss() can
 * close it from elsewhere. Tapping cancel reports CANCEL, and tapping update reports UPDATE. In a
 * forced update there is no cancel button, and tapping update leaves the dialog open.
 */
package com.lorvino.qxai.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.lorvino.qxai.model.VersionModel
import com.lorvino.qxai.util.ScreenUtils
import app.ui.binding.VersionDialogBinding

/**
 * Version update dialog: 发现新版本 with the update notes.
 * A forced update hides the cancel button and keeps the dialog open after update is tapped.
 */
object AppVersionDialog {

    enum class Action { CANCEL, UPDATE }

    /**
     * Each call to show replaces this reference. An earlier dialog is not dismissed by show.
     */
    private var currentDialog: Dialog? = null

    fun dismiss() {
        // The isShowing check skips a dialog that is already closed. The reference is cleared in
        // every case.
        currentDialog?.takeIf { it.isShowing }?.dismiss()
        currentDialog = null
    }

    fun show(
        context: Context,
        model: VersionModel,
        onAction: (Action) -> Unit,
    ) {
        val dialog = Dialog(context).also { currentDialog = it }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val binding = VersionDialogBinding.inflate(LayoutInflater.from(context))
        dialog.setContentView(binding.root)
        dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(ScreenUtils.getClampedPx(context, 295), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog.setCancelable(false)

        binding.tvVersionTitle.text = "发现新版本"
        // Literal backslash-n pairs in updateContent become real line breaks, so "a\\nb" shows on
        // two lines, and a null updateContent becomes empty text.
        binding.tvVersionContent.text = (model.updateContent ?: "").replace("\\n", "\n")

        if (model.forceUpdate) {
            // The spacer is hidden together with the cancel button, so the update button stands
            // alone.
            binding.btnVersionCancel.visibility = View.GONE
            binding.spacerVersion.visibility = View.GONE
        } else {
            binding.btnVersionCancel.visibility = View.VISIBLE
            binding.spacerVersion.visibility = View.VISIBLE
        }

        binding.btnVersionCancel.isAllCaps = false
        binding.btnVersionCancel.letterSpacing = 0f
        binding.btnVersionUpdate.isAllCaps = false
        binding.btnVersionUpdate.letterSpacing = 0f

        binding.btnVersionCancel.setOnClickListener { v -> onCancelClick(dialog, onAction, v) }
        binding.btnVersionUpdate.setOnClickListener { v -> onUpdateClick(model, dialog, onAction, v) }

        dialog.show()
    }

    private fun onUpdateClick(
        model: VersionModel,
        dialog: Dialog,
        onAction: (Action) -> Unit,
        v: View,
    ) {
        // On a forced update both the dialog and currentDialog stay in place, so only dismiss()
        // closes it.
        if (!model.forceUpdate) {
            dialog.dismiss()
            currentDialog = null
        }
        onAction(Action.UPDATE)
    }

    private fun onCancelClick(dialog: Dialog, onAction: (Action) -> Unit, v: View) {
        // The cancel button is reachable only when the update is not forced, since it is hidden
        // otherwise.
        dialog.dismiss()
        currentDialog = null
        onAction(Action.CANCEL)
    }
}
