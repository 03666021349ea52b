// Stand-in for the connection that every Google Play services client shares (not the real library): connect()
// answers on the main looper, signed in as a local player, unless a test asked for the next connect to fail.
package com.google.android.gms.common;

import android.os.Handler;
import android.os.Looper;

public abstract class StandInClient implements GooglePlayServicesClient {

    private static ConnectionResult nextFailure;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;

    protected StandInClient(Builder builder) {
        this.callbacks = builder.callbacks;
        this.failedListener = builder.failedListener;
    }

    /** What each client's builder keeps. */
    public abstract static class Builder {
        final ConnectionCallbacks callbacks;
        final OnConnectionFailedListener failedListener;

        protected Builder(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }
    }

    /** For tests only: the next connect() of any client fails with this error. */
    public static void failNextConnect(int errorCode) {
        nextFailure = new ConnectionResult(errorCode);
    }

    @Override
    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ConnectionResult failure = nextFailure;
                nextFailure = null;
                if (failure != null) {
                    failedListener.onConnectionFailed(failure);
                } else {
                    connected = true;
                    callbacks.onConnected(null);
                }
            }
        });
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public void signOut() {
        disconnect();
    }
}
