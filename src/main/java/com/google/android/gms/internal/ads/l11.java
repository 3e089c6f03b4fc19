/*
 * Holds one shared m11 instance, created once when the class loads.
 */
package com.google.android.gms.internal.ads;

public final class l11 {
    public static final m11 a = new m11();
}
