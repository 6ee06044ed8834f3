/*
 * Holds the IDs of the four XML resources as static ints. The private constructor prevents
 * instances of this holder class.
 */
package com.lorvino.qxai;

public final class R$xml {
    public static int backup_rules = 2131951616;
    public static int data_extraction_rules = 2131951617;
    public static int file_paths = 2131951618;
    public static int network_security_config = 2131951619;

    private R$xml() {
    }
}
