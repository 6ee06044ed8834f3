/*
 * Binds the views of the guide layout to typed fields. inflate builds the view tree from
 * R.layout.activity_guide and hands its root to bind. bind looks up each required child by id and
 * passes them all to the private constructor. Callers that already hold an inflated tree can call
 * bind directly. Once built, an instance only hands out the same view references and never looks
 * them up again, so a second bind on the same tree yields a separate holder over the same views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager2.widget.ViewPager2;

import com.lorvino.qxai.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Base view binding implementation for [com.lorvino.qxai.R.layout.activity_guide].
 */
public final class GuideBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot. bind casts the passed view to FrameLayout, so the
     * layout's top element has to be one or bind fails with ClassCastException.
     */
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final AppCompatButton btnSkip;

    @NonNull
    public final AppCompatButton btnStart;

    /**
     * The three dot views are stored as plain View, so callers get no widget-specific methods on
     * them without a cast.
     */
    @NonNull
    public final View dot0;

    @NonNull
    public final View dot1;

    @NonNull
    public final View dot2;

    @NonNull
    public final LinearLayout indicatorContainer;

    @NonNull
    public final ViewPager2 viewPager;

    private GuideBinding(
        @NonNull FrameLayout root,
        @NonNull AppCompatButton btnSkip,
        @NonNull AppCompatButton btnStart,
        @NonNull View dot0,
        @NonNull View dot1,
        @NonNull View dot2,
        @NonNull LinearLayout indicatorContainer,
        @NonNull ViewPager2 viewPager
    ) {
        this.root = root;
        this.btnSkip = btnSkip;
        this.btnStart = btnStart;
        this.dot0 = dot0;
        this.dot1 = dot1;
        this.dot2 = dot2;
        this.indicatorContainer = indicatorContainer;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Fetches the seven views in alphabetical id order and stops at the first one not found. id
     * always holds the id of the last lookup, so after the break it names exactly that view. For
     * example, with dot1 and viewPager both absent, the search breaks at dot1 and the exception
     * reports dot1's resource name.
     */
    @NonNull
    public static GuideBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.btnSkip;
            AppCompatButton btnSkip = ViewBindings.findChildViewById(rootView, id);
            if (btnSkip == null) {
                break missingId;
            }

            id = R.id.btnStart;
            AppCompatButton btnStart = ViewBindings.findChildViewById(rootView, id);
            if (btnStart == null) {
                break missingId;
            }

            id = R.id.dot0;
            View dot0 = ViewBindings.findChildViewById(rootView, id);
            if (dot0 == null) {
                break missingId;
            }

            id = R.id.dot1;
            View dot1 = ViewBindings.findChildViewById(rootView, id);
            if (dot1 == null) {
                break missingId;
            }

            id = R.id.dot2;
            View dot2 = ViewBindings.findChildViewById(rootView, id);
            if (dot2 == null) {
                break missingId;
            }

            id = R.id.indicatorContainer;
            LinearLayout indicatorContainer = ViewBindings.findChildViewById(rootView, id);
            if (indicatorContainer == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            return new GuideBinding((FrameLayout) rootView, btnSkip, btnStart, dot0, dot1, dot2,
                indicatorContainer, viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static GuideBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attach set to false even when attaching, so parent only supplies layout
        // params and the addView below does the attaching. A true attachToParent with a null
        // parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_guide, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
