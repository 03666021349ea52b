// Stand-in for Google Play services' app state listener of 2013 (not the real library).
package com.google.android.gms.appstate;

public interface OnStateLoadedListener {

    void onStateLoaded(int statusCode, int stateKey, byte[] localData);

    void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData);
}
