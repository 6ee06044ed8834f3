/*
 * Holds typed references to the views of the test layout, whose root is a CoordinatorLayout: a
 * Toolbar, five Buttons, two EditTexts and five TextViews. inflate builds R.layout.activity_test
 * and passes the root to bind. bind resolves thirteen ids beneath it, stops at the first absent
 * one, and otherwise constructs the binding with the views in field order. The binding reads no
 * text and sets no listeners; it only carries the references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorvino.qxai.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Base view binding implementation for [com.lorvino.qxai.R.layout.activity_test].
 */
public final class TestBinding implements ViewBinding {
    /**
     * The cast in bind requires the layout's top element to be a CoordinatorLayout; any other type
     * fails with ClassCastException.
     */
    @NonNull
    private final CoordinatorLayout root;

    @NonNull
    public final Button btnApplyEnv;

    @NonNull
    public final Button btnJumpRoute;

    @NonNull
    public final Button btnReset;

    @NonNull
    public final Button btnSelectEnv;

    @NonNull
    public final Button btnSelectRoute;

    @NonNull
    public final EditText etDomain;

    @NonNull
    public final EditText etRoute;

    /**
     * toolbar is the androidx.appcompat Toolbar, not the platform android.widget one, so that is
     * the type bind expects at this id.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView tvAppInfo;

    @NonNull
    public final TextView tvEnvDesc;

    @NonNull
    public final TextView tvEnvLabel;

    @NonNull
    public final TextView tvRouteDesc;

    @NonNull
    public final TextView tvRouteTitle;

    /**
     * Called only from bind, after all thirteen lookups returned non-null views.
     */
    private TestBinding(
        @NonNull CoordinatorLayout root,
        @NonNull Button btnApplyEnv,
        @NonNull Button btnJumpRoute,
        @NonNull Button btnReset,
        @NonNull Button btnSelectEnv,
        @NonNull Button btnSelectRoute,
        @NonNull EditText etDomain,
        @NonNull EditText etRoute,
        @NonNull Toolbar toolbar,
        @NonNull TextView tvAppInfo,
        @NonNull TextView tvEnvDesc,
        @NonNull TextView tvEnvLabel,
        @NonNull TextView tvRouteDesc,
        @NonNull TextView tvRouteTitle
    ) {
        this.root = root;
        this.btnApplyEnv = btnApplyEnv;
        this.btnJumpRoute = btnJumpRoute;
        this.btnReset = btnReset;
        this.btnSelectEnv = btnSelectEnv;
        this.btnSelectRoute = btnSelectRoute;
        this.etDomain = etDomain;
        this.etRoute = etRoute;
        this.toolbar = toolbar;
        this.tvAppInfo = tvAppInfo;
        this.tvEnvDesc = tvEnvDesc;
        this.tvEnvLabel = tvEnvLabel;
        this.tvRouteDesc = tvRouteDesc;
        this.tvRouteTitle = tvRouteTitle;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return root;
    }

    /**
     * Walks the ids alphabetically, btnApplyEnv first and tvRouteTitle last, writing each into id
     * before the lookup. A null result breaks out of the labelled block with id still set to that
     * view, so the thrown message names the first gap in that order. For example, a layout lacking
     * both etRoute and toolbar reports etRoute.
     */
    @NonNull
    public static TestBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.btnApplyEnv;
            Button btnApplyEnv = ViewBindings.findChildViewById(rootView, id);
            if (btnApplyEnv == null) {
                break missingId;
            }

            id = R.id.btnJumpRoute;
            Button btnJumpRoute = ViewBindings.findChildViewById(rootView, id);
            if (btnJumpRoute == null) {
                break missingId;
            }

            id = R.id.btnReset;
            Button btnReset = ViewBindings.findChildViewById(rootView, id);
            if (btnReset == null) {
                break missingId;
            }

            id = R.id.btnSelectEnv;
            Button btnSelectEnv = ViewBindings.findChildViewById(rootView, id);
            if (btnSelectEnv == null) {
                break missingId;
            }

            id = R.id.btnSelectRoute;
            Button btnSelectRoute = ViewBindings.findChildViewById(rootView, id);
            if (btnSelectRoute == null) {
                break missingId;
            }

            id = R.id.etDomain;
            EditText etDomain = ViewBindings.findChildViewById(rootView, id);
            if (etDomain == null) {
                break missingId;
            }

            id = R.id.etRoute;
            EditText etRoute = ViewBindings.findChildViewById(rootView, id);
            if (etRoute == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tvAppInfo;
            TextView tvAppInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvAppInfo == null) {
                break missingId;
            }

            id = R.id.tvEnvDesc;
            TextView tvEnvDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvEnvDesc == null) {
                break missingId;
            }

            id = R.id.tvEnvLabel;
            TextView tvEnvLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvEnvLabel == null) {
                break missingId;
            }

            id = R.id.tvRouteDesc;
            TextView tvRouteDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvRouteDesc == null) {
                break missingId;
            }

            id = R.id.tvRouteTitle;
            TextView tvRouteTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvRouteTitle == null) {
                break missingId;
            }

            return new TestBinding((CoordinatorLayout) rootView, btnApplyEnv, btnJumpRoute,
                btnReset, btnSelectEnv, btnSelectRoute, etDomain, etRoute, toolbar, tvAppInfo,
                tvEnvDesc, tvEnvLabel, tvRouteDesc, tvRouteTitle);
        }
        // Maps the numeric id back to its full resource name for the error text. The exception
        // type is NullPointerException, so callers that want to catch a missing view must catch
        // that.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TestBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout params come only from the XML itself and
        // nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is handled by the addView below rather than by the inflater; with a null
        // parent that branch throws NullPointerException.
        View root = inflater.inflate(R.layout.activity_test, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
