/*
 * Binds the load-error view: a FrameLayout root with a refresh button, back and background images,
 * and a tips text. inflate inflates the layout, optionally attaches it, then calls bind, which
 * returns a binding only when all four children are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.lorvino.qxai.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View Binding for xml resource /layout/view_load_error.xml
 */
public final class ViewLoadErrorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final MaterialButton btnRefresh;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivBgImage;

  @NonNull
  public final TextView tvTips;

  private ViewLoadErrorBinding(@NonNull FrameLayout root, @NonNull MaterialButton btnRefresh,
      @NonNull ImageView ivBack, @NonNull ImageView ivBgImage, @NonNull TextView tvTips) {
    this.root = root;
    this.btnRefresh = btnRefresh;
    this.ivBack = ivBack;
    this.ivBgImage = ivBgImage;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ViewLoadErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching gives the root layout params fitting that container;
    // attachToParent true requires a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.view_load_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLoadErrorBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup, so after a break the exception names the first missing view in
    // the order refresh button, back image, background image, tips.
    missingId: {
      id = R.id.btnRefresh;
      MaterialButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivBgImage;
      ImageView ivBgImage = ViewBindings.findChildViewById(rootView, id);
      if (ivBgImage == null) {
        break missingId;
      }

      id = R.id.tvTips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // The cast requires rootView to be a FrameLayout; it is reached only once all four views
      // exist.
      return new ViewLoadErrorBinding((FrameLayout) rootView, btnRefresh, ivBack, ivBgImage, tvTips);
    }
    // getResourceName gives the full name in package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
