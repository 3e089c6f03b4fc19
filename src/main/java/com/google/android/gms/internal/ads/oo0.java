/*
 * Hands out increasing decimal counter strings starting at "1" and remembers the last one given.
 * Both methods lock the instance, so concurrent callers never get the same value.
 */
package com.google.android.gms.internal.ads;

import java.math.BigInteger;

public final class oo0 {
    public BigInteger a = BigInteger.ONE;
    public String b = "0";

    public final synchronized String a() {
        String value;
        value = this.a.toString();
        this.a = this.a.add(BigInteger.ONE);
        this.b = value;
        return value;
    }


    public final synchronized String b() {
        return b;
    }
}
