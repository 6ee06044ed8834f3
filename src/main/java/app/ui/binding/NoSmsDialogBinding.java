/*
 * Wraps the no-SMS dialog layout, rooted in a FrameLayout, exposing its close button, tip image
 * and message text. inflate builds the tree and delegates to bind, and bind can also be used alone
 * on a tree inflated elsewhere; it throws rather than return a binding with any view absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvino.qxai.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View Binding for xml resource /layout/dialog_no_sms.xml
 */
public final class NoSmsDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageView ivSmsTip;

  @NonNull
  public final TextView tvSmsMessage;

  private NoSmsDialogBinding(@NonNull FrameLayout root, @NonNull ImageButton btnClose,
      @NonNull ImageView ivSmsTip, @NonNull TextView tvSmsMessage) {
    this.root = root;
    this.btnClose = btnClose;
    this.ivSmsTip = ivSmsTip;
    this.tvSmsMessage = tvSmsMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static NoSmsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is not attached and receives no layout params derived from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoSmsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_no_sms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoSmsDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run close button, tip image, then message, and only the first missing one is
    // reported, because id keeps its last value when break exits the block.
    missingId: {
      id = R.id.btnClose;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.ivSmsTip;
      ImageView ivSmsTip = ViewBindings.findChildViewById(rootView, id);
      if (ivSmsTip == null) {
        break missingId;
      }

      id = R.id.tvSmsMessage;
      TextView tvSmsMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvSmsMessage == null) {
        break missingId;
      }

      // rootView must itself be a FrameLayout, or this cast throws ClassCastException after the
      // lookups have succeeded.
      return new NoSmsDialogBinding((FrameLayout) rootView, btnClose, ivSmsTip, tvSmsMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
