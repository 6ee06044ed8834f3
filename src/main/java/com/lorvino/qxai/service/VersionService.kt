/*
 * Checks the server for an app update and shows an update dialog when one is needed. dialogState
 * (0, 1 or 2) lets callers tell whether this flow is still pending. fetchAndShowVersionDialog
 * calls fetchVersion, which retries after failures up to a limit, then showVersionDialogIfNeeded,
 * and finally handleUpdate, which opens the store or a download link. Once a fetch succeeds, later
 * calls do nothing. Requests are held in one CompositeDisposable that disposeRequests clears for
 * good.
 */
package com.lorvino.qxai.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.ui.MarketJumper
import com.lorvino.qxai.api.ApiManager
import com.lorvino.qxai.dialog.AppVersionDialog
import com.lorvino.qxai.model.ApiResponse
import com.lorvino.qxai.model.VersionModel
import com.lorvino.qxai.util.AppInfo
import com.lorvino.qxai.util.AppPrefs
import com.lorvino.qxai.util.LogUtil
import io.reactivex.disposables.CompositeDisposable

object VersionService {

    private const val TAG = "VersionService"

    // 0: not handled yet, 1: dialog showing, 2: finished
    private var dialogState: Int = 0

    private var cachedVersion: VersionModel? = null
    /**
     * Once true, fetchVersion returns at once without calling its completion, so the check happens
     * once per process.
     */
    private var versionFetched: Boolean = false
    /**
     * Drops overlapping calls while a request is pending.
     */
    private var fetching: Boolean = false
    private var retryCount: Int = 0

    private val disposables = CompositeDisposable()

    fun getDialogState(): Int {
        return dialogState
    }

    private fun setDialogStateDone() {
        dialogState = 2
    }

    fun fetchAndShowVersionDialog(context: Context, networkError: (() -> Unit)? = null) {
        fetchVersion({ versionNeeded ->
            if (versionNeeded) {
                showVersionDialogIfNeeded(context)
            } else {
                setDialogStateDone()
            }
        }, networkError)
    }

    fun dismissVersionDialog() {
        AppVersionDialog.dismiss()
        setDialogStateDone()
    }

    fun disposeRequests() {
        // After this, RxJava disposes any later request as soon as it is added.
        disposables.dispose()
    }

    private fun fetchVersion(completion: ((Boolean) -> Unit)?, networkError: (() -> Unit)?) {
        if (fetching) return
        if (versionFetched) return

        fetching = true
        val body = ApiManager.buildEncryptedBody(emptyMap<String, Any>())
        val disposable = ApiManager.applySchedulers<ApiResponse<VersionModel>>()
            .invoke(ApiManager.service.checkVersion(body))
            .subscribe({ response ->
                fetching = false
                if (response.isSuccess) {
                    versionFetched = true
                    cachedVersion = response.data
                    // True only when data is present; showVersionDialogIfNeeded then checks
                    // needUpdate.
                    completion?.invoke(response.data != null)
                } else {
                    // A non-success response is retried the same way as a network error.
                    retryFetchWithDelay(completion, networkError)
                }
            }, { error ->
                fetching = false
                LogUtil.error(TAG, "版本检测异常: ${error.message}")
                retryFetchWithDelay(completion, networkError)
            })

        disposables.add(disposable)
    }

    private fun retryFetchWithDelay(completion: ((Boolean) -> Unit)?, networkError: (() -> Unit)?) {
        // Starting from 0, failures raise the count to 1, 2 and 3, each retried after 1 second.
        // The fourth failure sees 3 > 2, resets the count and gives up, so there are four attempts
        // in all.
        if (retryCount > 2) {
            retryCount = 0
            setDialogStateDone()
            networkError?.invoke()
            return
        }
        retryCount++
        Handler(Looper.getMainLooper()).postDelayed({ fetchVersion(completion, networkError) }, 1000)
    }

    private fun showVersionDialogIfNeeded(context: Context) {
        val vm = cachedVersion
        if (vm == null || !vm.needUpdate) {
            setDialogStateDone()
            return
        }

        if (!vm.forceUpdate) {
            // The key pairs the installed version with the target version, with "unknown" when the
            // target is null. The flag is written before the dialog shows, so a non-forced dialog
            // appears once per pair.
            val key = "tc_version_dialog_" + AppInfo.versionName + "_" + (vm.targetVersion ?: "unknown")
            if (AppPrefs.getBoolean(key, false)) {
                setDialogStateDone()
                return
            }
            AppPrefs.putBoolean(key, true)
        }

        // State stays 1 while the dialog is open.
        dialogState = 1
        AppVersionDialog.show(context, vm) { action ->
            when (action) {
                AppVersionDialog.Action.CANCEL -> {
                    setDialogStateDone()
                }
                AppVersionDialog.Action.UPDATE -> {
                    // For a forced update the state stays 1 after the user taps update, so callers
                    // keep waiting.
                    if (!vm.forceUpdate) setDialogStateDone()
                    handleUpdate(vm, context)
                }
                else -> {}
            }
        }
    }

    private fun handleUpdate(vm: VersionModel, context: Context) {
        // A null updateType does nothing, and so does any value other than "store" or "direct".
        val updateType = vm.updateType ?: return
        if (updateType == "store") {
            openAppStore(context, vm.downloadUrl)
        } else if (updateType == "direct") {
            val url = vm.downloadUrl
            if (!url.isNullOrEmpty()) {
                openDownloadUrl(context, url)
            } else {
                // A direct update with no URL falls back to the store page with no link.
                openAppStore(context, null)
            }
        }
    }

    private fun openAppStore(context: Context, link: String?) {
        MarketJumper.openUpgradePage(context, link)
    }

    private fun openDownloadUrl(context: Context, urlString: String) {
        try {
            // NEW_TASK lets this start from a non-Activity context. Failures such as a missing
            // handler are logged.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            LogUtil.error(TAG, "打开 URL 失败: ${e.message}")
        }
    }
}
