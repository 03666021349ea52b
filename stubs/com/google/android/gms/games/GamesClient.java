// Stand-in for Google Play services' games client of 2013 (not the real library): a local player, no server.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.common.StandInClient;

public class GamesClient extends StandInClient {

    /** The connection hint's key for an invitation id. */
    public static final String EXTRA_INVITATION = "invitation";

    private GamesClient(Builder builder) {
        super(builder);
    }

    public static class Builder extends StandInClient.Builder {

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            super(callbacks, failedListener);
        }

        public GamesClient create() {
            return new GamesClient(this);
        }
    }
}
