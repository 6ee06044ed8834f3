// Stand-in for the carrier one-key sign-in SDK (not served here), not a rebuild of it: init answers
// 1022; getPhoneInfo answers, after answerDelayMs, whether the device has a SIM (hasSim); openLoginAuth shows the auth page as a full-screen Dialog over the
// activity the app built its views with, from the ShanYanUIConfig; its login button answers the
// token "onekey-" + PHONE, which the stand-in API server accepts for one-key login.
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    /** Setting of the stand-in (tests may change it): whether the device has a SIM. */
    public static boolean hasSim = true;
    /** Setting of the stand-in (tests may change it): how long the carrier takes to answer getPhoneInfo. */
    public static long answerDelayMs = 0;
    /** The number of this device's SIM. */
    private static final String PHONE = "13800138000";
    private static final String OPERATOR_TERMS = "认证服务条款", OPERATOR_TERMS_URL = "https://onekey.example/terms";
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private ShanYanUIConfig config;
    private ActionListener actionListener;
    private Dialog page;
    private CheckBox checkBox;
    private Button loginButton;
    private ProgressBar loading;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitListener listener) {
        // appId is only echoed in the message here, and init always succeeds; the real SDK checks
        // the app id and can answer with failure codes.
        main.post(() -> listener.getInitStatus(1022, "初始化成功 " + appId));
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        main.postDelayed(() -> listener.getPhoneInfoStatus(hasSim ? 1022 : 1023, hasSim ? "预取号成功" : "无法识别sim卡"), answerDelayMs);
    }

    /** The operator's own agreement, as JSON {protocolName, protocolUrl}. */
    public String getOperatorInfo(Context context) {
        // The context is ignored and the agreement is always the same; the real SDK answers with
        // the agreement of the SIM's own carrier.
        return "{\"protocolName\":\"" + OPERATOR_TERMS + "\",\"protocolUrl\":\"" + OPERATOR_TERMS_URL + "\"}";
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        // The landscape config is ignored and the page always uses the portrait one; the real SDK
        // applies the landscape config when the auth page is shown in landscape.
        config = portrait;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /** The app closes the page itself (finishAuthActivity), so finish is not applied. */
    public void openLoginAuth(boolean finish, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        Activity activity = hostOf(config.privacyAlertView);
        if (activity == null) {
            openListener.getOpenLoginAuthStatus(1014, "无可显示授权页的界面");
            return;
        }
        finishAuthActivity();
        page = new Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        page.setContentView(buildPage(activity, loginListener));
        page.setCancelable(config.backPressedAvailable);
        page.setOnCancelListener(d -> {
            page = null;
            loginListener.getOneKeyLoginStatus(1011, "用户取消登录");
        });
        page.show();
        openListener.getOpenLoginAuthStatus(1000, "授权页拉起成功");
    }

    public void setLoadingVisibility(boolean visible) {
        if (page != null) loading.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCheckBoxValue(boolean checked) {
        if (page != null) checkBox.setChecked(checked);
    }

    public void performLoginClick() {
        if (page != null) loginButton.performClick();
    }

    public void finishAuthActivity() {
        if (page != null) page.dismiss();
        page = null;
    }

    private View buildPage(Activity a, OneKeyLoginListener loginListener) {
        ShanYanUIConfig c = config;
        FrameLayout root = new FrameLayout(a);
        root.setBackground(c.background);
        ImageView logo = new ImageView(a);
        logo.setImageDrawable(c.logo);
        root.addView(logo, place(a, c.logoWidth, c.logoHeight, -1, c.logoOffsetY));
        TextView number = new TextView(a);
        number.setText(PHONE.replaceAll("^(\\d{3})\\d{4}", "$1****"));
        number.setTextColor(c.numberColor);
        number.setTextSize(c.numberSize);
        number.setTypeface(Typeface.DEFAULT, c.numberBold ? Typeface.BOLD : Typeface.NORMAL);
        number.setGravity(Gravity.CENTER);
        root.addView(number, place(a, 0, c.numberHeight, -1, c.numberOffsetY));

        loginButton = new Button(a);
        loginButton.setText(c.loginButtonText);
        loginButton.setTextColor(c.loginButtonTextColor);
        loginButton.setAllCaps(false);
        loginButton.setBackground(c.loginButtonImage);
        loginButton.setOnClickListener(v -> onLoginClick(loginListener));
        root.addView(loginButton, place(a, c.loginButtonWidth, c.loginButtonHeight, c.loginButtonOffsetX, c.loginButtonOffsetY));

        LinearLayout privacy = new LinearLayout(a);
        checkBox = new CheckBox(a);
        checkBox.setChecked(c.privacyState);
        if (c.checkedImage != null && c.uncheckedImage != null) {
            StateListDrawable box = new StateListDrawable();
            box.addState(new int[]{android.R.attr.state_checked}, c.checkedImage);
            box.addState(new int[0], c.uncheckedImage);
            checkBox.setButtonDrawable(box);
        }
        checkBox.setOnClickListener(v -> action(2, ""));
        privacy.addView(checkBox, new LinearLayout.LayoutParams(size(a, c.checkBoxWidth), size(a, c.checkBoxHeight)));
        TextView terms = new TextView(a);
        terms.setTextSize(c.privacyTextSize);
        terms.setTextColor(c.privacyBaseColor);
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        terms.setText(privacyText(c));
        privacy.addView(terms);
        root.addView(privacy, place(a, c.privacyWidth, 0, c.privacyOffsetX, c.privacyOffsetY));

        for (View view : c.customViews) {
            root.addView(detach(view), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        loading = new ProgressBar(a);
        loading.setVisibility(View.GONE);
        root.addView(loading, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        root.addView(detach(c.privacyAlertView), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return root;
    }

    /** privacyTexts[0] 《one》 privacyTexts[1] 《two》 privacyTexts[2] 《operator》 and the rest; each name a link. */
    private CharSequence privacyText(ShanYanUIConfig c) {
        String[] names = {c.privacyNames[0], c.privacyNames[1], OPERATOR_TERMS};
        String[] urls = {c.privacyUrls[0], c.privacyUrls[1], OPERATOR_TERMS_URL};
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < Math.max(names.length, c.privacyTexts.length); i++) {
            if (i < c.privacyTexts.length) text.append(c.privacyTexts[i]);
            if (i >= names.length || names[i] == null) continue;
            String data = names[i] + "|" + urls[i];
            text.append("《" + names[i] + "》", new ClickableSpan() {
                @Override public void onClick(View widget) {
                    action(1, data);
                }

                @Override public void updateDrawState(TextPaint ds) {
                    ds.setColor(c.privacyLinkColor);
                }
            }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    private void onLoginClick(OneKeyLoginListener loginListener) {
        action(3, "");
        if (!checkBox.isChecked()) return;
        ConnectivityManager cm = (ConnectivityManager) page.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetwork() == null) {
            loginListener.getOneKeyLoginStatus(1023, "一键登录失败：未打开网络");
            return;
        }
        loading.setVisibility(View.VISIBLE);
        main.post(() -> loginListener.getOneKeyLoginStatus(1000, "{\"token\":\"onekey-" + PHONE + "\"}"));
    }

    private void action(int type, String data) {
        if (actionListener != null) actionListener.ActionListner(type, checkBox.isChecked() ? 1 : 0, data);
    }

    /** Top-left placement in dp; x < 0 centres horizontally, a size of 0 fills the width / wraps the height. */
    private static FrameLayout.LayoutParams place(Context ctx, int w, int h, int x, int y) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w > 0 ? dp(ctx, w) : -1, size(ctx, h),
                Gravity.TOP | (x < 0 ? Gravity.CENTER_HORIZONTAL : Gravity.START));
        lp.leftMargin = dp(ctx, Math.max(x, 0));
        lp.topMargin = dp(ctx, y);
        return lp;
    }

    private static int size(Context ctx, int v) {
        return v > 0 ? dp(ctx, v) : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private static int dp(Context ctx, int v) {
        return Math.round(v * ctx.getResources().getDisplayMetrics().density);
    }

    private static View detach(View v) {
        if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
        return v;
    }

    /** The page opens over the activity whose context built the app's view for it. */
    private static Activity hostOf(View view) {
        for (Context ctx = view.getContext(); ctx instanceof ContextWrapper; ctx = ((ContextWrapper) ctx).getBaseContext()) {
            if (ctx instanceof Activity) return (Activity) ctx;
        }
        return null;
    }
}
