// Stand-in for the old AdMob SDK's ad request (not the real library): it asks for nothing.
package com.google.ads;

public class AdRequest {
}
