/*
 * Holds the ID of the single mipmap resource as a static int.
 */
package com.lorvino.qxai;

public final class R$mipmap {
    public static int logo = 2131558400;

    private R$mipmap() {
    }
}
