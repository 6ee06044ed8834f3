/*
 * Lists the drawable resources the app refers to by name, each as a public static int holding its
 * resource ID. Fields run in alphabetical order, and their values rise strictly with that order,
 * from 2131165272 for bg_skip_button to 2131165511 for white_dialog_bg_shape, so no two names
 * share a value. The class is final with a private constructor, so it is only a namespace for
 * these IDs and is never instantiated.
 */
package com.lorvino.qxai;

public final class R$drawable {
    /**
     * Values are not contiguous: 2131165272 plus one is 2131165273, which no field here holds,
     * because the next field, bottom_nav_bg, is 2131165274. Code should read each ID from its
     * field rather than add an offset to a neighbouring field.
     */
    public static int bg_skip_button = 2131165272;
    public static int bottom_nav_bg = 2131165274;
    public static int btn_gradient_blue = 2131165279;
    public static int btn_gradient_blue_reverse = 2131165280;
    public static int btn_login = 2131165281;
    public static int btn_outline_blue = 2131165282;
    public static int btn_outline_blue_small = 2131165283;
    public static int chat_slider_gray_icon = 2131165288;
    public static int chat_slider_header_bg = 2131165289;
    public static int chat_slider_no_data = 2131165290;
    public static int chat_slider_white_icon = 2131165291;
    public static int checkbox_selector = 2131165292;
    public static int dialog_btn_cancel = 2131165298;
    public static int dialog_btn_confirm = 2131165299;
    public static int dialog_login_agree_bg = 2131165300;
    public static int dialog_no_sms_bg = 2131165301;
    public static int dialog_privacy_bg = 2131165302;
    public static int dialog_version_content_bg = 2131165303;
    public static int down_update_progress = 2131165304;
    public static int et_cursor = 2131165305;
    public static int et_login_code = 2131165306;
    /**
     * The guide_bg fields are consecutive, 2131165307 to 2131165309, but so is guide_dot_normal at
     * 2131165310. Computing guide_bg_1 plus an index therefore lands on a different drawable once
     * the index reaches 3.
     */
    public static int guide_bg_1 = 2131165307;
    public static int guide_bg_2 = 2131165308;
    public static int guide_bg_3 = 2131165309;
    public static int guide_dot_normal = 2131165310;
    public static int guide_dot_selected = 2131165311;
    public static int ic_checkbox_checked = 2131165312;
    public static int ic_checkbox_unchecked = 2131165313;
    public static int ic_close = 2131165315;
    public static int ic_launcher_background = 2131165317;
    public static int ic_launcher_foreground = 2131165318;
    public static int icon_back = 2131165326;
    public static int icon_clear = 2131165327;
    public static int icon_common_cancel = 2131165328;
    public static int input_bg = 2131165329;
    public static int input_bg_login = 2131165330;
    public static int launch_image = 2131165340;
    public static int list_bg_shape = 2131165341;
    public static int list_detail_bg_shape = 2131165342;
    public static int list_huankuan_bg = 2131165343;
    public static int loading_dialog_bg = 2131165344;
    public static int login_name_logo = 2131165345;
    public static int login_phone_number_shape = 2131165346;
    public static int login_sms_tip_icon = 2131165347;
    public static int login_white_bg_shape = 2131165348;
    public static int net_error_bg_load_fail = 2131165378;
    public static int one_key_login_bg = 2131165391;
    public static int one_key_login_logo = 2131165392;
    public static int permission_bg_shape = 2131165393;
    public static int repayment_bg_shape = 2131165455;
    public static int ripple_item_bg = 2131165456;
    public static int ripple_permission_item_bg = 2131165457;
    public static int serch_flow_bg_circle_shape = 2131165462;
    public static int shape_toast_bg = 2131165463;
    public static int shape_toast_gravy_bg = 2131165464;
    public static int shape_toast_update_bg = 2131165465;
    public static int side_menu_new_chat_bg = 2131165466;
    /**
     * The sk_ph_r fields sort as strings, not by their numeric suffix. sk_ph_r12 (2131165468) sits
     * between sk_ph_r1 and sk_ph_r4, so their IDs do not rise with the number in the name.
     */
    public static int sk_ph_r1 = 2131165467;
    public static int sk_ph_r12 = 2131165468;
    public static int sk_ph_r4 = 2131165469;
    public static int sk_ph_r40 = 2131165470;
    public static int sk_ph_r5 = 2131165471;
    public static int sk_ph_r8 = 2131165472;
    public static int sk_ph_r9 = 2131165473;
    public static int sms_login_bg = 2131165474;
    public static int sms_login_logo = 2131165475;
    public static int splash_btn_bg = 2131165476;
    public static int splash_window_bg = 2131165477;
    public static int stop_credit_tip_shape = 2131165478;
    public static int tab_bill_selector = 2131165479;
    public static int tab_chat_selector = 2131165480;
    public static int tab_details_selector = 2131165481;
    /**
     * Each tab icon has a _nor field and a _sel field with adjacent IDs, for example
     * tab_icon_bill_nor at 2131165482 and tab_icon_bill_sel at 2131165483.
     */
    public static int tab_icon_bill_nor = 2131165482;
    public static int tab_icon_bill_sel = 2131165483;
    public static int tab_icon_chat_nor = 2131165484;
    public static int tab_icon_chat_sel = 2131165485;
    public static int tab_icon_details_nor = 2131165486;
    public static int tab_icon_details_sel = 2131165487;
    public static int tab_icon_mine_nor = 2131165488;
    public static int tab_icon_mine_sel = 2131165489;
    public static int tab_mine_selector = 2131165490;
    public static int tab_text_selector = 2131165491;
    /**
     * Shares its name with R$attr.vcv_et_bg but not its value: this one is 2131165508 and the
     * attribute is 2130904159, so the two fields cannot be swapped.
     */
    public static int vcv_et_bg = 2131165508;
    public static int version_dialog_bg = 2131165509;
    public static int white_base_dialog_bg_shape = 2131165510;
    public static int white_dialog_bg_shape = 2131165511;

    private R$drawable() {
    }
}
