/*
 * Binds the splash layout's two views, an ImageView and a ProgressBar, under a FrameLayout root.
 * inflate builds R.layout.activity_splash and hands the root to bind, which resolves both ids and
 * throws on the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvino.qxai.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Base view binding implementation for [com.lorvino.qxai.R.layout.activity_splash].
 */
public final class SplashBinding implements ViewBinding {
    /**
     * bind casts the given view to FrameLayout, so this always refers to the view that was passed
     * to bind.
     */
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final ImageView ivSplash;

    @NonNull
    public final ProgressBar progressBar;

    private SplashBinding(
        @NonNull FrameLayout root,
        @NonNull ImageView ivSplash,
        @NonNull ProgressBar progressBar
    ) {
        this.root = root;
        this.ivSplash = ivSplash;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * ivSplash is checked before progressBar, so if both are absent only ivSplash is named in the
     * exception. id keeps the last looked-up id for that message.
     */
    @NonNull
    public static SplashBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.ivSplash;
            ImageView ivSplash = ViewBindings.findChildViewById(rootView, id);
            if (ivSplash == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            return new SplashBinding((FrameLayout) rootView, ivSplash, progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false to inflate so parent only shapes the layout params. addView attaches
        // afterwards and requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
