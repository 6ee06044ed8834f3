/*
 * Pairs attribute ID arrays with index constants for two attribute sets. Each index constant is
 * the position of one attribute within its array.
 */
package com.lorvino.qxai;

public final class R$styleable {
    public static int MainClickBottomButton_bottom_text = 0;
    public static int MainClickBottomButton_is_default_selected = 1;
    public static int MainClickBottomButton_selected = 2;
    public static int MainClickBottomButton_un_selected = 3;
    public static int vericationCodeView_vcv_et_bg = 0;
    public static int vericationCodeView_vcv_et_cursor = 1;
    public static int vericationCodeView_vcv_et_cursor_visible = 2;
    public static int vericationCodeView_vcv_et_inputType = 3;
    public static int vericationCodeView_vcv_et_number = 4;
    public static int vericationCodeView_vcv_et_spacing = 5;
    public static int vericationCodeView_vcv_et_text_color = 6;
    public static int vericationCodeView_vcv_et_text_size = 7;
    public static int vericationCodeView_vcv_et_width = 8;
    /**
     * Array entries equal the R$attr values in the same order. For example,
     * MainClickBottomButton[MainClickBottomButton_selected] is MainClickBottomButton[2], which is
     * 2130903907, the value of R$attr.selected. Reordering an array without renumbering its index
     * constants would break that match.
     */
    public static int[] MainClickBottomButton = {2130903148, 2130903552, 2130903907, 2130904154};
    public static int[] vericationCodeView = {2130904159, 2130904160, 2130904161, 2130904162, 2130904163, 2130904164, 2130904165, 2130904166, 2130904167};

    private R$styleable() {
    }
}
