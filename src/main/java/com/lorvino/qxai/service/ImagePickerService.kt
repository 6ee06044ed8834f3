package com.lorvino.qxai.service

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import app.ui.feedback.ToastHelper
import app.ui.PictureSelectorStyles
import c3.g_2
import com.bumptech.glide.load.resource.bitmap.d0_2
import com.lorvino.qxai.api.ApiManager
import com.lorvino.qxai.model.ApiResponse
import com.lorvino.qxai.model.UploadFileModel
import com.lorvino.qxai.util.LoadingHUD
import com.lorvino.qxai.util.LogUtil
import com.lorvino.qxai.util.PermissionUtils
import com.luck.picture.lib.R
import com.luck.picture.lib.entity.LocalMedia
import g3.a_2
import g3.b_2
import io.reactivex.Observable
import j3.d_2
import j3.n_2
import java.io.File
import kotlin.random.Random
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.e_2
import top.zibin.luban.h_2

/**
 * 图片选择器服务
 * 负责图片选择、压缩和上传
 */
object ImagePickerService {

    /**
     * 选择并上传图片
     * @param activity 必须为 FragmentActivity
     * @param callback 上传完成回调，返回服务器 URL，失败时为空字符串
     */
    @JvmStatic
    fun pickCompressUploadImage(activity: Activity, callback: (String) -> Unit) {
        // This is rejected before any permission request, and the callback gets "" as for any
        // other failure.
        if (activity !is FragmentActivity) {
            LogUtil.warn("ImagePickerService", "pickCompressUploadImage: activity 需为 FragmentActivity")
            callback("")
            return
        }
        PermissionUtils.requestPermissions(
            activity as ComponentActivity,
            PermissionUtils.MediaPermissions.getPermissions(),
            true,
            true,
            "允许访问相册",
            "请授权相册权限以便上传、下载或发送图片、视频。",
            "相册权限说明",
            "请授权相册权限以便上传、下载或发送图片、视频。"
        ) { result ->
            if (result.isSuccess) {
                openPicker(activity as FragmentActivity, callback)
            } else {
                // If permission is not granted, the picker is not opened and the callback receives
                // "".
                callback("")
            }
        }
    }

    fun openPicker(activity: FragmentActivity, callback: (String) -> Unit) {
        val selectorStyle = s3.a_2()
        val styles = PictureSelectorStyles
        selectorStyle.h(styles.createTitleBarStyle())
        selectorStyle.f(styles.createBottomNavBarStyle(activity))
        selectorStyle.g(styles.createSelectMainStyle(activity))

        g_2.a(activity)
            .c(d3.d_2.c())
            .v(selectorStyle)
            .n(getImageEngine())
            .i(false)
            .q(::isFiltered)
            .u(1)
            .m(createPickerCallback())
            .r("date_modified DESC")
            .c(true)
            .h(true)
            .g(false)
            .b(false)
            .f(false)
            .j(false)
            .l(true)
            .k(true)
            .e(true)
            .o(1)
            .s(-1)
            .d(true)
            .t(null)
            .a(PickResultCallback(callback))
    }

    // --- 私有回调联动 ---

    private fun createPickerCallback(): a_2 {
        return a_2 { context, list, callback ->
            compressImages(context, list, callback)
        }
    }

    private fun compressImages(context: Context, list: ArrayList<LocalMedia>, callback: d_2) {
        e_2.j(context)
            .q(list)
            .l(10)
            .r(CompressCallback(callback))
            .m()
    }

    private fun getImageEngine(): b_2 {
        return GlideImageEngine
    }

    private fun isFiltered(media: LocalMedia): Boolean {
        return false
    }

