// Stand-in for the old AdMob SDK's ad sizes (not the real library).
package com.google.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
