// Stand-in for Google Play services' Google+ client of 2013 (not the real library): a local player, no server.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.StandInClient;

public class PlusClient extends StandInClient {

    private PlusClient(Builder builder) {
        super(builder);
    }

    public static class Builder extends StandInClient.Builder {

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            super(callbacks, failedListener);
        }

        public PlusClient build() {
            return new PlusClient(this);
        }
    }
}