    /**
     * 上传文件到服务器
     */
    fun uploadFile(localPath: String, callback: (String) -> Unit) {
        val file = File(localPath)
        if (!file.exists()) {
            ToastHelper.show("文件不存在")
            callback("")
            return
        }

        // The HUD is shown only after the existence check, and both subscribe handlers hide it.
        LoadingHUD.show()

        // 根据文件路径判断图片类型
        val imageType = if (localPath.lowercase().contains(".gif")) {
            "gif"
        } else {
            "jpeg"
        }

        // 生成文件名：五位随机数 + 当前毫秒时间戳 + 扩展名
        val randomNumber = (10_000..99_999).random(Random)
        // The name is five random digits followed by the millisecond time, so 48213 plus a
        // 13-digit time gives an 18-digit name ending in .jpeg or .gif.
        val fileName = "${randomNumber}${System.currentTimeMillis()}.${imageType}"

        // 根据图片类型设置MIME类型
        val mimeType = if (imageType == "gif") "image/gif" else "image/jpeg"

        // 构建 multipart/form-data 请求
        val requestFile = RequestBody.create(
            mimeType.toMediaTypeOrNull(),
            file
        )
        // Any path without ".gif" in it, ignoring case, is sent as image/jpeg whatever its real
        // format.
        val body = MultipartBody.Part.createFormData("file", fileName, requestFile)

        // No extra form fields are sent with the file part.
        val params = emptyMap<String, Any>()

        // 调用上传接口
        val observable: Observable<ApiResponse<UploadFileModel>> =
            ApiManager.getService().uploadFile(body, params)
        ApiManager.getTransformer()
            .invoke(observable)
            .subscribe(
                { response ->
                    LoadingHUD.hide()
                    // Both the success flag and a non-empty fileUrl are required. This check is
                    // what backs the non-null assertions in the success branch.
                    if (response.isSuccess() && !response.data?.fileUrl.isNullOrEmpty()) {
                        // 成功后删除压缩图片缓存
                        file.delete()
                        // The local file is deleted on every outcome before the callback runs:
                        // success, server failure and request error.
                        callback(response.data!!.fileUrl!!)
                    } else {
                        // 失败后也删除压缩图片缓存
                        file.delete()
                        ToastHelper.show("上传失败")
                        callback("")
                    }
                },
                { e ->
                    // 失败后删除压缩图片缓存
                    file.delete()
                    LoadingHUD.hide()
                    // The error's own message is shown when it has one, otherwise the generic
                    // failure text.
                    ToastHelper.show(e.message ?: "上传失败")
                    callback("")
                }
            )
    }

    // --- 内部类 / 回调 ---

    private object GlideImageEngine : b_2 {
        override fun a(context: Context, url: String, imageView: ImageView) {
            if (!t3.a_2.a(context)) return
            com.bumptech.glide.b_2.t(context).s(url).x0(imageView)
        }

        override fun b(context: Context) {
            com.bumptech.glide.b_2.t(context).w()
        }

        override fun c(context: Context) {
            com.bumptech.glide.b_2.t(context).v()
        }

        override fun d(context: Context, url: String, imageView: ImageView) {
            if (!t3.a_2.a(context)) return
            com.bumptech.glide.b_2.t(context)
                .m().A0(url).W(180, 180).e0(0.5f)
                .k0(com.bumptech.glide.load.resource.bitmap.l_2(), d0_2(8))
                .X(R.drawable.ps_image_placeholder).x0(imageView)
        }

        override fun e(context: Context, imageView: ImageView, url: String, width: Int, height: Int) {
            if (!t3.a_2.a(context)) return
            com.bumptech.glide.b_2.t(context).s(url).W(width, height).x0(imageView)
        }

        override fun f(context: Context, url: String, imageView: ImageView) {
            if (!t3.a_2.a(context)) return
            com.bumptech.glide.b_2.t(context)
                .s(url).W(200, 200).c().X(R.drawable.ps_image_placeholder).x0(imageView)
        }
    }

    private class PickResultCallback(
        private val callback: (String) -> Unit
    ) : n_2 {
        /**
         * Cancelling does not invoke the callback, so the caller gets no result in that case.
         */
        override fun a() {
            // 取消处理
        }

        override fun b(list: ArrayList<LocalMedia>?) {
            if (list.isNullOrEmpty()) {
                callback("")
                return
            }
            // Only the first selected item is uploaded; any others are ignored.
            val media = list[0]

            // 获取图片路径
            val pictureData = media.h() ?: media.x() ?: media.v()
            
            // The path is taken from h(), then x(), then v(). An empty string from h() does not
            // fall through to the others and ends here.
            if (pictureData.isNullOrEmpty()) {
                callback("")
                return
            }
            
            // 判断是否为 GIF 图片
            val gifData = if (pictureData.contains("gif", true)) {
                // For a GIF, h() is bypassed in favour of x(), then v(). If both are null, the
                // earlier path is used.
                media.x() ?: media.v()
            } else {
                null
            }
            
            // 使用 GIF 数据或主图片数据
            val uploadData = gifData ?: pictureData
            
            uploadFile(uploadData, callback)
        }
    }

    private class CompressCallback(
        private val callback: d_2
    ) : h_2 {
        override fun a() {
            // 压缩开始
        }

        /**
         * A failed compression reports a null path for the source, as does a success with a null
         * file.
         */
        override fun b(source: String?, e: Throwable?) {
            // 压缩失败
            callback.a(source, null)
        }

        override fun c(source: String?, file: File?) {
            // 压缩成功
            callback.a(source, file?.absolutePath)
        }
    }
}
