/*
 * Maps the two animator resource names to integer IDs held in static fields.
 */
package com.lorvino.qxai;

public final class R$animator {
    public static int phone_left_in_ration_anim = 2130837536;
    public static int phone_right_out_ration_anim = 2130837537;

    private R$animator() {
    }
}
