/*
 * Checks start-up and lifecycle behaviour through the App test helper on Robolectric. It covers
 * the full-screen game view and its hidden banner, the sign-in scopes, the version label, keyboard
 * detection, music across pause and resume, saving the profile, and merging cloud state. Each test
 * builds its own App, and where a test changes a static field such as Build.DEVICE, later steps in
 * that test see the change.
 */
package com.galsaria.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.appstate.AppStateClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startShowsTheGameFullScreenWithTheBannerHiddenAtTheBottom() {
        App app = new App();
        RelativeLayout layout = app.startup.findViewById(R.id.mainLayout);
        // The game view takes the whole mainLayout, while the world stays 160 units wide whatever
        // the screen size.
        assertEquals(layout.getWidth(), app.game.getWidth());
        assertEquals(layout.getHeight(), app.game.getHeight());
        assertEquals(160, app.game.myWorld.displayW);
        // The banner starts hidden but is already a child of the layout, pinned to its bottom by
        // ALIGN_PARENT_BOTTOM.
        assertEquals(View.GONE, app.game.advert.getVisibility());
        assertEquals(layout, app.game.advert.getParent());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) app.game.advert.getLayoutParams();
        assertEquals(1, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // Only the games and app-state scopes are requested, joined by a single space.
        assertEquals("https://www.googleapis.com/auth/games https://www.googleapis.com/auth/appstate",
                app.game.mHelper.getScopes());
        assertEquals(myCanvas.GS_TITLE, app.game.GameState);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theBannerKeepsItsSizeInDensityUnits() {
        App app = new App();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) app.game.advert.getLayoutParams();
        // At xhdpi one dp is two pixels, so a 320 by 50 dp banner is expected to measure 640 by
        // 100 pixels.
        assertEquals(640, params.width);
        assertEquals(100, params.height);
    }

    @Test
    public void versionComesFromTheManifestOrIsUnknown() {
        App app = new App();
        assertEquals("v1.0", app.game.myVersion);
        // Once the package is no longer installed, no version can be read, and getSoftwareVersion
        // falls back to "??".
        shadowOf(app.startup.getPackageManager()).removePackage(app.startup.getPackageName());
        assertEquals("??", app.startup.getSoftwareVersion());
    }

    @Test
    public void keyboardIsOutForAHardKeyboardAndOnR800AlsoForNavigation() {
        App app = new App();
        Configuration config = new Configuration(app.startup.getResources().getConfiguration());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        config.navigationHidden = Configuration.NAVIGATIONHIDDEN_NO;
        // On a generic device, open navigation alone does not count as a keyboard being out.
        app.controller.configurationChange(config);
        assertFalse(app.game.keyBoardOut);

        // On a device reporting R800i, the same configuration does count: open navigation is
        // enough there.
        ReflectionHelpers.setStaticField(Build.class, "DEVICE", "R800i");
        app.controller.configurationChange(config);
        assertTrue(app.game.keyBoardOut);

        // An exposed hard keyboard counts as out on any device, even with navigation hidden.
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        config.navigationHidden = Configuration.NAVIGATIONHIDDEN_YES;
        ReflectionHelpers.setStaticField(Build.class, "DEVICE", "generic");
        app.controller.configurationChange(config);
        assertTrue(app.game.keyBoardOut);
    }

    @Test
    public void pauseFreesTheMusicAndResumeBringsItBackOnlyInPlayOrGameOver() {
        App app = new App();
        // On the title screen there is no music, so a pause followed by a resume leaves the music
        // player null.
        app.controller.pause().resume();
        assertNull(app.game.music);

        app.play();
        assertTrue(app.game.music.isPlaying());
        // Pausing releases the player entirely, and resuming during play creates a new one that is
        // playing.
        app.controller.pause();
        assertNull(app.game.music);
        app.controller.resume();
        assertTrue(app.game.music.isPlaying());
    }

    @Test
    public void savingTheInstanceStateSavesTheProfile() {
        App app = new App();
        app.game.activePlayer.highScore = 77;
        // Saving instance state is expected to write the profile into the PREFS preferences, so
        // the high score of 77 can be read back from there.
        app.controller.saveInstanceState(new Bundle());
        assertEquals(77, app.startup.getSharedPreferences(myCanvas.PREFS, Context.MODE_PRIVATE).getInt("highscore", 0));
    }

    @Test
    public void loadedStateIsMergedOnlyWithStatusOk() {
        App app = new App();
        PlayerProfile cloud = new PlayerProfile();
        cloud.highScore = 900;
        // Data that arrives with a non-OK status is ignored even when it holds a higher score. The
        // same bytes with STATUS_OK raise the high score to 900.
        app.startup.onStateLoaded(AppStateClient.STATUS_STATE_KEY_NOT_FOUND, 0, cloud.toBytes());
        assertEquals(0, app.game.activePlayer.highScore);
        app.startup.onStateLoaded(AppStateClient.STATUS_OK, 0, cloud.toBytes());
        assertEquals(900, app.game.activePlayer.highScore);
    }
}
