/*
 * Holds typed references to the agree button, disagree button and protocol text of the agreement
 * dialog layout. Both inflate overloads build the view tree and pass it to bind, which finds every
 * required child before constructing the object, so a returned binding never carries a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.lorvino.qxai.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View Binding for xml resource /layout/dialog_login_agree.xml
 */
public final class LoginAgreeDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final AppCompatButton btnAgree;

  @NonNull
  public final AppCompatButton btnDisagree;

  @NonNull
  public final TextView tvProtocolText;

  private LoginAgreeDialogBinding(@NonNull LinearLayout root, @NonNull AppCompatButton btnAgree,
      @NonNull AppCompatButton btnDisagree, @NonNull TextView tvProtocolText) {
    this.root = root;
    this.btnAgree = btnAgree;
    this.btnDisagree = btnDisagree;
    this.tvProtocolText = tvProtocolText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LoginAgreeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginAgreeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given so the root gets layout params suited to it, but attaching is done by
    // hand below; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_login_agree, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginAgreeDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the first missing view in this
    // order: with btnAgree found but btnDisagree absent, the message names btnDisagree.
    missingId: {
      id = R.id.btnAgree;
      AppCompatButton btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      id = R.id.btnDisagree;
      AppCompatButton btnDisagree = ViewBindings.findChildViewById(rootView, id);
      if (btnDisagree == null) {
        break missingId;
      }

      id = R.id.tvProtocolText;
      TextView tvProtocolText = ViewBindings.findChildViewById(rootView, id);
      if (tvProtocolText == null) {
        break missingId;
      }

      // The root cast runs only after all three children are found and throws ClassCastException
      // if rootView is not a LinearLayout.
      return new LoginAgreeDialogBinding((LinearLayout) rootView, btnAgree, btnDisagree,
          tvProtocolText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
