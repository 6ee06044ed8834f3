package attr;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 主题属性解析器
 *
 * <p> 从 Context 或 View 的主题中解析属性值，供 {@link app.theme.ThemeUtils} 使用。
 */
public final class AttrResolver {

  private AttrResolver() {}

  /**
   * 解析主题属性（引用会被解析到最终值）
   *
   * @return 主题中未设置该属性时返回 null
   */
  @Nullable
  public static TypedValue resolveAttribute(@NonNull Context context, @AttrRes int attrId) {
    TypedValue value = new TypedValue();
    return context.getTheme().resolveAttribute(attrId, value, true) ? value : null;
  }

  /**
   * 解析颜色属性：先取 newAttrId，主题未设置时改取名为 legacyAttrName 的应用属性
   *
   * @throws IllegalArgumentException 两者都未设置时
   */
  public static @ColorInt int resolveColor(
      @NonNull Context context, @AttrRes int newAttrId, @NonNull String legacyAttrName) {
    TypedValue value = resolveAttribute(context, newAttrId);
    if (value == null) {
      int legacyId =
          context.getResources().getIdentifier(legacyAttrName, "attr", context.getPackageName());
      value = legacyId != 0 ? resolveAttribute(context, legacyId) : null;
    }
    return require(value, legacyAttrName);
  }

  /**
   * 从 View 的主题中解析颜色属性
   *
   * @throws IllegalArgumentException 主题未设置该属性时
   */
  public static @ColorInt int resolveViewColor(@NonNull View view, @AttrRes int attrId) {
    return require(
        resolveAttribute(view.getContext(), attrId), view.getResources().getResourceName(attrId));
  }

  private static int require(@Nullable TypedValue value, String attrName) {
    if (value == null) {
      throw new IllegalArgumentException("The app theme sets no value for " + attrName);
    }
    return value.data;
  }
}
