/*
 * Drives the app under Robolectric the way a user would. The constructor registers the two tunes
 * with ShadowMediaPlayer, builds and sets up a Startup activity, and runs two frames. The other
 * methods inject touches and keys, advance the main looper by whole frames, and read back the
 * texts the view draws. Touch positions are given on the virtual screen and multiplied by the
 * view's scale, so each of these methods relies on game being set first.
 */
package com.galsaria.spring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** Starts the app as a user does and gives it input, for the tests. */
final class App {

    final ActivityController<Startup> controller;
    final Startup startup;
    final myCanvas game;

    App() {
        for (int tune : new int[] {R.raw.tune1, R.raw.tune2}) {
            // Each resource URI gets media info with a 500 ms duration, so the shadow player has
            // data for a tune when the app sets it as a source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tune(tune)), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        controller = Robolectric.buildActivity(Startup.class).setup();
        startup = controller.get();
        game = startup.myCanvas;
        // Two frames let the first updates run before any test acts.
        frames(2);
    }

    static String tune(int res) {
        // Gives the resource URI as a string: the package path followed by the numeric resource
        // id.
        return Uri.parse("android.resource://com.galsaria.spring/" + res).toString();
    }

    static void frames(int n) {
        // Runs n frames of looper time. The cast to long keeps n * FRAME_MS from overflowing int,
        // e.g. frames(300) idles 300 * FRAME_MS ms.
        ShadowLooper.idleMainLooper(n * (long) myCanvas.FRAME_MS, TimeUnit.MILLISECONDS);
    }

    /** A touch at (x, y) of the virtual screen, 160 wide, and a frame. */
    void tap(int x, int y) {
        touch(x, y);
        frames(1);
    }

    void touch(int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and are sent without a frame between them. With a scale
        // of 3, x 80 becomes 240 pixels.
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * game.scale, y * game.scale, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x * game.scale, y * game.scale, 0));
    }

    void tapButton(int i) {
        // Buttons are hit at x 80, the middle of the 160-wide screen, at the button's vertical
        // centre.
        tap(80, game.buttonRect(i).centerY());
    }

    void key(int keyCode) {
        startup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        startup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames(1);
    }

    /** The texts that the view draws, each followed by '|'. */
    String drawn() {
        // The view draws onto a fresh bitmap of its own size, and ShadowLegacyCanvas records each
        // text call in order. A result might read "SCORE 10|3m|".
        Canvas canvas = new Canvas(Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888));
        game.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            text.append(shadow.getDrawnTextEvent(i).text).append('|');
        }
        return text.toString();
    }

    /** Past the what's-new note, on the title. */
    App title() {
        // The tap happens only while the note is showing, so title() can be called again without
        // side effects.
        if (game.whatsNew()) {
            tap(80, 80);
        }
        return this;
    }

    /** A new run from the title's play button. */
    App play() {
        title().tapButton(0);
        return this;
    }
}
