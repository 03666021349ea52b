// Stand-in for Google Play services' app state (cloud save) client of 2013 (not the real library): the saved
// states live in this process's memory instead of a server.
package com.google.android.gms.appstate;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.common.StandInClient;

public class AppStateClient extends StandInClient {

    public static final int STATUS_OK = 0;
    public static final int STATUS_STATE_KEY_NOT_FOUND = 2002;

    private static final SparseArray<byte[]> states = new SparseArray<byte[]>();

    private AppStateClient(Builder builder) {
        super(builder);
    }

    public void updateState(int stateKey, byte[] data) {
        states.put(stateKey, data.clone());
    }

    /**
     * The library can report conflicting saves through onStateConflict; this stub never calls it
     * and only answers OK or key-not-found.
     */
    public void loadState(final OnStateLoadedListener listener, final int stateKey) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                byte[] data = states.get(stateKey);
                if (data == null) {
                    listener.onStateLoaded(STATUS_STATE_KEY_NOT_FOUND, stateKey, null);
                } else {
                    listener.onStateLoaded(STATUS_OK, stateKey, data.clone());
                }
            }
        });
    }

    public static class Builder extends StandInClient.Builder {

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            super(callbacks, failedListener);
        }

        public AppStateClient create() {
            return new AppStateClient(this);
        }
    }
}
