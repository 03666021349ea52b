/*
 * Signs the player in to the Play services clients picked by a bit mask and reports the outcome to
 * a listener. setup builds one client per set bit. connectNextClient then connects them one at a
 * time, in the order games, plus, app state, and each onConnected callback calls it again until no
 * client is left unconnected. A failed connection either starts the service's resolution activity,
 * whose answer comes back through onActivityResult, or gives up, which disconnects everything and
 * reports failure. The activity must forward onStart, onStop and onActivityResult, because
 * mSignedIn, mConnectOnStart and mUserInitiatedSignIn carry the state between these callbacks.
 */
package com.galsaria.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;

/**
 * Signs the player in to the Play services clients that the activity asks for, one client after the other, and
 * tells its listener when all are connected or when signing in failed.
 */
public class GameHelper implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {

    /**
     * onSignInSucceeded is called by connectNextClient once every requested client is connected,
     * and directly by beginUserInitiatedSignIn when the player is already signed in;
     * onSignInFailed is called only from giveUp.
     */
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /**
     * Each flag is one bit, so setup can take them ORed together and the loops in
     * connectNextClient and disconnectClients can visit them by shifting 1 left until it passes
     * CLIENT_APPSTATE.
     */
    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_PLUS = 2;
    public static final int CLIENT_APPSTATE = 4;

    /** The request code of the resolution activity that this helper starts. */
    public static final int RC_RESOLVE = 9001;

    /**
     * onStart replaces this activity; it is used for the client builders, the progress dialogs,
     * alerts and the resolution activity.
     */
    Activity mActivity;
    GameHelperListener mListener;
    int mRequestedClients;

    GamesClient mGamesClient;
    PlusClient mPlusClient;
    AppStateClient mAppStateClient;

    boolean mSignedIn;
    // Set by a sign-in that succeeded and cleared by signOut: onStart connects again only while it is set.
    boolean mConnectOnStart;
    boolean mUserInitiatedSignIn;
    /**
     * Holds the most recent failure so a refused resolution in onActivityResult can still be
     * handed to giveUp.
     */
    ConnectionResult mConnectionResult;
    /**
     * The failure that ended the last attempt; it is cleared when the user starts a new sign-in
     * and when a sign-in succeeds.
     */
    ConnectionResult mSignInError;
    /**
     * Only overwritten when a connection hint carries an invitation; nothing here clears it.
     */
    String mInvitationId;

    String mSigningInMessage = "Signing in...";
    String mSigningOutMessage = "Signing out...";
    ProgressDialog mProgressDialog;

    boolean mDebugLog;
    String mDebugTag = "GameHelper";

    public GameHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Must run before any method that reads mListener or the clients. Each builder gets this
     * object as both its connection and failure callback, and a client whose bit is not set stays
     * null.
     */
    public void setup(GameHelperListener listener, int clientsToUse) {
        mListener = listener;
        mRequestedClients = clientsToUse;
        if ((clientsToUse & CLIENT_GAMES) != 0) {
            mGamesClient = new GamesClient.Builder(mActivity, this, this).create();
        }
        if ((clientsToUse & CLIENT_PLUS) != 0) {
            mPlusClient = new PlusClient.Builder(mActivity, this, this).build();
        }
        if ((clientsToUse & CLIENT_APPSTATE) != 0) {
            mAppStateClient = new AppStateClient.Builder(mActivity, this, this).create();
        }
    }

    /**
     * Reconnects only after an earlier success that was not undone by signOut.
     * mUserInitiatedSignIn is false here, so a failure goes straight to giveUp and no resolution
     * screen opens.
     */
    public void onStart(Activity activity) {
        mActivity = activity;
        if (mConnectOnStart) {
            debugLog("onStart: connecting the player who signed in before");
            connectNextClient();
        }
    }

    /**
     * mSignedIn drops but mConnectOnStart is kept, so the next onStart connects again without the
     * player asking.
     */
    public void onStop() {
        debugLog("onStop: disconnecting");
        dismissDialog();
        disconnectClients(mRequestedClients);
        mSignedIn = false;
    }

    /**
     * When the player is already signed in, success is reported at once without touching the
     * clients. Setting mUserInitiatedSignIn is what later allows onConnectionFailed to open a
     * resolution.
     */
    public void beginUserInitiatedSignIn() {
        if (mSignedIn) {
            mListener.onSignInSucceeded();
            return;
        }
        mUserInitiatedSignIn = true;
        mSignInError = null;
        showDialog(mSigningInMessage);
        connectNextClient();
    }

