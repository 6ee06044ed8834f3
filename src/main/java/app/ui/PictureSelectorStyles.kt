package app.ui

import android.content.Context
import androidx.core.content.ContextCompat
import app.util.DensityUtil
import com.luck.picture.lib.R
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle

/** 图片选择器主题样式 */
object PictureSelectorStyles {

    /** 标题栏样式 */
    fun createTitleBarStyle(): TitleBarStyle = TitleBarStyle().apply {
        // Each call builds a fresh TitleBarStyle, so the returned instance can be changed without
        // affecting other callers.
        v(true)
        u(true)
        x(R.drawable.ps_album_bg)
        z(R.drawable.ps_ic_grey_arrow)
        w(R.drawable.ps_ic_normal_back)
    }

    /** 主选择样式 */
    fun createSelectMainStyle(context: Context): SelectMainStyle = SelectMainStyle().apply {
        // Drawable, colour and string ids come from the picker library's R class, not the app's
        // own resources.
        s0(true)
        h0(false)
        e0(true)
        n0(R.drawable.ps_default_num_selector)
        f0(R.drawable.ps_preview_checkbox_selector)
        p0(R.drawable.ps_select_complete_normal_bg)
        // Colours are resolved from the given context at call time, so a different theme or
        // configuration can change the values.
        r0(ContextCompat.getColor(context, R.color.ps_color_53575e))
        q0(context.getString(R.string.ps_send))
        Z(R.drawable.ps_preview_gallery_bg)
        a0(DensityUtil.dpToPx(context, 52f))
        j0(context.getString(R.string.ps_select))
        m0(14)
        l0(ContextCompat.getColor(context, R.color.ps_color_white))
        g0(DensityUtil.dpToPx(context, 6f))
        o0(R.drawable.ps_select_complete_bg)
        t0(context.getString(R.string.ps_send_num))
        u0(ContextCompat.getColor(context, R.color.ps_color_white))
        d0(ContextCompat.getColor(context, R.color.ps_color_black))
        c0(true)
        i0(true)
        Y(false)
    }

    /** 底部导航栏样式 */
    fun createBottomNavBarStyle(context: Context): BottomNavBarStyle = BottomNavBarStyle().apply {
        // The returned style is a new instance on every call.
        u(ContextCompat.getColor(context, R.color.ps_color_half_grey))
        v(context.getString(R.string.ps_preview))
        w(ContextCompat.getColor(context, R.color.ps_color_9b))
        x(16)
        B(false)
        z(context.getString(R.string.ps_preview_num))
        A(ContextCompat.getColor(context, R.color.ps_color_white))
    }
}
