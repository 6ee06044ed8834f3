/*
 * Holds dimension resource IDs as static ints in a final class that cannot be instantiated.
 */
package com.lorvino.qxai;

public final class R$dimen {
    public static int guide_bar_active_width = 2131099797;
    public static int guide_bar_height = 2131099798;
    public static int guide_bar_inactive_width = 2131099799;
    public static int guide_bottom_padding = 2131099800;
    public static int guide_indicator_bottom_offset = 2131099801;
    public static int guide_skip_top_offset = 2131099802;
    public static int guide_start_bottom_offset = 2131099803;
    /**
     * Values jump from 2131099803 to 2131100207 at this field, so these IDs cannot be walked as
     * one contiguous range.
     */
    public static int nav_bar_height = 2131100207;
    public static int status_bar_height = 2131100223;
    public static int tab_bar_height = 2131100224;

    private R$dimen() {
    }
}
