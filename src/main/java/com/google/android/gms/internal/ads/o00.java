/*
 * Defines a message with one boolean and one int field whose presence is tracked in a bitmask,
 * with one shared default instance registered at class load. A lazily built parser and other
 * per-type objects are returned by the Z dispatch method. The public setters h0 and i0 go through
 * private setters that mark each field as present.
 */
package com.google.android.gms.internal.ads;

public final class o00 extends o65<o00, n00> implements a85 {
    public static final int zza = 1;
    public static final int zzb = 2;
    /**
     * Bit 1 marks the boolean as set and bit 2 the int; the setters OR in their bit and nothing
     * shown clears it.
     */
    private int zzc;
    private boolean zzd;
    private int zze;
    private static final o00 zzf;
    /**
     * Volatile so that the double-checked creation in Z publishes a fully built parser to other
     * threads.
     */
    private static volatile g85<o00> zzg;

    static {
        // Created and registered through o65.V when the class loads, so g0 and j0 never see it
        // unset.
        o00 instance = new o00();
        zzf = instance;
        o65.V(o00.class, instance);
    }

    private void k0(boolean zzd) {
        zzc |= 1;
        this.zzd = zzd;
    }

    private void e0(int zze) {
        zzc |= 2;
        this.zze = zze;
    }

    public static n00 g0() {
        return (n00) zzf.P();
    }

    public static o00 j0() {
        return zzf;
    }

    @Override
    public final Object Z(n65 enumType, Object input, Object extra) {
        int ordinal = enumType.ordinal();
        // The result depends on the ordinal: 0 returns byte 1, 2 field info, 3 a new instance, 4 a
        // new builder, 5 the default instance and 6 the shared parser; ordinal 1 and any other
        // value throw.
        switch (ordinal) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                throw null;
            case 2:
                Object[] objects = {"", "", ""};
                return o65.W(zzf, "", objects);
            case 3:
                return new o00();
            case 4:
                return new n00(null);
            case 5:
                return zzf;
            case 6:
                g85<o00> parser = zzg;
                // The check is repeated inside the lock so that two racing threads still create
                // only one parser.
                if (parser == null) {
                    synchronized (o00.class) {
                        parser = zzg;
                        if (parser == null) {
                            parser = new i65(zzf);
                            zzg = parser;
                        }
                    }
                }
                return parser;
        }
    }

    public boolean f0() {
        return zzd;
    }

    public final void h0(boolean z) {
        k0(z);
    }

    public final void i0(int i) {
        e0(i);
    }
}
