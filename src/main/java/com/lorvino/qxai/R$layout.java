/*
 * Holds the layout resource IDs as static ints in a final class with a private constructor.
 */
package com.lorvino.qxai;

public final class R$layout {
    public static int activity_guide = 2131492893;
    public static int activity_login = 2131492894;
    public static int activity_main = 2131492895;
    public static int activity_splash = 2131492896;
    public static int activity_test = 2131492897;
    public static int activity_web = 2131492898;
    /**
     * The four dialog layouts are consecutive, 2131492915 to 2131492918, and the two fragment
     * layouts follow at 2131492919 and 2131492920.
     */
    public static int dialog_login_agree = 2131492915;
    public static int dialog_no_sms = 2131492916;
    public static int dialog_privacy = 2131492917;
    public static int dialog_version = 2131492918;
    public static int fragment_side_menu = 2131492919;
    public static int fragment_web = 2131492920;
    public static int item_guide_page = 2131492922;
    public static int item_his_session = 2131492923;
    public static int view_load_error = 2131493031;
    public static int view_web_skeleton = 2131493032;

    private R$layout() {
    }
}