    /**
     * Results with another request code belong to the activity and are ignored here.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode != RC_RESOLVE) {
            return;
        }
        if (responseCode == Activity.RESULT_OK) {
            debugLog("resolution OK: connecting again");
            // Resumes the chain at the first requested client that is still unconnected.
            connectNextClient();
        } else {
            debugLog("resolution refused: " + responseCode);
            // The resolution was refused, so the failure that started it becomes the sign-in
            // error.
            giveUp(mConnectionResult);
        }
    }

    public boolean isSignedIn() {
        return mSignedIn;
    }

    /**
     * Clearing mConnectOnStart stops onStart from reconnecting. The dismissal is posted to the
     * main looper, so the dialog shown above stays up until the queue reaches it, not until
     * sign-out is confirmed.
     */
    public void signOut() {
        showDialog(mSigningOutMessage);
        if (mGamesClient != null) {
            mGamesClient.signOut();
        }
        if (mPlusClient != null) {
            mPlusClient.signOut();
        }
        if (mAppStateClient != null) {
            mAppStateClient.signOut();
        }
        mSignedIn = false;
        mConnectOnStart = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        });
    }

    /**
     * Each getter throws when its client's bit was not passed to setup.
     */
    public GamesClient getGamesClient() {
        if (mGamesClient == null) {
            throw new IllegalStateException("No GamesClient: it was not requested in setup.");
        }
        return mGamesClient;
    }

    public AppStateClient getAppStateClient() {
        if (mAppStateClient == null) {
            throw new IllegalStateException("No AppStateClient: it was not requested in setup.");
        }
        return mAppStateClient;
    }

    public PlusClient getPlusClient() {
        if (mPlusClient == null) {
            throw new IllegalStateException("No PlusClient: it was not requested in setup.");
        }
        return mPlusClient;
    }

    public void showAlert(String title, String message) {
        new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create().show();
    }

    public void showAlert(String message) {
        showAlert(null, message);
    }

    public String getInvitationId() {
        return mInvitationId;
    }

    public void reconnectClients(int whichClients) {
        disconnectClients(whichClients);
        connectNextClient();
    }

    /**
     * Joins the scope of each requested client with spaces and trims the trailing one. For
     * example, CLIENT_GAMES | CLIENT_APPSTATE gives the games scope, a space, then the app state
     * scope, and no requested clients gives an empty string.
     */
    public String getScopes() {
        StringBuilder scopes = new StringBuilder();
        if ((mRequestedClients & CLIENT_GAMES) != 0) {
            scopes.append(Scopes.GAMES).append(' ');
        }
        if ((mRequestedClients & CLIENT_PLUS) != 0) {
            scopes.append(Scopes.PLUS_LOGIN).append(' ');
        }
        if ((mRequestedClients & CLIENT_APPSTATE) != 0) {
            scopes.append(Scopes.APP_STATE).append(' ');
        }
        return scopes.toString().trim();
    }

    public boolean hasSignInError() {
        return mSignInError != null;
    }

    public ConnectionResult getSignInError() {
        return mSignInError;
    }

    public void setSigningInMessage(String message) {
        mSigningInMessage = message;
    }

    public void setSigningOutMessage(String message) {
        mSigningOutMessage = message;
    }

    public void enableDebugLog(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The hint may be null, and only the games client is expected to put an invitation in it.
        String invitationId = connectionHint == null ? null : connectionHint.getString(GamesClient.EXTRA_INVITATION);
        if (invitationId != null) {
            mInvitationId = invitationId;
        }
        // Connecting one client triggers the next; the last call finds none left and reports
        // success.
        connectNextClient();
    }

    @Override
    public void onDisconnected() {
        debugLog("onDisconnected");
        // The disconnection of any single client marks the helper signed out.
        mSignedIn = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("onConnectionFailed: " + result);
        mConnectionResult = result;
        // A resolution is tried only during a sign-in the player started, so automatic reconnects
        // from onStart fail quietly instead of opening UI.
        if (mUserInitiatedSignIn && result.hasResolution()) {
            try {
                result.startResolutionForResult(mActivity, RC_RESOLVE);
            } catch (IntentSender.SendIntentException e) {
                debugLog("the resolution could not start: connecting again");
                // When the resolution cannot be launched, connecting is simply tried again from
                // the first unconnected client.
                connectNextClient();
            }
        } else {
            giveUp(result);
        }
    }

    /** Connects the first asked-for client that is not connected yet; with none left, the sign-in succeeded. */
    void connectNextClient() {
        // which takes the values 1, 2 and 4. For example, with games and app state requested and
        // games already connected: 1 is skipped, 2 gives a null plus client, and 4 connects the
        // app state client and returns.
        for (int which = 1; which <= CLIENT_APPSTATE; which <<= 1) {
            GooglePlayServicesClient client = client(which);
            if (client != null && !client.isConnected()) {
                client.connect();
                return;
            }
        }
        // Reached only when no requested client is left unconnected: the attempt succeeded, so the
        // failure state is cleared and onStart will reconnect from now on.
        mSignedIn = true;
        mConnectOnStart = true;
        mUserInitiatedSignIn = false;
        mConnectionResult = null;
        mSignInError = null;
        dismissDialog();
        mListener.onSignInSucceeded();
    }

    void giveUp(ConnectionResult result) {
        mSignInError = result;
        mUserInitiatedSignIn = false;
        mSignedIn = false;
        // Disconnects every requested client, including ones that did connect, so a later attempt
        // starts from the beginning.
        disconnectClients(mRequestedClients);
        dismissDialog();
        mListener.onSignInFailed();
    }

    void disconnectClients(int whichClients) {
        for (int which = 1; which <= CLIENT_APPSTATE; which <<= 1) {
            // Masking turns each bit that is not in whichClients into 0, for which client returns
            // null. For example, whichClients 2 skips games and app state and disconnects only
            // plus.
            GooglePlayServicesClient client = client(which & whichClients);
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
        }
    }

    /**
     * Maps one flag to its client; 0, combined flags and unrequested clients all give null.
     */
    GooglePlayServicesClient client(int which) {
        switch (which) {
            case CLIENT_GAMES:
                return mGamesClient;
            case CLIENT_PLUS:
                return mPlusClient;
            case CLIENT_APPSTATE:
                return mAppStateClient;
            default:
                return null;
        }
    }

    void showDialog(String message) {
        // Any earlier dialog is closed first, so only one is ever held in mProgressDialog.
        dismissDialog();
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();
    }

    void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    void debugLog(String message) {
        // Logs only after enableDebugLog turned logging on.
        if (mDebugLog) {
            Log.d(mDebugTag, message);
        }
    }
}
