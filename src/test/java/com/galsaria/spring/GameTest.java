/*
 * Plays the game through App and checks the gameplay rules of myCanvas, its GamePlayer, the
 * TileMap world, and the static lists of monsters, bullets and effects. Tests place monsters
 * directly with monsterAdd, at positions relative to the player or the world offset. They then
 * advance whole frames and inspect fields or the drawn texts. Because monsterList, bulletList and
 * fxList are static, the scans here skip entries marked deleted. Tests set deleted themselves to
 * take objects out of play.
 */
package com.galsaria.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Returns the first live monster of the given type, or null if there is none.
     */
    static Monster find(int type) {
        for (Monster monster : myCanvas.monsterList) {
            if (!monster.deleted && monster.myType == type) {
                return monster;
            }
        }
        return null;
    }

    /**
     * The values go straight into onSensorChanged with timestamp 1, without a SensorManager. The
     * Sensor is a bare shadow instance.
     */
    static void tilt(myCanvas game, float... values) {
        game.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(Shadow.newInstanceOf(Sensor.class))
                .setValues(values).setTimestamp(1).build());
    }

    @Test
    public void playBouncesClimbsAndKeepsRowsComingAbove() {
        App app = new App().play();
        GamePlayer player = app.game.myPlayer;
        for (int step = 1; step <= 14; step++) {
            // Stacks 14 platforms 60 units apart, starting 44 above the player (16 - 60) and
            // reaching 824 above, each 12 to the left of the player's x.
            app.game.monsterAdd(Monster.mPLATFORM, player.x - 12, player.y + 16 - 60 * step, 2, 0);
        }
        App.frames(300);
        TileMap world = app.game.myWorld;
        assertEquals(myCanvas.GS_PLAY, app.game.GameState);
        // A negative offset means the view scrolled up. Equality with the lowest offset means it
        // never scrolled back down.
        assertTrue(world.worldOffsetY < -150 && world.worldOffsetY == world.worldOffsetYLowest);
        assertTrue(world.heightReached > 8 && world.worldAge >= 300);
        Monster above = null;
        for (Monster monster : myCanvas.monsterList) {
            // A live monster above the top of the view shows that new rows keep being added ahead
            // of the player.
            if (!monster.deleted && monster.y < world.worldOffsetY) {
                above = monster;
            }
        }
        assertNotNull(above);
        // The HUD draws score and height as consecutive texts, e.g. "SCORE 40|9m|".
        assertTrue(app.drawn().contains("SCORE " + player.plScore + "|" + world.heightReached + "m|"));
    }

    @Test
    public void tiltAlongTheDisplaysAxisOrArrowKeysSteer() {
        App app = new App().play();
        GamePlayer player = app.game.myPlayer;
        int x = player.x;
        // In the default orientation, an x value of -4 moves the player right.
        tilt(app.game, -4, 0, 0);
        App.frames(4);
        assertTrue(player.x > x && player.myDirection > 0);

        x = player.x;
        app.game.orientation = 1;
        // With orientation 1 the x value is still -4, yet the player moves left, so the second
        // value of 4 is the one that steers.
        tilt(app.game, -4, 4, 0);
        App.frames(4);
        assertTrue(player.x < x && player.myDirection < 0);

        x = player.x;
        app.game.keyBoardOut = true;
        // A held key with no key up moves 16 units over 4 frames. The full press that follows
        // stops xSpeed.
        app.startup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        App.frames(4);
        assertEquals(x + 16, player.x);
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, player.xSpeed);
    }

    @Test
    public void everyKindComesByChapterFiveAndTheFirstChapterIsPlain() {
        App app = new App().play();
        Set<String> kinds = new TreeSet<>();
        for (int chapter = 1; chapter <= 5; chapter++) {
            // Forces each chapter in turn and adds 400 rows, with heroPending set only on the
            // first row. Each live monster is recorded and then deleted, so every row is counted
            // on its own. The TreeSet sorts by string, which places "m10" before "m2".
            app.game.myWorld.chapter = chapter;
            for (int row = 0; row < 400; row++) {
                app.game.heroPending = row == 0;
                app.game.addRow(app.game.myWorld.worldOffsetY - 50);
                for (Monster monster : myCanvas.monsterList) {
                    if (!monster.deleted) {
                        kinds.add(monster.myType == Monster.mPLATFORM ? "p" + monster.subType : "m" + monster.myType);
                        monster.deleted = true;
                    }
                }
            }
            if (chapter == 1) {
                assertEquals("[m0, m10, p0]", kinds.toString());
            }
        }
        assertEquals("[m0, m10, m11, m12, m13, m14, m2, m4, m5, m6, m7, m8, m9, p0, p1, p3, p5, p8, p9]", kinds.toString());
    }

    @Test
    public void whatMonstersSignalIsCarriedOut() {
        App app = new App().play();
        GamePlayer player = app.game.myPlayer;
        TileMap world = app.game.myWorld;
        Monster launcher = app.game.monsterAdd(Monster.mROCKETLAUNCH, 0, player.y, 3, 0);
        // Sets the countdown of every monster added so far, the launcher included, to 96 before
        // the laser exists. The laser keeps its own countdown, and the launcher fires by the next
        // frame.
        for (Monster used : myCanvas.monsterList) used.aiCountDown = 96;
        Monster laser = app.game.monsterAdd(Monster.mLASER, 0, player.y - 60, 3, 0);
        App.frames(1);
        Monster rocket = find(Monster.mROCKET);
        assertEquals(launcher.subType, rocket.subType);
        assertEquals(launcher.y, rocket.y);
        assertTrue(world.didHintRocket);
        rocket.deleted = launcher.deleted = true;

        // Waits until the player falls (ySpeed > 0), so a switch placed 18 below is landed on.
        while (player.ySpeed <= 0) {
            App.frames(1);
        }
        Monster button = app.game.monsterAdd(Monster.mSWITCH, player.x, player.y + 18, 2, 0);
        // Gives the switch up to 20 frames to trigger, then one more frame for the laser to reach
        // state 2.
        for (int frame = 0; frame < 20 && button.aiState == 0; frame++) {
            App.frames(1);
        }
        App.frames(1);
        assertEquals(2, laser.aiState);

        // Subtype 2 counts as a drink and grants more than 100 frames of invincibility.
        app.game.monsterAdd(Monster.mPICKUP, player.x, player.y, 2, 2);
        App.frames(1);
        assertEquals(1, world.drinkCount);
        assertTrue(player.invincable > 100);
        // Invincibility is cleared so that robot contact kills. floatX holds x with 4 fraction
        // bits: x 50 gives 800.
        player.invincable = 0;
        Monster robot = app.game.monsterAdd(Monster.mROBOT, player.x, player.y, 3, 0);
        robot.x = player.x + 6;
        robot.floatX = robot.x << 4;
        App.frames(1);
        assertTrue(player.died);
    }

    @Test
    public void aBombIsPickedUpThrownByATouchAndBlowsUpARobotForPoints() {
        App app = new App().play();
        GamePlayer player = app.game.myPlayer;
        app.game.monsterAdd(Monster.mBOMB, player.x, player.y, 2, 0);
        App.frames(1);
        assertTrue(player.hasBomb);
        player.myDirection = 1;
        // A tap while holding the bomb throws it in the direction the player faces, here to the
        // right.
        app.tap(80, 100);
        assertFalse(player.hasBomb);
        Bullets bomb = null;
        for (Bullets bullet : myCanvas.bulletList) {
            bomb = !bullet.deleted && bullet.myType == Bullets.bBOMB ? bullet : bomb;
        }
        assertTrue(bomb.xSpeed > 0);
        // The robot sits 8 to the right of the bomb, so the hit lands on the next frame. Expected
        // results: the robot reaches aiState 999, the bomb is deleted, and the score rises by 100.
        Monster robot = app.game.monsterAdd(Monster.mROBOT, bomb.x + 8, bomb.y, 3, 0);
        robot.x = bomb.x + 8;
        robot.floatX = robot.x << 4;
        int score = player.plScore;
        App.frames(1);
        assertEquals(999, robot.aiState);
        assertTrue(bomb.deleted);
        assertEquals(score + 100, player.plScore);
        int pops = 0;
        // Sums the live fPOW effects over 30 frames. The sum must be above 0 and below 30.
        for (int frame = 0; frame < 30; frame++, App.frames(1)) {
            for (FX fx : myCanvas.fxList) {
                pops += !fx.deleted && fx.fType == FX.fPOW ? 1 : 0;
            }
        }
        assertTrue(pops > 0 && pops < 30);
    }

    @Test
    public void aMeteoriteWakesAboveThePlayerAndFliesOnFromThere() {
        App app = new App().play();
        GamePlayer player = app.game.myPlayer;
        // Placed 150 above the player, the meteor waits in aiState 0 until it wakes, then falls 2
        // units per frame.
        Monster meteor = app.game.monsterAdd(Monster.mMETEORITE, 0, player.y - 150, 3, 0);
        while (meteor.aiState == 0) {
            App.frames(1);
        }
        int y = meteor.y;
        App.frames(1);
        assertEquals(y + 2, meteor.y);
    }

    @Test
    public void aNewChapterShowsItsBannerAndHintsShowOncePerRun() {
        App app = new App().play();
        TileMap world = app.game.myWorld;
        Monster platform = app.game.monsterAdd(Monster.mPLATFORM, 10, world.worldOffsetY + 100, 2, 0);
        // The same extra is added twice on one platform, but only one hint effect appears, and
        // didHintBomb is recorded.
        app.game.addExtra(2, platform, platform.y);
        app.game.addExtra(2, platform, platform.y);
        int hints = 0;
        for (FX fx : myCanvas.fxList) {
            hints += !fx.deleted && fx.fType == FX.fHINTS ? 1 : 0;
        }
        assertEquals(1, hints);
        assertTrue(world.didHintBomb);

        // Moving the offset past CHAPTER_HEIGHT switches to chapter 2 on the next frame. The
        // switch shows one banner and draws "CHAPTER 2".
        world.worldOffsetY = -(myCanvas.CHAPTER_HEIGHT + 10);
        App.frames(1);
        assertEquals(2, world.chapter);
        int banners = 0;
        for (FX fx : myCanvas.fxList) {
            banners += !fx.deleted && fx.fType == FX.fCHAPTER && fx.SubType == 2 ? 1 : 0;
        }
        assertEquals(1, banners);
        assertTrue(app.drawn().contains("CHAPTER 2|"));
    }

    @Test
    public void aDeadHeroHandsOverToTheSquadAndWithNoneLeftTheGameIsOver() {
        App app = new App().title();
        // Hero 2 is unlocked before the run so the squad has someone to take over.
        app.game.activePlayer.heroSquadUnlocked[2] = true;
        app.play();
        GamePlayer player = app.game.myPlayer;
        player.electrify();
        // 48 frames for the electrified hero to die, plus 2 for hero 2 to take over, alive and
        // inside the visible band.
        App.frames(48 + 2);
        assertEquals(2, app.game.currentHero);
        assertFalse(player.died);
        assertTrue(player.y > app.game.myWorld.worldOffsetY && player.y < app.game.myWorld.worldOffsetY + app.game.myWorld.displayH);

        // With no hero left, a second death pushes the player away from x + 20, so xSpeed is at
        // most 0. Two more frames end the game.
        player.playDead(player.x + 20, 0);
        App.frames(48);
        assertTrue(player.isPushed && player.xSpeed <= 0);
        App.frames(2);
        assertEquals(myCanvas.GS_GAMEOVER, app.game.GameState);
    }

    @Test
    public void soundsPlayOnlyWhenSoundIsOn() {
        App app = new App().play();
        ShadowSoundPool sounds = Shadow.extract(app.game.soundPool);
        App.frames(40);
        // Forty frames are enough for a jump sound. doJumpSound is cleared once the sound is
        // played.
        assertTrue(sounds.wasResourcePlayed(R.raw.fxjump));
        assertFalse(app.game.myPlayer.doJumpSound);

        // With useSFX off, the same 40 frames play no jump sound.
        app.game.activePlayer.useSFX = false;
        sounds.clearPlayed();
        App.frames(40);
        assertFalse(sounds.wasResourcePlayed(R.raw.fxjump));
    }
}
