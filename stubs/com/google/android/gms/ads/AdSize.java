// Stand-in for the mobile ads SDK's banner size (see AdView).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
