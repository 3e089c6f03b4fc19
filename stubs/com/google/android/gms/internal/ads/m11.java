// Stand-in for the ad service's internal class that l11 holds (the ad service is not rebuilt).
package com.google.android.gms.internal.ads;

public final class m11 {
}
