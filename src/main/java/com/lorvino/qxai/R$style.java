/*
 * Holds the style resource IDs as static ints, one per style name. The class is final and its
 * private constructor prevents instances.
 */
package com.lorvino.qxai;

public final class R$style {
    public static int AppTheme = 2131820552;
    public static int AppThemeLauncher = 2131820553;
    public static int BottomDialogAnimation = 2131820817;
    public static int BottomDialogTheme = 2131820818;
    public static int SideMenuAnimation = 2131820932;
    public static int SideMenuDialogTheme = 2131820933;
    public static int Theme_ActivityDialogStyle = 2131821065;
    public static int ToolbarTitleTextAppearance = 2131821267;

    private R$style() {
    }
}
