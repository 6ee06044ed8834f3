// Stand-in for the carrier one-key sign-in SDK (not served here): the look of the auth page, which
// OneKeyLoginManager builds from these values (sizes and offsets in dp).
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import java.util.ArrayList;
import java.util.List;

public class ShanYanUIConfig {
    public boolean backPressedAvailable = true;
    public Drawable background, logo, loginButtonImage, checkedImage, uncheckedImage;
    public int logoWidth, logoHeight, logoOffsetY;
    public boolean numberBold, privacyState;
    public int numberColor, numberSize, numberOffsetY, numberHeight;
    public String loginButtonText;
    public int loginButtonTextColor, loginButtonOffsetX, loginButtonOffsetY, loginButtonWidth, loginButtonHeight;
    public String[] privacyNames = new String[2], privacyUrls = new String[2], privacyTexts = new String[0];
    public int privacyBaseColor, privacyLinkColor, privacyTextSize, privacyOffsetX, privacyOffsetY, privacyWidth;
    public int checkBoxWidth, checkBoxHeight;
    public final List<View> customViews = new ArrayList<>();
    public View privacyAlertView;

    public static class Builder {
        private final ShanYanUIConfig c = new ShanYanUIConfig();

        public Builder setBackPressedAvailable(boolean v) { c.backPressedAvailable = v; return this; }
        public Builder setAuthBGImgPath(Drawable v) { c.background = v; return this; }
        public Builder setLogoImgPath(Drawable v) { c.logo = v; return this; }
        public Builder setLogoWidth(int v) { c.logoWidth = v; return this; }
        public Builder setLogoHeight(int v) { c.logoHeight = v; return this; }
        public Builder setLogoOffsetY(int v) { c.logoOffsetY = v; return this; }
        public Builder setNumberColor(int v) { c.numberColor = v; return this; }
        public Builder setNumberSize(int v) { c.numberSize = v; return this; }
        public Builder setNumberBold(boolean v) { c.numberBold = v; return this; }
        public Builder setNumFieldOffsetY(int v) { c.numberOffsetY = v; return this; }
        public Builder setNumFieldHeight(int v) { c.numberHeight = v; return this; }
        public Builder setLogBtnText(String v) { c.loginButtonText = v; return this; }
        public Builder setLogBtnTextColor(int v) { c.loginButtonTextColor = v; return this; }
        public Builder setLogBtnImgPath(Drawable v) { c.loginButtonImage = v; return this; }
        public Builder setLogBtnOffsetX(int v) { c.loginButtonOffsetX = v; return this; }
        public Builder setLogBtnOffsetY(int v) { c.loginButtonOffsetY = v; return this; }
        public Builder setLogBtnWidth(int v) { c.loginButtonWidth = v; return this; }
        public Builder setLogBtnHeight(int v) { c.loginButtonHeight = v; return this; }
        public Builder setAppPrivacyOne(String name, String url) { c.privacyNames[0] = name; c.privacyUrls[0] = url; return this; }
        public Builder setAppPrivacyTwo(String name, String url) { c.privacyNames[1] = name; c.privacyUrls[1] = url; return this; }
        public Builder setAppPrivacyColor(int base, int link) { c.privacyBaseColor = base; c.privacyLinkColor = link; return this; }
        public Builder setPrivacyTextSize(int v) { c.privacyTextSize = v; return this; }
        public Builder setPrivacyState(boolean v) { c.privacyState = v; return this; }
        /** The texts before, between and after the agreement names. */
        public Builder setPrivacyText(String... v) { c.privacyTexts = v; return this; }
        public Builder setPrivacyOffsetX(int v) { c.privacyOffsetX = v; return this; }
        public Builder setPrivacyOffsetY(int v) { c.privacyOffsetY = v; return this; }
        public Builder setPrivacyWidth(int v) { c.privacyWidth = v; return this; }
        public Builder setCheckBoxWH(int w, int h) { c.checkBoxWidth = w; c.checkBoxHeight = h; return this; }
        public Builder setCheckedImgPath(Drawable v) { c.checkedImage = v; return this; }
        public Builder setUncheckedImgPath(Drawable v) { c.uncheckedImage = v; return this; }
        /** A view laid over the page, shown and hidden by the app. */
        public Builder addCustomPrivacyAlertView(View v) { c.privacyAlertView = v; return this; }
        /** The view is laid over the page; the flags and callback (the app's view handles its own clicks) are not applied. */
        public Builder addCustomView(View v, boolean finish, boolean type, ShanYanCustomInterface callback) {
            c.customViews.add(v);
            return this;
        }

        // Settings the stand-in page does not apply: it always shows the logo, has no slogan or nav
        // bar, no login-button colour under its image and no unchecked-box hint, puts the checkbox at
        // the start of the agreement line and the operator's agreement last.
        public Builder setLogoHidden(boolean v) { return this; }
        public Builder setLogBtnBackgroundColor(int v) { return this; }
        public Builder setCheckBoxTipDisable(boolean v) { return this; }
        public Builder setSloganHidden(boolean v) { return this; }
        public Builder setAuthNavHidden(boolean v) { return this; }
        public Builder setNavReturnImgHidden(boolean v) { return this; }
        public Builder setPrivacyOffsetGravityLeft(boolean v) { return this; }
        public Builder setcheckBoxOffsetXY(int x, int y) { return this; }
        public Builder setCheckBoxMargin(int l, int t, int r, int b) { return this; }
        public Builder setOperatorPrivacyAtLast(boolean v) { return this; }

        public ShanYanUIConfig build() { return c; }
    }
}
