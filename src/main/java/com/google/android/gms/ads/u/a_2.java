/*
 * Holds seven integer constants, each fixed once in the static initializer when the class loads
 * and unchangeable afterward.
 */
package com.google.android.gms.ads.u;

public final class a_2 {
    public static final int s1;
    public static final int s2;
    public static final int s3;
    public static final int s4;
    public static final int s5;
    public static final int s6;
    public static final int s7;

    static {
        s1 = 2131820800;
        s2 = 2131820801;
        s3 = 2131820802;
        s4 = 2131820803;
        s5 = 2131820804;
        s6 = 2131820805;
        s7 = 2131820806;
    }
}
