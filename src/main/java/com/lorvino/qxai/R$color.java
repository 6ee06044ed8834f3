/*
 * Holds the color resource IDs as public static ints, in a final class whose private constructor
 * blocks instantiation.
 */
package com.lorvino.qxai;

public final class R$color {
    public static int bg_guide_skip = 2131034145;
    public static int bg_light = 2131034146;
    public static int divider = 2131034202;
    /**
     * gradient_end comes before gradient_start only because the fields sort alphabetically. Its
     * value, 2131034210, is one below gradient_start's 2131034211, so the position of a field says
     * nothing about its role.
     */
    public static int gradient_end = 2131034210;
    public static int gradient_start = 2131034211;
    public static int guide_indicator_active = 2131034212;
    public static int guide_indicator_inactive = 2131034213;
    public static int mainGradientStart = 2131034534;
    public static int mainGradientStop = 2131034535;
    public static int main_black = 2131034536;
    public static int main_blue = 2131034537;
    public static int tab_normal = 2131034761;
    public static int tab_selected = 2131034762;
    public static int text_body = 2131034766;
    public static int text_hint = 2131034767;
    public static int text_main = 2131034768;
    public static int text_secondary = 2131034769;
    public static int white = 2131034772;

    private R$color() {
    }
}
