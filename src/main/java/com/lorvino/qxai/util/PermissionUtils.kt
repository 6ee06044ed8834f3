package com.lorvino.qxai.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.ui.feedback.BlurBanner
import com.lorvino.qxai.dialog.CommonDialog
import java.lang.ref.WeakReference
import java.util.UUID

object PermissionUtils {

    /**
     * 权限结果
     */
    data class PermissionResult(
        private val grantedList: List<String>,
        private val deniedList: List<String>,          // 临时拒绝：rationale=true 的拒绝
        private val permanentlyDeniedList: List<String> // 永久拒绝：rationale=false 的拒绝
    ) {
        /** 判断是否全部授予 */
        val isSuccess: Boolean
            get() = deniedList.isEmpty() && permanentlyDeniedList.isEmpty()
    }

    /**
     * 预设常用权限组
     */
    object MediaPermissions {

        /**
         * Chosen once, when the object is first used: API 33 and above asks for READ_MEDIA_IMAGES,
         * older releases for READ_EXTERNAL_STORAGE.
         */
        private val requiredPermissions: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        fun getPermissions(): Array<String> {
            return requiredPermissions
        }
    }

    /**
     * 核心申请方法（回调风格）
     * @param activity 当前 Activity 实例（必须是 ComponentActivity）
     * @param permissions 需要申请的权限数组
     * @param showGuideTitle 是否展示顶部 banner 引导（默认为 false）
     * @param isRefuseContinue 存在永久拒绝的权限时是否弹出去设置的对话框（默认为 false）
     * @param title 去设置对话框的标题
     * @param message 去设置对话框的内容
     * @param topGuideTitle 顶部 banner 引导标题
     * @param topGuideMessage 顶部 banner 引导内容
     * @param callback 权限结果回调
     */
    fun requestPermissions(
        activity: ComponentActivity,
        permissions: Array<String>,
        showGuideTitle: Boolean = false,
        isRefuseContinue: Boolean = false,
        title: String = "权限说明",
        message: String = "请授予相关权限以正常使用功能。",
        topGuideTitle: String = "权限说明",
        topGuideMessage: String = "请授予相关权限以正常使用功能。",
        callback: (PermissionResult) -> Unit
    ) {

        // An empty request counts as success, because isSuccess is true when every list is empty,
        // and no launcher is registered.
        if (permissions.isEmpty()) {
            callback.invoke(PermissionResult(emptyList(), emptyList(), emptyList()))
            return
        }


        val toRequest = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }

        //所有权限都已授予
        if (toRequest.isEmpty()) {
            callback.invoke(PermissionResult(permissions.toList(), emptyList(), emptyList()))
            return
        }

        //至少一个权限未授予，展示 banner 引导
        if (showGuideTitle) {
            BlurBanner.show(activity, topGuideTitle, topGuideMessage)
        }

        // The result callback reaches the launcher that register() returns through this variable,
        // so the callback can unregister it after dispatch.
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        // Registered straight on the registry, with no lifecycle owner, so it is never released
        // automatically. The random key gives each call its own entry, even within one millisecond.
        launcher = activity.activityResultRegistry.register(
            "permission_${UUID.randomUUID()}",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->

            dispatchPermissionResult(isRefuseContinue, showGuideTitle, activity, topGuideTitle, topGuideMessage, title, message, callback, launcher, result, permissions)
        }

        // Launches the whole array, so permissions that were already granted also come back in the
        // result map and land in grantedList.
        launcher.launch(permissions)
    }

    private fun dispatchPermissionResult(
        isRefuseContinue: Boolean,
        showGuideTitle: Boolean,
        activity: ComponentActivity,
        topGuideTitle: String,
        topGuideMessage: String,
        title: String,
        message: String,
        callback: (PermissionResult) -> Unit,
        launcher: ActivityResultLauncher<Array<String>>,
        result: Map<String, Boolean>,
        permissions: Array<String>
    ) {

        val grantedList = mutableListOf<String>()
        val deniedList = mutableListOf<String>()           // 临时拒绝：rationale=true 的拒绝
        val permanentlyDeniedList = mutableListOf<String>() // 永久拒绝：rationale=false 的拒绝

        // Rationale is read after the system prompt has returned. A denial with rationale false
        // means the system will not prompt again.
        result.forEach { (permission, isGranted) ->
            when {
                isGranted -> {
                    // 已授予
                    grantedList.add(permission)
                }
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) -> {
                    // 永久拒绝：用户勾选「不再询问」或系统限制
                    permanentlyDeniedList.add(permission)
                }
                else -> {
                    // 临时拒绝：用户拒绝但未勾选「不再询问」
                    deniedList.add(permission)
                }
            }
        }
        // A request the system cancelled (one already in flight, say) answers an empty map:
        // nothing was granted, so each permission counts as denied for now.
        if (result.isEmpty()) deniedList.addAll(permissions)

        val permissionResult = PermissionResult(
            grantedList = grantedList,
            deniedList = deniedList,
            permanentlyDeniedList = permanentlyDeniedList
        )

        // The settings dialog opens only when the caller opted in and at least one permission is
        // permanently denied. Otherwise the guide banner is closed.
        if (isRefuseContinue && permanentlyDeniedList.isNotEmpty()) {
            //有权限还没有授予
            if (showGuideTitle && isBannerNotShowing()) {
                BlurBanner.show(activity, topGuideTitle, topGuideMessage)
            }
            showSettingsDialog(activity, title, message)
        } else {
            //关闭 banner 引导
            BlurBanner.dismiss()
        }
        // Fires at once, before the user answers the settings dialog, so the result reflects the
        // state right after the prompt.
        callback.invoke(permissionResult)
        launcher.unregister()
    }

    private fun showSettingsDialog(
        activity: Activity,
        title: String,
        message: String
    ) {
        CommonDialog.showDialog(
            context = activity,
            title = title,
            message = message,
            cancelText = "取消",
            confirmText = "去设置"
        ) { which ->
            BlurBanner.dismiss()
            // The banner closes on any choice. Only which == 1 opens this app's details page in
            // system settings.
            if (which == 1) {
                val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", activity.packageName, null)
                }
                activity.startActivity(intent)
            }
        }
    }

    /**
     * True when the field holds no WeakReference or a cleared one. Any reflection failure also
     * returns true, which lets the banner be shown again.
     */
    private fun isBannerNotShowing(): Boolean {
        try {
            val field = BlurBanner::class.java.getDeclaredField("bannerRef")
            field.isAccessible = true
            val ref = field.get(BlurBanner) as? WeakReference<*>
            return ref?.get() == null
        } catch (_: Exception) {
            return true
        }
    }
}
