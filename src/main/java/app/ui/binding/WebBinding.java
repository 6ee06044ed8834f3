/*
 * Binds the seven views of the web layout under a LinearLayout root: two FrameLayouts, two
 * ImageViews, a ProgressBar, a TextView and a BridgeWebView from the jsbridge library. inflate
 * builds R.layout.activity_web and passes its root to bind. bind resolves each id, throws on the
 * first missing one, and otherwise constructs the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.lorvino.qxai.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Base view binding implementation for [com.lorvino.qxai.R.layout.activity_web].
 */
public final class WebBinding implements ViewBinding {
    /**
     * bind casts the given view to LinearLayout, so a different root type fails there.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final FrameLayout contentContainer;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ImageView ivRight;

    @NonNull
    public final FrameLayout navBar;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView tvTitle;

    /**
     * Typed as BridgeWebView, so the view at this id must be that class. The binding does no setup
     * on it, leaving any configuration to the caller.
     */
    @NonNull
    public final BridgeWebView webView;

    private WebBinding(
        @NonNull LinearLayout root,
        @NonNull FrameLayout contentContainer,
        @NonNull ImageView ivBack,
        @NonNull ImageView ivRight,
        @NonNull FrameLayout navBar,
        @NonNull ProgressBar progressBar,
        @NonNull TextView tvTitle,
        @NonNull BridgeWebView webView
    ) {
        this.root = root;
        this.contentContainer = contentContainer;
        this.ivBack = ivBack;
        this.ivRight = ivRight;
        this.navBar = navBar;
        this.progressBar = progressBar;
        this.tvTitle = tvTitle;
        this.webView = webView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Looks up contentContainer through webView in alphabetical id order. id tracks the current
     * lookup, so the exception after the block names the first absent view; for example,
     * progressBar rather than webView if both are missing.
     */
    @NonNull
    public static WebBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.contentContainer;
            FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
            if (contentContainer == null) {
                break missingId;
            }

            id = R.id.ivBack;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.ivRight;
            ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
            if (ivRight == null) {
                break missingId;
            }

            id = R.id.navBar;
            FrameLayout navBar = ViewBindings.findChildViewById(rootView, id);
            if (navBar == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.webView;
            BridgeWebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            return new WebBinding((LinearLayout) rootView, contentContainer, ivBack, ivRight, navBar,
                progressBar, tvTitle, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static WebBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut with no parent and no attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates detached so parent only supplies layout params, then attaches through addView
        // when asked; that branch needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_web, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
