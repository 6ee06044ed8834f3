/*
 * Holds typed references to every view of the login layout, gathered once when the layout is
 * inflated or an existing tree is bound. inflate turns R.layout.activity_login into a view tree
 * and calls bind. bind resolves eighteen ids beneath the root, aborts on the first missing one,
 * and passes the results to the private constructor in the same order as the fields. The views are
 * exposed as public final fields. Nothing here adds listeners or keeps state, so all behaviour
 * lives in the caller.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.lorvino.qxai.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Base view binding implementation for [com.lorvino.qxai.R.layout.activity_login].
 */
public final class LoginBinding implements ViewBinding {
    /**
     * Root of the tree. bind casts the given view to FrameLayout, so a layout whose top element is
     * another type fails there with ClassCastException rather than with the missing-view
     * exception.
     */
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final AppCompatButton btnLogin;

    @NonNull
    public final AppCompatButton btnSendCode;

    /**
     * cbAgreement is exposed as is; the binding neither reads nor stores its checked state.
     */
    @NonNull
    public final AppCompatCheckBox cbAgreement;

    @NonNull
    public final LinearLayout contentLayout;

    /**
     * etCode and etPhone are plain EditText fields. The binding reads nothing from them, so any
     * validation of the typed text belongs to the caller.
     */
    @NonNull
    public final EditText etCode;

    @NonNull
    public final EditText etPhone;

    @NonNull
    public final ImageView ivClearCode;

    @NonNull
    public final ImageView ivClearPhone;

    @NonNull
    public final ImageView ivLogo;

    @NonNull
    public final ImageView ivNameLogo;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView tvAreaCode;

    @NonNull
    public final TextView tvNoSms;

    @NonNull
    public final TextView tvPrivacyPolicy;

    @NonNull
    public final TextView tvServiceAgreement;

    @NonNull
    public final RelativeLayout vgCodeBg;

    @NonNull
    public final RelativeLayout vgPhoneBg;

    private LoginBinding(
        @NonNull FrameLayout root,
        @NonNull AppCompatButton btnLogin,
        @NonNull AppCompatButton btnSendCode,
        @NonNull AppCompatCheckBox cbAgreement,
        @NonNull LinearLayout contentLayout,
        @NonNull EditText etCode,
        @NonNull EditText etPhone,
        @NonNull ImageView ivClearCode,
        @NonNull ImageView ivClearPhone,
        @NonNull ImageView ivLogo,
        @NonNull ImageView ivNameLogo,
        @NonNull ProgressBar progressBar,
        @NonNull ScrollView scrollView,
        @NonNull TextView tvAreaCode,
        @NonNull TextView tvNoSms,
        @NonNull TextView tvPrivacyPolicy,
        @NonNull TextView tvServiceAgreement,
        @NonNull RelativeLayout vgCodeBg,
        @NonNull RelativeLayout vgPhoneBg
    ) {
        this.root = root;
        this.btnLogin = btnLogin;
        this.btnSendCode = btnSendCode;
        this.cbAgreement = cbAgreement;
        this.contentLayout = contentLayout;
        this.etCode = etCode;
        this.etPhone = etPhone;
        this.ivClearCode = ivClearCode;
        this.ivClearPhone = ivClearPhone;
        this.ivLogo = ivLogo;
        this.ivNameLogo = ivNameLogo;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.tvAreaCode = tvAreaCode;
        this.tvNoSms = tvNoSms;
        this.tvPrivacyPolicy = tvPrivacyPolicy;
        this.tvServiceAgreement = tvServiceAgreement;
        this.vgCodeBg = vgCodeBg;
        this.vgPhoneBg = vgPhoneBg;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Resolves the ids in alphabetical order, from btnLogin to vgPhoneBg, reassigning id before
     * each lookup so that a break out of the labelled block leaves the failing id in it. The first
     * absent view ends the search. If ivLogo and tvNoSms are both absent, only ivLogo is reported,
     * and adding it would surface tvNoSms on the next run.
     */
    @NonNull
    public static LoginBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.btnLogin;
            AppCompatButton btnLogin = ViewBindings.findChildViewById(rootView, id);
            if (btnLogin == null) {
                break missingId;
            }

            id = R.id.btnSendCode;
            AppCompatButton btnSendCode = ViewBindings.findChildViewById(rootView, id);
            if (btnSendCode == null) {
                break missingId;
            }

            id = R.id.cbAgreement;
            AppCompatCheckBox cbAgreement = ViewBindings.findChildViewById(rootView, id);
            if (cbAgreement == null) {
                break missingId;
            }

            id = R.id.contentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.etCode;
            EditText etCode = ViewBindings.findChildViewById(rootView, id);
            if (etCode == null) {
                break missingId;
            }

            id = R.id.etPhone;
            EditText etPhone = ViewBindings.findChildViewById(rootView, id);
            if (etPhone == null) {
                break missingId;
            }

            id = R.id.ivClearCode;
            ImageView ivClearCode = ViewBindings.findChildViewById(rootView, id);
            if (ivClearCode == null) {
                break missingId;
            }

            id = R.id.ivClearPhone;
            ImageView ivClearPhone = ViewBindings.findChildViewById(rootView, id);
            if (ivClearPhone == null) {
                break missingId;
            }

            id = R.id.ivLogo;
            ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
            if (ivLogo == null) {
                break missingId;
            }

            id = R.id.ivNameLogo;
            ImageView ivNameLogo = ViewBindings.findChildViewById(rootView, id);
            if (ivNameLogo == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.scrollView;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.tvAreaCode;
            TextView tvAreaCode = ViewBindings.findChildViewById(rootView, id);
            if (tvAreaCode == null) {
                break missingId;
            }

            id = R.id.tvNoSms;
            TextView tvNoSms = ViewBindings.findChildViewById(rootView, id);
            if (tvNoSms == null) {
                break missingId;
            }

            id = R.id.tvPrivacyPolicy;
            TextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
            if (tvPrivacyPolicy == null) {
                break missingId;
            }

            id = R.id.tvServiceAgreement;
            TextView tvServiceAgreement = ViewBindings.findChildViewById(rootView, id);
            if (tvServiceAgreement == null) {
                break missingId;
            }

            id = R.id.vgCodeBg;
            RelativeLayout vgCodeBg = ViewBindings.findChildViewById(rootView, id);
            if (vgCodeBg == null) {
                break missingId;
            }

            id = R.id.vgPhoneBg;
            RelativeLayout vgPhoneBg = ViewBindings.findChildViewById(rootView, id);
            if (vgPhoneBg == null) {
                break missingId;
            }

            // Reached only when all eighteen lookups succeeded; the root cast happens here, after
            // the children were found.
            return new LoginBinding((FrameLayout) rootView, btnLogin, btnSendCode, cbAgreement,
                contentLayout, etCode, etPhone, ivClearCode, ivClearPhone, ivLogo, ivNameLogo,
                progressBar, scrollView, tvAreaCode, tvNoSms, tvPrivacyPolicy, tvServiceAgreement,
                vgCodeBg, vgPhoneBg);
        }
        // Turns the numeric id into its full resource name, so the NullPointerException message
        // says which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with no parent and no attach, so the root gets no parent-derived
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed with attach set to false, so it only provides layout params for the
        // root. Attaching, when asked, is done by the addView below, which needs parent to be
        // non-null.
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
