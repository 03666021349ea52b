/*
 * Drives the title screen and play through the App test helper, which renders the game to text,
 * taps buttons or points and sends keys. The tests cover title buttons by touch and by keys, the
 * one-time what's-new message, rescuing and keeping heroes, game over with its ads and score,
 * which tune plays in each state, and how the profile is loaded and saved. Where a test builds a
 * second App, it reads the preferences the first one wrote, which shows that settings and unlocks
 * persist between starts.
 */
package com.galsaria.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {

    @Test
    public void titleShowsItsButtonsAndTheyWorkByTouchAndByKeys() {
        App app = new App().title();
        app.game.activePlayer.highScore = 4321;
        String drawn = app.drawn();
        // Each drawn label ends with "|", so matching text + "|" checks whole labels rather than
        // prefixes; "MUSIC ON" cannot match "MUSIC ONE".
        for (String text : new String[] {"PLAY", "MUSIC ON", "SOUND ON", "SIGN IN", "HIGH SCORE 4321", "v1.0"}) {
            assertTrue(text, drawn.contains(text + "|"));
        }
        app.tapButton(1);
        assertTrue(app.drawn().contains("MUSIC OFF|"));

        // Key navigation needs keyBoardOut set. Two downs from the current selection reach the
        // sound button, and two ups return to Play.
        app.game.keyBoardOut = true;
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        app.key(KeyEvent.KEYCODE_ENTER);
        assertFalse(app.game.activePlayer.useSFX);
        app.key(KeyEvent.KEYCODE_DPAD_UP);
        app.key(KeyEvent.KEYCODE_DPAD_UP);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(myCanvas.GS_PLAY, app.game.GameState);
    }

    @Test
    public void musicAndSoundSettingsAreThereAgainAfterANewStart() {
        App app = new App().title();
        app.tapButton(1);
        app.tapButton(2);
        // The fresh App reloads the settings the first one saved, so both toggles stay off.
        App again = new App();
        assertFalse(again.game.activePlayer.useMusic);
        assertFalse(again.game.activePlayer.useSFX);
    }

    @Test
    public void whatsNewShowsOnceForANewVersionUntilTapped() {
        App app = new App();
        // Only the first 10 characters of the message are compared, because the rendered text may
        // wrap or be cut.
        assertTrue(app.drawn().contains(app.startup.getString(R.string.versionupdate).substring(0, 10)));
        app.tapButton(0);
        assertEquals(myCanvas.GS_TITLE, app.game.GameState);
        // Dismissing the message records lastWhatsNew as 1, so a later start skips it and button 0
        // becomes Play.
        assertEquals(1, app.game.activePlayer.lastWhatsNew);

        App again = new App();
        assertFalse(again.drawn().contains(app.startup.getString(R.string.versionupdate).substring(0, 10)));
        again.tapButton(0);
        assertEquals(myCanvas.GS_PLAY, again.game.GameState);
    }

    @Test
    public void aRescuedHeroIsUnlockedForGoodJoinsTheSquadAndPlaysWithItsOwnSheet() {
        App app = new App().play();
        GamePlayer player = app.game.myPlayer;
        // A hostage with subtype 4 placed on the player is rescued within one frame. Hero 4 is
        // then unlocked, takes the first squad slot and becomes the player's first extra
        // character.
        app.game.monsterAdd(Monster.mHOSTAGE, player.x, player.y, 2, 4);
        App.frames(1);
        assertTrue(app.game.activePlayer.heroSquadUnlocked[4]);
        assertEquals(4, app.game.myWorld.heroSquad[0]);
        assertEquals(4, player.extraChars[0]);

        App again = new App().play();
        assertTrue(again.game.activePlayer.heroSquadUnlocked[4]);
        assertEquals(4, again.game.myWorld.heroSquad[0]);
        // After a restart, only the unlocked hero fills the squad; the next slot holds -1.
        assertEquals(-1, again.game.myWorld.heroSquad[1]);
        // Twenty frames after the hit, the next life is played as hero 4 and uses that hero's own
        // sprite sheet as sprites[0].
        again.game.myPlayer.hitByMonster(null);
        App.frames(20);
        assertEquals(4, again.game.currentHero);
        assertEquals(again.game.heroBitmaps[4], again.game.sprites[0]);
    }

    @Test
    public void gameOverKeepsTheHighScoreShowsTheAdsAndATapGoesBackToTheTitle() {
        App app = new App().play();
        app.game.myPlayer.plScore = 1234;
        app.game.myPlayer.hitByMonster(null);
        // Fifty frames after the only death are expected to be enough to reach game over, where
        // the 1234 points are already stored as the high score.
        App.frames(50);
        assertEquals(myCanvas.GS_GAMEOVER, app.game.GameState);
        assertTrue(app.drawn().contains("GAME OVER|"));
        SharedPreferences prefs = app.startup.getSharedPreferences(myCanvas.PREFS, Context.MODE_PRIVATE);
        assertEquals(1234, prefs.getInt("highscore", 0));
        assertEquals(View.VISIBLE, app.game.advert.getVisibility());
        assertFalse(app.game.fullAdvert.isReady());

        // A tap anywhere on the game-over screen returns to the title and hides the banner again.
        app.tap(80, 80);
        assertEquals(myCanvas.GS_TITLE, app.game.GameState);
        assertEquals(View.GONE, app.game.advert.getVisibility());
        assertEquals(1234, app.game.activePlayer.highScore);
    }

    @Test
    public void musicIsTune1InPlayTune2AtGameOverNoneOnTheTitleAndOffWhenMusicIsOff() {
        App app = new App().play();
        // Play uses tune1, game over switches to tune2, and the title has no music player at all.
        assertEquals(DataSource.toDataSource(App.tune(R.raw.tune1)), shadowOf(app.game.music).getDataSource());
        assertTrue(app.game.music.isPlaying());
        app.game.myPlayer.hitByMonster(null);
        App.frames(50);
        assertEquals(DataSource.toDataSource(App.tune(R.raw.tune2)), shadowOf(app.game.music).getDataSource());
        app.tap(80, 80);
        assertNull(app.game.music);

        // With music turned off, starting play still creates a player, but it does not start
        // playing.
        app.tapButton(1);
        app.tapButton(0);
        assertFalse(app.game.music.isPlaying());
    }

    @Test
    public void profileDefaultsHeroZeroAndItsSavedKeys() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("rules", Context.MODE_PRIVATE);
        // A stored false for hero 0 is still loaded as unlocked, while hero 5 takes its stored
        // true.
        prefs.edit().putBoolean("unlocked0", false).putBoolean("unlocked5", true).putString("stale", "x").commit();
        PlayerProfile profile = new PlayerProfile();
        profile.loadSettings(context, "rules");
        assertTrue(profile.useMusic && profile.useSFX);
        assertEquals(0, profile.lastWhatsNew + profile.highScore);
        assertTrue(profile.heroSquadUnlocked[0] && profile.heroSquadUnlocked[5]);
        assertFalse(profile.heroSquadUnlocked[1]);

        profile.useSFX = false;
        profile.lastWhatsNew = 3;
        profile.highScore = 99;
        profile.saveSettings(context, "rules");
        // Saving writes four settings plus unlocked0 to unlocked31, which is 36 keys. A count of
        // 36 rather than 37 shows that the stale key was removed.
        assertEquals(4 + 32, prefs.getAll().size());
        assertFalse(prefs.getBoolean("usesfx", true));
        assertEquals(3, prefs.getInt("whatsnew", 0));
        assertEquals(99, prefs.getInt("highscore", 0));
        assertTrue(prefs.getBoolean("unlocked31", true) == false && prefs.getBoolean("unlocked5", false));
    }
}
