package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

/**
 * 颜色工具类
 *
 * <p> 提供从主题中解析颜色值，以及 Alpha 调整、颜色叠加、亮度判断等功能。
 */
public abstract class ThemeUtils {

  /**
   * 将颜色的 Alpha 通道乘以指定系数，返回新的颜色值
   *
   * @param color [@ColorInt] 原始颜色值
   * @param factor 透明度系数（0~255）
   * @return [@ColorInt] 新颜色值（RGB 不变，Alpha 透明度调整）
   */
  public static @ColorInt int withAlpha(@ColorInt int color, int factor) {
    // Scales the existing alpha rather than replacing it. For example, alpha 200 with factor 128
    // gives 200 * 128 / 255 = 100, truncated. Factor 255 keeps the alpha and 0 clears it. A factor
    // above 255 can push alpha past 255, which setAlphaComponent rejects.
    return ColorUtils.setAlphaComponent(color, Color.alpha(color) * factor / 255);
  }

  /**
   * 从主题属性 ID 获取颜色值，优先从主题中解析 attr，找不到则使用默认值
   *
   * @param context [@code Context] 上下文对象
   * @param attrId [@code AttrRes] 主题属性 ID
   * @param defaultColor [@ColorInt] 默认颜色值（当主题中找不到 attr 时返回）
   * @return [@ColorInt] 解析成功返回主题颜色值，失败则返回 defaultColor
   */
  public static @ColorInt int resolveAttrOr(
      Context context, @AttrRes int attrId, @ColorInt int defaultColor) {
    // A null result counts as not found. Otherwise tv.data is returned as-is, with no check of the
    // value's type.
    TypedValue tv = MaterialAttributes.resolve(context, attrId);
    return tv != null ? tv.data : defaultColor;
  }

  /**
   * 通过主题属性 ID 解析颜色值，主题中找不到 attr 时抛出 IllegalArgumentException
   *
   * @param context [@code Context] 上下文对象
   * @param attrId [@code AttrRes] 主题属性 ID
   * @param errorMessageComponent [@code String] 异常信息中说明由谁需要该属性
   * @return [@ColorInt] 属性对应的颜色值
   */
  public static @ColorInt int resolveAttrOrThrow(
      Context context, @AttrRes int attrId, @NonNull String errorMessageComponent) {
    return MaterialAttributes.resolveOrThrow(context, attrId, errorMessageComponent);
  }

  /**
   * 从指定 View 的主题中解析颜色属性值
   *
   * @param view [@code View] 指定的 View 实例
   * @param attrRes [@code AttrRes] 属性 ID
   * @return [@ColorInt] 属性颜色值
   */
  public static @ColorInt int resolveViewAttr(@NonNull View view, @AttrRes int attrRes) {
    return MaterialAttributes.resolveOrThrow(view, attrRes);
  }

  /**
   * 从指定 View 的主题中解析颜色属性值，带默认值
   *
   * @param view [@code View] 指定的 View 实例
   * @param attrId [@code AttrRes] 属性 ID
   * @param defaultColor [@ColorInt] 默认值
   * @return [@ColorInt] 属性颜色值
   */
  public static @ColorInt int resolveViewAttrOr(
      @NonNull View view, @AttrRes int attrId, @ColorInt int defaultColor) {
    return resolveAttrOr(view.getContext(), attrId, defaultColor);
  }

  /**
   * 判断颜色是否为浅色，通过亮度值判断，亮度大于 0.5 判定为浅色
   *
   * @param color [@ColorInt] 颜色值
   * @return boolean true 表示浅色，false 表示深色，color 为 0（透明）返回 false
   */
  public static boolean isLight(@ColorInt int color) {
    // Only the exact value 0 is short-circuited. Luminance is computed from RGB, so other fully
    // transparent colors are still judged by their RGB.
    return color != Color.TRANSPARENT &&  ColorUtils.calculateLuminance(color) > 0.5;
  }

  /**
   * 将叠加色叠加到背景色之上（遵循叠加色的 Alpha 通道）
   *
   * @param backgroundColor [@ColorInt] 背景色
   * @param overlayColor [@ColorInt] 叠加色
   * @return [@ColorInt] 叠加后的颜色
   */
  public static @ColorInt int compositeColors(@ColorInt int backgroundColor, @ColorInt int overlayColor) {
    // ColorUtils takes the foreground first, so the arguments are swapped here to keep the
    // background-first order for callers.
    return ColorUtils.compositeColors(overlayColor, backgroundColor);
  }

  /**
   * 按比例缩放叠加色的 Alpha 后，再叠加到背景色之上，生成中间过渡色
   *
   * @param backgroundColor [@ColorInt] 背景色
   * @param overlayColor [@ColorInt] 叠加色
   * @param fraction 叠加色 Alpha 的缩放比例，0.0~1.0
   * @return [@ColorInt] 混合后的颜色值
   */
  public static @ColorInt int mixColors(
      @ColorInt int backgroundColor, @ColorInt int overlayColor, float fraction) {
    // For example, overlay alpha 255 and fraction 0.4 give round(102.0) = 102. A fraction outside
    // 0 to 1 yields an alpha outside 0 to 255, which setAlphaComponent rejects.
    int alpha = Math.round(Color.alpha(overlayColor) * fraction);
    int translucentOverlay = ColorUtils.setAlphaComponent(overlayColor, alpha);
    return compositeColors(backgroundColor, translucentOverlay);
  }

  /**
   * 从主题中解析两个属性颜色，按比例混合
   *
   * @param view 指定的 View（从其 Context 获取主题）
   * @param backgroundColorAttrId [@ColorAttr] 背景色属性 ID
   * @param overlayColorAttrId [@ColorAttr] 叠加色属性 ID
   * @param fraction [@FloatRange] 叠加色 Alpha 的缩放比例，0~1
   * @return [@ColorInt] 混合后的颜色值
   */
  public static @ColorInt int mixViewColors(
      @NonNull View view,
      @AttrRes int backgroundColorAttrId,
      @AttrRes int overlayColorAttrId,
      @FloatRange(from = 0.0, to = 1.0) float fraction) {
    int backgroundColor = resolveViewAttr(view, backgroundColorAttrId);
    int overlayColor = resolveViewAttr(view, overlayColorAttrId);
    return mixColors(backgroundColor, overlayColor, fraction);
  }
}
