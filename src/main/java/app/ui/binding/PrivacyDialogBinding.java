/*
 * Binds the privacy dialog layout: a LinearLayout root holding cancel and confirm buttons, title,
 * footer and message texts, and a scroll view. Construction goes from inflate to bind to the
 * private constructor. bind checks six ids in turn and stops at the first view it cannot find, so
 * every public field of a returned binding is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvino.qxai.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View Binding for xml resource /layout/dialog_privacy.xml
 */
public final class PrivacyDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final Button btnPrivacyCancel;

  @NonNull
  public final Button btnPrivacyConfirm;

  @NonNull
  public final ScrollView scrollMessage;

  @NonNull
  public final TextView tvPrivacyFooter;

  @NonNull
  public final TextView tvPrivacyMessage;

  @NonNull
  public final TextView tvPrivacyTitle;

  private PrivacyDialogBinding(@NonNull LinearLayout root, @NonNull Button btnPrivacyCancel,
      @NonNull Button btnPrivacyConfirm, @NonNull ScrollView scrollMessage,
      @NonNull TextView tvPrivacyFooter, @NonNull TextView tvPrivacyMessage,
      @NonNull TextView tvPrivacyTitle) {
    this.root = root;
    this.btnPrivacyCancel = btnPrivacyCancel;
    this.btnPrivacyConfirm = btnPrivacyConfirm;
    this.scrollMessage = scrollMessage;
    this.tvPrivacyFooter = tvPrivacyFooter;
    this.tvPrivacyMessage = tvPrivacyMessage;
    this.tvPrivacyTitle = tvPrivacyTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static PrivacyDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the dialog root is built detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets it supply layout params. The addView
    // below does the attaching and needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyDialogBinding bind(@NonNull View rootView) {
    int id;
    // Six lookups follow in a fixed order, and each sets id first. If both tvPrivacyFooter and
    // tvPrivacyTitle were absent, the exception would name tvPrivacyFooter, the earlier one.
    missingId: {
      id = R.id.btnPrivacyCancel;
      Button btnPrivacyCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacyCancel == null) {
        break missingId;
      }

      id = R.id.btnPrivacyConfirm;
      Button btnPrivacyConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacyConfirm == null) {
        break missingId;
      }

      id = R.id.scrollMessage;
      ScrollView scrollMessage = ViewBindings.findChildViewById(rootView, id);
      if (scrollMessage == null) {
        break missingId;
      }

      id = R.id.tvPrivacyFooter;
      TextView tvPrivacyFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyFooter == null) {
        break missingId;
      }

      id = R.id.tvPrivacyMessage;
      TextView tvPrivacyMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyMessage == null) {
        break missingId;
      }

      id = R.id.tvPrivacyTitle;
      TextView tvPrivacyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyTitle == null) {
        break missingId;
      }

      // Reached only when all six views exist; the cast to LinearLayout throws ClassCastException
      // for any other root type.
      return new PrivacyDialogBinding((LinearLayout) rootView, btnPrivacyCancel, btnPrivacyConfirm,
          scrollMessage, tvPrivacyFooter, tvPrivacyMessage, tvPrivacyTitle);
    }
    // Turns the numeric id into its full resource name, in package:type/entry form, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
