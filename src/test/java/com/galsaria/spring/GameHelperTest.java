/*
 * Exercises the sign-in flow that links Startup, its GameHelper (game.mHelper) and the title's
 * sign-in button. It also exercises how PlayerProfile merges cloud save data. Most tests reach a
 * signed-in app through signedIn(). They then watch the progress dialog, whether the clients are
 * connected, and the merged player profile. Controller lifecycle calls check that a paused app
 * reconnects only if the player did not sign out. Some tests rely on cloud state written through
 * one App's client being read by a later App built in the same test.
 */
package com.galsaria.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.galsaria.game.GameHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.StandInClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {

    /**
     * Index of the title button that signs in, and whose label reads "SIGN OUT" once signed in.
     */
    static final int SIGN_IN = 3;

    /**
     * tapButton runs a frame after the touch, so the connection has finished when the assertion
     * checks it.
     */
    static App signedIn() {
        App app = new App().title();
        app.tapButton(SIGN_IN);
        assertTrue(app.game.mHelper.isSignedIn());
        return app;
    }

    static String dialogMessage() {
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Returns the message of the latest dialog, taken to be a ProgressDialog, or null once
        // that dialog is dismissed.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void signingInFromTheTitleConnectsAndMergesTheCloudSave() {
        App first = signedIn();
        PlayerProfile cloud = new PlayerProfile();
        cloud.heroSquadUnlocked[3] = true;
        cloud.highScore = 500;
        // Stores a cloud profile under state key 0 with hero 3 unlocked and a high score of 500.
        // The second App's sign-in should merge it.
        first.startup.getAppStateClient().updateState(0, cloud.toBytes());

        App app = new App().title();
        app.game.activePlayer.heroSquadUnlocked[2] = true;
        // A touch without a frame lets the "Signing in..." dialog be seen before the connection
        // completes on the next frame.
        app.touch(80, app.game.buttonRect(SIGN_IN).centerY());
        assertEquals("Signing in...", dialogMessage());
        App.frames(1);
        assertTrue(app.game.mHelper.isSignedIn());
        assertTrue(app.startup.getGamesClient().isConnected() && app.startup.getAppStateClient().isConnected());
        assertNull(dialogMessage());
        assertEquals("SIGN OUT", app.game.buttonLabel(SIGN_IN));
        // The local unlock of hero 2 and the cloud unlock of hero 3 both survive, so unlocks are
        // joined rather than replaced.
        assertTrue(app.game.activePlayer.heroSquadUnlocked[2] && app.game.activePlayer.heroSquadUnlocked[3]);
        assertEquals(500, app.game.activePlayer.highScore);
    }

    @Test
    public void aFailedSignInStartsItsResolutionWhoseResultConnectsOrGivesUp() {
        App app = new App().title();
        // The next connect fails with SIGN_IN_REQUIRED, so the helper starts a resolution activity
        // for result instead of connecting.
        StandInClient.failNextConnect(ConnectionResult.SIGN_IN_REQUIRED);
        app.tapButton(SIGN_IN);
        Intent resolution = shadowOf(app.startup).getNextStartedActivityForResult().intent;
        // Returning RESULT_OK for that intent makes the helper connect again, and the following
        // frame completes the connection.
        shadowOf(app.startup).receiveResult(resolution, Activity.RESULT_OK, null);
        App.frames(1);
        assertTrue(app.game.mHelper.isSignedIn());

        // This tap signs out first. A failed connect followed by a cancelled resolution then
        // leaves the helper signed out, with the error kept on Startup.
        app.tapButton(SIGN_IN);
        StandInClient.failNextConnect(ConnectionResult.SIGN_IN_REQUIRED);
        app.tapButton(SIGN_IN);
        shadowOf(app.startup).receiveResult(resolution, Activity.RESULT_CANCELED, null);
        assertFalse(app.game.mHelper.isSignedIn());
        assertTrue(app.startup.hasSignInError());
        assertEquals(ConnectionResult.SIGN_IN_REQUIRED, app.startup.getSignInError().getErrorCode());
        assertFalse(app.startup.getGamesClient().isConnected());
    }

    @Test
    public void signingOutStaysSignedOutAfterAPauseWhileASignedInPlayerIsConnectedAgain() {
        App app = signedIn();
        // Stopping disconnects the clients. Restarting reconnects them because the player never
        // signed out.
        app.controller.pause().stop();
        assertFalse(app.startup.getGamesClient().isConnected());
        app.controller.restart().start().resume();
        App.frames(1);
        assertTrue(app.game.mHelper.isSignedIn());

        app.touch(80, app.game.buttonRect(SIGN_IN).centerY());
        assertEquals("Signing out...", dialogMessage());
        App.frames(1);
        assertNull(dialogMessage());
        assertFalse(app.game.mHelper.isSignedIn());
        assertFalse(app.startup.getAppStateClient().isConnected());
        // After an explicit sign-out, the same lifecycle no longer reconnects.
        app.controller.pause().stop().restart().start().resume();
        App.frames(1);
        assertFalse(app.game.mHelper.isSignedIn());
    }

    @Test
    public void helperServesTheActivitysOtherCalls() {
        App app = new App().title();
        try {
            // The Plus client was not among the requested clients, so its getter throws
            // IllegalStateException.
            app.startup.getPlusClient();
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("not requested"));
        }
        app.startup.showAlert("Title", "Message");
        assertEquals("Title", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        app.startup.showAlert("Only a message");
        assertEquals("Only a message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(app.startup.getInvitationId());

        // Logging under "helpertest" is switched on here and checked at the end, after sign-out
        // and onStop.
        app.startup.enableDebugLog(true, "helpertest");
        app.startup.setSignInMessages("In we go", "Out we go");
        app.tapButton(SIGN_IN);
        // Reconnecting the games client leaves it disconnected until the next frame runs.
        app.startup.reconnectClients(GameHelper.CLIENT_GAMES);
        assertFalse(app.startup.getGamesClient().isConnected());
        App.frames(1);
        assertTrue(app.startup.getGamesClient().isConnected() && app.startup.isSignedIn());
        app.touch(80, app.game.buttonRect(SIGN_IN).centerY());
        // The custom sign-out text from setSignInMessages replaces "Signing out...".
        assertEquals("Out we go", dialogMessage());
        app.startup.signOut();
        app.game.mHelper.onStop();
        assertFalse(ShadowLog.getLogsForTag("helpertest").isEmpty());
    }

    @Test
    public void eachSaveWhileSignedInGoesToTheCloudAndALaterSignInLoadsItBack() {
        App app = signedIn();
        app.game.activePlayer.highScore = 321;
        // Saving state while signed in sends the profile to the cloud. Clearing the prefs
        // afterwards makes the next App start at 0, so 321 can only come back from the cloud.
        app.controller.saveInstanceState(new android.os.Bundle());

        app.startup.getSharedPreferences(myCanvas.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        App later = new App().title();
        assertEquals(0, later.game.activePlayer.highScore);
        later.tapButton(SIGN_IN);
        assertEquals(321, later.game.activePlayer.highScore);
    }

    @Test
    public void cloudUpdateJoinsUnlocksTakesTheHighScoreAndRefusesBadData() {
        PlayerProfile profile = new PlayerProfile();
        profile.heroSquadUnlocked[1] = true;
        profile.highScore = 800;
        PlayerProfile cloud = new PlayerProfile();
        cloud.heroSquadUnlocked[4] = true;
        cloud.highScore = 200;
        // Unlocks are ORed together, but the cloud score replaces the local one even when it is
        // lower: 800 becomes 200.
        profile.cloudUpdate(cloud.toBytes());
        assertTrue(profile.heroSquadUnlocked[1] && profile.heroSquadUnlocked[4]);
        assertEquals(200, profile.highScore);

        // Whitespace-only data is ignored without an exception.
        profile.cloudUpdate(" \n".getBytes());
        assertEquals(200, profile.highScore);
        // Malformed JSON, and an object holding only "highscore", both throw a RuntimeException
        // and leave the score at 200.
        for (String bad : new String[] {"{not json", "{\"highscore\":5}"}) {
            try {
                profile.cloudUpdate(bad.getBytes());
                fail(bad);
            } catch (RuntimeException e) {
                assertEquals(200, profile.highScore);
            }
        }
    }
}
