/*
 * Holds the ID of the single raw resource as a static int.
 */
package com.lorvino.qxai;

public final class R$raw {
    public static int keep = 2131689472;

    private R$raw() {
    }
}
