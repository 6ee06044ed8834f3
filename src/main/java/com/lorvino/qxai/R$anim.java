/*
 * Holds the animation resource IDs as static ints. The class is final and has a private
 * constructor, so it only serves as a namespace for these fields.
 */
package com.lorvino.qxai;

public final class R$anim {
    public static int anim_no = 2130771980;
    public static int bottom_in = 2130771981;
    public static int bottom_out = 2130771982;
    public static int close_exit_anim = 2130771995;
    public static int open_enter_anim = 2130772004;
    public static int slide_in_bottom = 2130772021;
    public static int slide_in_left = 2130772022;
    public static int slide_out_left = 2130772023;
    public static int slide_out_top = 2130772024;

    private R$anim() {
    }
}
