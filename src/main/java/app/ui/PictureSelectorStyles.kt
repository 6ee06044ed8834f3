/*
 * Builds the PictureSelector style objects for the title bar, the main selection screen and the
 * bottom navigation bar. Each call returns a new object configured with the library's drawables,
 * colors and strings. The two factories that take a Context resolve colors, strings and dp sizes
 * against it, so it must be a Context with access to the library resources.
 */
package app.ui

import android.content.Context
import androidx.core.content.ContextCompat
import com.luck.picture.lib.R
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import com.luck.picture.lib.utils.DensityUtil

/** 图片选择器主题样式 */
object PictureSelectorStyles {

    /** 标题栏样式 */
    fun createTitleBarStyle(): TitleBarStyle = TitleBarStyle().apply {
        // The cancel button is hidden, and the album title sits at the left with an arrow drawable
        // to its right.
        setHideCancelButton(true)
        setAlbumTitleRelativeLeft(true)
        setTitleAlbumBackgroundResource(R.drawable.ps_album_bg)
        setTitleDrawableRightResource(R.drawable.ps_ic_grey_arrow)
        setPreviewTitleLeftBackResource(R.drawable.ps_ic_normal_back)
    }

    /** 主选择样式 */
    fun createSelectMainStyle(context: Context): SelectMainStyle = SelectMainStyle().apply {
        // Selection numbers are enabled in the grid but turned off on the preview screen, which
        // instead shows a gallery strip of selected items.
        setSelectNumberStyle(true)
        setPreviewSelectNumberStyle(false)
        setPreviewDisplaySelectGallery(true)
        setSelectBackground(R.drawable.ps_default_num_selector)
        setPreviewSelectBackground(R.drawable.ps_preview_checkbox_selector)
        setSelectNormalBackgroundResources(R.drawable.ps_select_complete_normal_bg)
        setSelectNormalTextColor(ContextCompat.getColor(context, R.color.ps_color_53575e))
        setSelectNormalText(context.getString(R.string.ps_send))
        setAdapterPreviewGalleryBackgroundResource(R.drawable.ps_preview_gallery_bg)
        // The 52 dp item size and the 6 dp margin below are converted to pixels for this context's
        // density. Text sizes such as 14 are passed as plain numbers.
        setAdapterPreviewGalleryItemSize(DensityUtil.dip2px(context, 52f))
        setPreviewSelectText(context.getString(R.string.ps_select))
        setPreviewSelectTextSize(14)
        setPreviewSelectTextColor(ContextCompat.getColor(context, R.color.ps_color_white))
        setPreviewSelectMarginRight(DensityUtil.dip2px(context, 6f))
        setSelectBackgroundResources(R.drawable.ps_select_complete_bg)
        // ps_send_num is the text set for the selected state, and ps_send, set above, for the
        // normal state.
        setSelectText(context.getString(R.string.ps_send_num))
        setSelectTextColor(ContextCompat.getColor(context, R.color.ps_color_white))
        setMainListBackgroundColor(ContextCompat.getColor(context, R.color.ps_color_black))
        setCompleteSelectRelativeTop(true)
        setPreviewSelectRelativeBottom(true)
        setAdapterItemIncludeEdge(false)
    }

    /** 底部导航栏样式 */
    fun createBottomNavBarStyle(context: Context): BottomNavBarStyle = BottomNavBarStyle().apply {
        // Preview text is set to ps_preview in the normal state and ps_preview_num in the selected
        // state, and the count tip is turned off.
        setBottomPreviewNarBarBackgroundColor(ContextCompat.getColor(context, R.color.ps_color_half_grey))
        setBottomPreviewNormalText(context.getString(R.string.ps_preview))
        setBottomPreviewNormalTextColor(ContextCompat.getColor(context, R.color.ps_color_9b))
        setBottomPreviewNormalTextSize(16)
        setCompleteCountTips(false)
        setBottomPreviewSelectText(context.getString(R.string.ps_preview_num))
        setBottomPreviewSelectTextColor(ContextCompat.getColor(context, R.color.ps_color_white))
    }
}
