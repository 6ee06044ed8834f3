/*
 * Gives typed access to the version dialog layout: its FrameLayout root, cancel and update
 * buttons, title and content texts, and a Space view. Callers use an inflate overload or call bind
 * on an existing tree. bind resolves the five children in order and throws NullPointerException
 * naming the first absent one instead of returning a partial binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvino.qxai.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View Binding for xml resource /layout/dialog_version.xml
 */
public final class VersionDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final Button btnVersionCancel;

  @NonNull
  public final Button btnVersionUpdate;

  /**
   * Bound like the other views, so the layout must keep this Space with its id or bind throws.
   */
  @NonNull
  public final Space spacerVersion;

  @NonNull
  public final TextView tvVersionContent;

  @NonNull
  public final TextView tvVersionTitle;

  private VersionDialogBinding(@NonNull FrameLayout root, @NonNull Button btnVersionCancel,
      @NonNull Button btnVersionUpdate, @NonNull Space spacerVersion,
      @NonNull TextView tvVersionContent, @NonNull TextView tvVersionTitle) {
    this.root = root;
    this.btnVersionCancel = btnVersionCancel;
    this.btnVersionUpdate = btnVersionUpdate;
    this.spacerVersion = spacerVersion;
    this.tvVersionContent = tvVersionContent;
    this.tvVersionTitle = tvVersionTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static VersionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VersionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here; attaching happens through addView,
    // which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_version, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VersionDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching, so when break leaves the block, id still names the view
    // that was not found, such as spacerVersion if the Space were removed.
    missingId: {
      id = R.id.btnVersionCancel;
      Button btnVersionCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnVersionCancel == null) {
        break missingId;
      }

      id = R.id.btnVersionUpdate;
      Button btnVersionUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnVersionUpdate == null) {
        break missingId;
      }

      id = R.id.spacerVersion;
      Space spacerVersion = ViewBindings.findChildViewById(rootView, id);
      if (spacerVersion == null) {
        break missingId;
      }

      id = R.id.tvVersionContent;
      TextView tvVersionContent = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionContent == null) {
        break missingId;
      }

      id = R.id.tvVersionTitle;
      TextView tvVersionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionTitle == null) {
        break missingId;
      }

      // rootView is cast to FrameLayout only after all five lookups succeed; another root type
      // throws ClassCastException.
      return new VersionDialogBinding((FrameLayout) rootView, btnVersionCancel, btnVersionUpdate,
          spacerVersion, tvVersionContent, tvVersionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
