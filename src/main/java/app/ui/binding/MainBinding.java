/*
 * Gives typed access to ten views of the main layout: a bottomNav LinearLayout, a
 * fragmentContainer FrameLayout, four ImageViews and four more LinearLayouts. inflate builds
 * R.layout.activity_main and passes the root to bind, which resolves the ten ids under it and
 * fails fast on the first one absent. Unlike the guide, login and splash bindings, the root here
 * is a LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvino.qxai.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Base view binding implementation for [com.lorvino.qxai.R.layout.activity_main].
 */
public final class MainBinding implements ViewBinding {
    /**
     * bind casts the root to LinearLayout, so the layout's top element must be one; getRoot
     * returns this same instance.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LinearLayout bottomNav;

    /**
     * fragmentContainer is only exposed here; nothing in this class places content into it.
     */
    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final ImageView ivBill;

    @NonNull
    public final ImageView ivChat;

    @NonNull
    public final ImageView ivDetails;

    @NonNull
    public final ImageView ivMine;

    @NonNull
    public final LinearLayout tabBill;

    @NonNull
    public final LinearLayout tabChat;

    @NonNull
    public final LinearLayout tabDetails;

    @NonNull
    public final LinearLayout tabMine;

    private MainBinding(
        @NonNull LinearLayout root,
        @NonNull LinearLayout bottomNav,
        @NonNull FrameLayout fragmentContainer,
        @NonNull ImageView ivBill,
        @NonNull ImageView ivChat,
        @NonNull ImageView ivDetails,
        @NonNull ImageView ivMine,
        @NonNull LinearLayout tabBill,
        @NonNull LinearLayout tabChat,
        @NonNull LinearLayout tabDetails,
        @NonNull LinearLayout tabMine
    ) {
        this.root = root;
        this.bottomNav = bottomNav;
        this.fragmentContainer = fragmentContainer;
        this.ivBill = ivBill;
        this.ivChat = ivChat;
        this.ivDetails = ivDetails;
        this.ivMine = ivMine;
        this.tabBill = tabBill;
        this.tabChat = tabChat;
        this.tabDetails = tabDetails;
        this.tabMine = tabMine;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Looks up bottomNav, fragmentContainer, the four ImageViews and then the four tab
     * LinearLayouts, in alphabetical id order. id is reassigned before each lookup, so a break
     * leaves it holding the first id that was not found. For example, a layout missing only
     * tabChat passes the first seven lookups and then reports tabChat.
     */
    @NonNull
    public static MainBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.bottomNav;
            LinearLayout bottomNav = ViewBindings.findChildViewById(rootView, id);
            if (bottomNav == null) {
                break missingId;
            }

            id = R.id.fragmentContainer;
            FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.ivBill;
            ImageView ivBill = ViewBindings.findChildViewById(rootView, id);
            if (ivBill == null) {
                break missingId;
            }

            id = R.id.ivChat;
            ImageView ivChat = ViewBindings.findChildViewById(rootView, id);
            if (ivChat == null) {
                break missingId;
            }

            id = R.id.ivDetails;
            ImageView ivDetails = ViewBindings.findChildViewById(rootView, id);
            if (ivDetails == null) {
                break missingId;
            }

            id = R.id.ivMine;
            ImageView ivMine = ViewBindings.findChildViewById(rootView, id);
            if (ivMine == null) {
                break missingId;
            }

            id = R.id.tabBill;
            LinearLayout tabBill = ViewBindings.findChildViewById(rootView, id);
            if (tabBill == null) {
                break missingId;
            }

            id = R.id.tabChat;
            LinearLayout tabChat = ViewBindings.findChildViewById(rootView, id);
            if (tabChat == null) {
                break missingId;
            }

            id = R.id.tabDetails;
            LinearLayout tabDetails = ViewBindings.findChildViewById(rootView, id);
            if (tabDetails == null) {
                break missingId;
            }

            id = R.id.tabMine;
            LinearLayout tabMine = ViewBindings.findChildViewById(rootView, id);
            if (tabMine == null) {
                break missingId;
            }

            return new MainBinding((LinearLayout) rootView, bottomNav, fragmentContainer, ivBill,
                ivChat, ivDetails, ivMine, tabBill, tabChat, tabDetails, tabMine);
        }
        // Builds the message from the resource name of the failing id, which is more useful than
        // the raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so parent only contributes layout params. Attachment is the
        // explicit addView below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
