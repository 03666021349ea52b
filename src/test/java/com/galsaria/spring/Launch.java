/*
 * Runs Startup under Robolectric with native graphics and replays a comma-separated script from
 * the "steps" system property. After each step it prints the game state, and it saves PNG
 * screenshots. Tap positions are scaled by game.scale as in App.touch, and down and up are sent
 * together. "tilt" writes game.tilt directly, and "wait" advances the main looper. A step with any
 * other first word only prints the state.
 */
package com.galsaria.spring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The program's start, not a test: launches Startup under Robolectric (the Android host here), plays the steps
 * given in -Dsteps (comma-separated: "tap X Y" on the virtual 160-wide screen, "tilt T", "wait MS", "shot NAME")
 * and writes what the screen shows to target/NAME.png (target/screen.png at the end).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Startup startup = Robolectric.buildActivity(Startup.class).setup().get();
        myCanvas game = startup.myCanvas;
        // One second of looper time lets the first frames run before any step.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (String step : System.getProperty("steps", "").split(",")) {
            // Splits on runs of spaces, so "tap 80  100" gives ["tap", "80", "100"].
            String[] word = step.trim().split(" +");
            if (word[0].equals("tap")) {
                float x = Float.parseFloat(word[1]) * game.scale;
                float y = Float.parseFloat(word[2]) * game.scale;
                long now = SystemClock.uptimeMillis();
                game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            } else if (word[0].equals("tilt")) {
                game.tilt = Float.parseFloat(word[1]);
            } else if (word[0].equals("wait")) {
                ShadowLooper.idleMainLooper(Long.parseLong(word[1]), TimeUnit.MILLISECONDS);
            } else if (word[0].equals("shot")) {
                shot(startup.getWindow().getDecorView(), word[1]);
            }
            System.out.println("after '" + step.trim() + "': GameState " + game.GameState + ", score "
                    + game.myPlayer.plScore + ", height " + game.myWorld.heightReached + "m, chapter " + game.myWorld.chapter);
        }
        shot(startup.getWindow().getDecorView(), "screen");
    }

    static void shot(View view, String name) throws Exception {
        // The decor view must already be laid out, since createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must exist. The quality value of 100 has no effect on lossless PNG.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/" + name + ".png");
    }
}
