/*
 * Holds the custom attribute IDs as static ints, one per name, in a final class that cannot be
 * instantiated.
 */
package com.lorvino.qxai;

public final class R$attr {
    /**
     * These four values, in this order, make up the R$styleable.MainClickBottomButton array.
     */
    public static int bottom_text = 2130903148;
    public static int is_default_selected = 2130903552;
    public static int selected = 2130903907;
    public static int un_selected = 2130904154;
    /**
     * The nine vcv_et values run consecutively from 2130904159 to 2130904167. They make up
     * R$styleable.vericationCodeView in the same order.
     */
    public static int vcv_et_bg = 2130904159;
    public static int vcv_et_cursor = 2130904160;
    public static int vcv_et_cursor_visible = 2130904161;
    public static int vcv_et_inputType = 2130904162;
    public static int vcv_et_number = 2130904163;
    public static int vcv_et_spacing = 2130904164;
    public static int vcv_et_text_color = 2130904165;
    public static int vcv_et_text_size = 2130904166;
    public static int vcv_et_width = 2130904167;

    private R$attr() {
    }
}
