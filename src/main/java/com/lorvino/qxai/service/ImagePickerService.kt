/*
 * Lets the user pick one image from the gallery, compresses it with Luban and uploads it, then
 * passes the server URL, or an empty string on failure, to the caller's callback. Control runs
 * from pickCompressUploadImage through the media-permission request to openPicker, whose
 * PictureSelector uses GlideImageEngine for thumbnails and CompressCallback to report Luban
 * results. PickResultCallback then chooses a local path and hands it to uploadFile, which shows
 * LoadingHUD until the request settles. When the picker is cancelled, the caller's callback is not
 * invoked.
 */
package com.lorvino.qxai.service

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.ui.feedback.ToastHelper
import app.ui.PictureSelectorStyles
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorvino.qxai.api.ApiManager
import com.lorvino.qxai.model.ApiResponse
import com.lorvino.qxai.model.UploadFileModel
import com.lorvino.qxai.util.LoadingHUD
import com.lorvino.qxai.util.LogUtil
import com.lorvino.qxai.util.PermissionUtils
import com.luck.picture.lib.R
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.utils.ActivityCompatHelper
import io.reactivex.Observable
import java.io.File
import kotlin.random.Random
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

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
        // A plain Activity is rejected at once with an empty result, before any permission prompt,
        // because openPicker needs a FragmentActivity.
        if (activity !is FragmentActivity) {
            LogUtil.warn("ImagePickerService", "pickCompressUploadImage: activity 需为 FragmentActivity")
            callback("")
            return
        }
        // A denied request also ends with an empty string, so the caller sees denial and failure
        // the same way.
        PermissionUtils.requestPermissions(
            activity,
            PermissionUtils.MediaPermissions.getPermissions(),
            true,
            true,
            "允许访问相册",
            "请授权相册权限以便上传、下载或发送图片、视频。",
            "相册权限说明",
            "请授权相册权限以便上传、下载或发送图片、视频。"
        ) { result ->
            if (result.isSuccess) {
                openPicker(activity, callback)
            } else {
                callback("")
            }
        }
    }

    /**
     * Does not request permissions itself, so calling it directly skips the prompt that
     * pickCompressUploadImage performs.
     */
    fun openPicker(activity: FragmentActivity, callback: (String) -> Unit) {
        val selectorStyle = PictureSelectorStyle()
        selectorStyle.setTitleBarStyle(PictureSelectorStyles.createTitleBarStyle())
        selectorStyle.setBottomBarStyle(PictureSelectorStyles.createBottomNavBarStyle(activity))
        selectorStyle.setSelectMainStyle(PictureSelectorStyles.createSelectMainStyle(activity))

        // The picker allows one image, GIFs included, sorted by newest modification with no camera
        // entry. Its compress engine runs before the result arrives, which is how LocalMedia gets
        // its compressPath.
        PictureSelector.create(activity)
            .openGallery(SelectMimeType.ofImage())
            .setSelectorUIStyle(selectorStyle)
            .setImageEngine(getImageEngine())
            .isPageSyncAlbumCount(false)
            .setQueryFilterListener(::isFiltered)
            .setSelectionMode(1)
            .setCompressEngine(createCompressEngine())
            .setQuerySortOrder("date_modified DESC")
            .isDisplayTimeAxis(true)
            .isPageStrategy(true)
            .isOriginalControl(false)
            .isDisplayCamera(false)
            .isOpenClickSound(false)
            .isPreviewFullScreenMode(false)
            .isPreviewZoomEffect(true)
            .isPreviewImage(true)
            .isMaxSelectEnabledMask(true)
            .setMaxSelectNum(1)
            .setRecyclerAnimationMode(-1)
            .isGif(true)
            .setSelectedData(null)
            .forResult(PickResultCallback(callback))
    }

    // --- 私有回调联动 ---

    private fun createCompressEngine(): CompressFileEngine {
        // Adapts the picker's compress hook to Luban: the picker supplies the source URIs and the
        // listener that receives each compressed path.
        return CompressFileEngine { context, list, callback ->
            compressImages(context, list, callback)
        }
    }

    private fun compressImages(context: Context, list: ArrayList<Uri>, callback: OnKeyValueResultCallbackListener) {
        // Luban's ignoreBy is in kilobytes, so files under 10 KB are not compressed.
        Luban.with(context)
            .load(list)
            .ignoreBy(10)
            .setCompressListener(CompressCallback(callback))
            .launch()
    }

    private fun getImageEngine(): ImageEngine {
        return GlideImageEngine
    }

    /**
     * Returns false for every item, so the gallery query hides nothing.
     */
    private fun isFiltered(media: LocalMedia): Boolean {
        return false
    }

    /**
     * 上传文件到服务器
     */
    fun uploadFile(localPath: String, callback: (String) -> Unit) {
        // Public entry point as well; a missing file shows a toast and returns an empty string
        // without making a request.
        val file = File(localPath)
        if (!file.exists()) {
            ToastHelper.show("文件不存在")
            callback("")
            return
        }

        LoadingHUD.show()

        // 根据文件路径判断图片类型
        val imageType = if (localPath.lowercase().contains(".gif")) {
            "gif"
        } else {
            "jpeg"
        }

        // 生成文件名：五位随机数 + 当前毫秒时间戳 + 扩展名
        val randomNumber = (10_000..99_999).random(Random)
        // With random 48213 and millis 123456789 the name is "48213123456789.jpeg". A path such as
        // "/cache/IMG.GIF" contains ".gif" after lowercasing, so it gets the .gif extension and
        // the image/gif type.
        val fileName = "${randomNumber}${System.currentTimeMillis()}.${imageType}"

        // 根据图片类型设置MIME类型
        val mimeType = if (imageType == "gif") "image/gif" else "image/jpeg"

        // 构建 multipart/form-data 请求
        val requestFile = RequestBody.create(
            mimeType.toMediaTypeOrNull(),
            file
        )
        // The server receives the file under the form field "file" with the generated name, not
        // the local file name.
        val body = MultipartBody.Part.createFormData("file", fileName, requestFile)

        // No extra form fields are sent with the upload.
        val params = emptyMap<String, Any>()

        // 调用上传接口
        val observable: Observable<ApiResponse<UploadFileModel>> =
            ApiManager.getService().uploadFile(body, params)
        // Each path through the result hides the HUD and deletes the file at localPath before the
        // callback runs.
        ApiManager.getTransformer()
            .invoke(observable)
            .subscribe(
                { response ->
                    LoadingHUD.hide()
                    // Success needs both the API flag and a non-empty fileUrl; this check is what
                    // lets the double-bang reads on the next lines proceed without a null.
                    if (response.isSuccess && !response.data?.fileUrl.isNullOrEmpty()) {
                        // 成功后删除压缩图片缓存
                        file.delete()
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
                    // A throwable without a message falls back to the generic upload-failed text.
                    ToastHelper.show(e.message ?: "上传失败")
                    callback("")
                }
            )
    }

    // --- 内部类 / 回调 ---

    private object GlideImageEngine : ImageEngine {
        /**
         * Each load method returns without loading when ActivityCompatHelper rejects the context.
         */
        override fun loadImage(context: Context, url: String, imageView: ImageView) {
            if (!ActivityCompatHelper.assertValidRequest(context)) return
            Glide.with(context).load(url).into(imageView)
        }

        override fun resumeRequests(context: Context) {
            // Lets the picker resume and pause all Glide requests tied to this context.
            Glide.with(context).resumeRequests()
        }

        override fun pauseRequests(context: Context) {
            Glide.with(context).pauseRequests()
        }

        override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
            if (!ActivityCompatHelper.assertValidRequest(context)) return
            // Album covers request 180×180, scaled by 0.5 to 90×90, then centre-cropped with 8 px
            // rounded corners.
            Glide.with(context)
                .asBitmap().load(url).override(180, 180).sizeMultiplier(0.5f)
                .transform(CenterCrop(), RoundedCorners(8))
                .placeholder(R.drawable.ps_image_placeholder).into(imageView)
        }

        /**
         * Uses the picker-supplied width and height as the decode size.
         */
        override fun loadImage(context: Context, imageView: ImageView, url: String, width: Int, height: Int) {
            if (!ActivityCompatHelper.assertValidRequest(context)) return
            Glide.with(context).load(url).override(width, height).into(imageView)
        }

        override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
            if (!ActivityCompatHelper.assertValidRequest(context)) return
            // Grid cells decode at 200×200 and are centre-cropped, with the picker's placeholder
            // shown while loading.
            Glide.with(context)
                .load(url).override(200, 200).centerCrop().placeholder(R.drawable.ps_image_placeholder).into(imageView)
        }
    }

    private class PickResultCallback(
        private val callback: (String) -> Unit
    ) : OnResultCallbackListener<LocalMedia> {
        /**
         * Does nothing, so a cancelled pick leaves the caller's callback unanswered.
         */
        override fun onCancel() {
            // 取消处理
        }

        override fun onResult(list: ArrayList<LocalMedia>?) {
            // A null or empty list is reported as an empty result.
            if (list.isNullOrEmpty()) {
                callback("")
                return
            }
            // Only the first item is read; the picker's one-item limit makes it the sole
            // selection.
            val media = list[0]

            // 获取图片路径
            val pictureData = media.compressPath ?: media.realPath ?: media.path
            
            // The path is taken from compressPath, then realPath, then path. An empty compressPath
            // does not fall through to the others and ends here.
            if (pictureData.isNullOrEmpty()) {
                callback("")
                return
            }
            
            // 判断是否为 GIF 图片
            val gifData = if (pictureData.contains("gif", true)) {
                // For a GIF, compressPath is bypassed in favour of realPath, then path. If both are
                // null, the earlier path is used.
                media.realPath ?: media.path
            } else {
                // A non-GIF keeps the path chosen above, normally the compressed one.
                null
            }
            
            // 使用 GIF 数据或主图片数据
            val uploadData = gifData ?: pictureData
            
            // For example, compressPath "/cache/a.jpg" is uploaded as is, while a GIF with
            // compressPath "/c/x.gif" and realPath "/s/x.gif" uploads "/s/x.gif".
            uploadFile(uploadData, callback)
        }
    }

    /**
     * Relays each Luban result to the picker's listener, keyed by the source string the picker
     * passed in.
     */
    private class CompressCallback(
        private val callback: OnKeyValueResultCallbackListener
    ) : OnNewCompressListener {
        override fun onStart() {
            // 压缩开始
        }

        override fun onError(source: String?, e: Throwable?) {
            // 压缩失败
            callback.onCallback(source, null)
        }

        override fun onSuccess(source: String?, file: File?) {
            // 压缩成功
            callback.onCallback(source, file?.absolutePath)
        }
    }
}
