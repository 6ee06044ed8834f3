/*
 * Holds the ID of the single font resource as a static int.
 */
package com.lorvino.qxai;

public final class R$font {
    public static int new_bold = 2131230720;

    private R$font() {
    }
}
