/*
 * Runs the game as one Android view. A self-reposting runnable, started when the view is attached,
 * calls update and invalidate about every FRAME_MS ms; update advances the world only in play
 * state, while onDraw draws every state. Touch, keys and the accelerometer only set flags and
 * tilt, which steer and action hand to the player on the next frame. Monsters, bullets and effects
 * live in fixed static pools, where the deleted flag marks a free slot. setGameState switches the
 * music, and every profile change is saved locally and, when signed in, through the GameHelper's
 * app state client.
 */
package com.galsaria.spring;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.galsaria.game.GameHelper;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.util.Random;

/**
 * The game's view. A frame loop updates the title, play and game over screens and draws them on a virtual
 * screen 160 pixels wide; the pools of monsters, bullets and effects are shared through the static methods.
 */
public class myCanvas extends View implements SensorEventListener {

    /**
     * Only compared with each other; GameState holds one of them.
     */
    public static final int GS_TITLE = 1;
    public static final int GS_PLAY = 42;
    public static final int GS_GAMEOVER = 43;

    /**
     * Name under which PlayerProfile loads and saves its settings.
     */
    static final String PREFS = "springprofile";
    /**
     * Delay between frames, about 30 frames a second.
     */
    static final int FRAME_MS = 33;
    /**
     * World units of climbing per chapter. For example, a lowest offset of -1700 gives 1 - (-1700
     * / 800) = 1 + 2 = chapter 3, since the division truncates.
     */
    static final int CHAPTER_HEIGHT = 800;
    /**
     * Distance that worldNextHero moves up each time a hostage is placed.
     */
    static final int HERO_DISTANCE = 1500;
    /**
     * Value given to myPlayer.invincable when a drink can is picked up.
     */
    static final int CAN_TIME = 150;

    /**
     * The index is the hero id: 0 is the starting hero, and heroSquadUnlocked and heroSquad use
     * the same ids.
     */
    static final int[] heroSheets = {R.drawable.player, R.drawable.playerbro, R.drawable.playerbro2,
            R.drawable.playercape1, R.drawable.playercape2, R.drawable.playerfem, R.drawable.playerfem2,
            R.drawable.playerfem3, R.drawable.playerfem4};
    /**
     * The constructor loads each sound into soundPool under its resource id, which is how sound
     * looks them up.
     */
    static final int[] soundRes = {R.raw.fxchop, R.raw.fxcrack, R.raw.fxexplode, R.raw.fxexplode2,
            R.raw.fxexplode3, R.raw.fxhit, R.raw.fxjump, R.raw.fxkick, R.raw.fxlaser, R.raw.fxmeteor,
            R.raw.fxpickup, R.raw.fxpu, R.raw.fxrocket, R.raw.fxsaw, R.raw.fxshoot, R.raw.fxsplash,
            R.raw.fxswitch, R.raw.fxzap};
    /** How many of the row extras (see addExtra) each chapter may bring. */
    static final int[] extrasByChapter = {1, 1, 4, 8, 12, 15};

    /**
     * Shared by getRandom and the drawing shake; the game's randomness is not seeded.
     */
    static final Random random = new Random();
    /**
     * The pools are static and fixed in size. The add methods take the first deleted slot, and
     * when none is left the new object is dropped.
     */
    static final FX[] fxList = new FX[160];
    static final Bullets[] bulletList = new Bullets[32];
    static final Monster[] monsterList = new Monster[96];

    static {
        // Each slot is filled once so the loops never meet null; they are reused after that, never
        // replaced.
        for (int i = 0; i < fxList.length; i++) fxList[i] = new FX();
        for (int i = 0; i < bulletList.length; i++) bulletList[i] = new Bullets();
        for (int i = 0; i < monsterList.length; i++) monsterList[i] = new Monster();
    }

    /**
     * Chooses key steering over tilt in steer, and gates all key handling in onKeyDown.
     */
    public boolean keyBoardOut;
    public SensorManager mySensorManager;
    /**
     * Selects which accelerometer axis and sign onSensorChanged reads as tilt.
     */
    public int orientation;
    public String myVersion = "";
    public AdView advert;
    public InterstitialAd fullAdvert;
    public GameHelper mHelper;
    public int GameState = GS_TITLE;
    public PlayerProfile activePlayer;

    Startup parent;
    final TileMap myWorld = new TileMap();
    final GamePlayer myPlayer = new GamePlayer();
    /**
     * Index into heroBitmaps of the hero being played.
     */
    int currentHero;
    /**
     * World y of the next platform row; it only decreases, since rows are added upward.
     */
    int nextRowY;
    /**
     * Set by climb when the view passes worldNextHero; the next row then carries a hostage instead
     * of an extra.
     */
    boolean heroPending;
    /**
     * Compared with the profile's lastWhatsNew; it stays 0 when the package lookup fails.
     */
    int versionCode;
    /**
     * Title button picked with the d-pad, from 0 to 3.
     */
    int titleSelection;
    float tilt;
    boolean keyLeft;
    boolean keyRight;

    final Bitmap[] heroBitmaps = new Bitmap[heroSheets.length];
    /** Sprite sets: 0 the playing hero, 1 fx, 2 m01, 3 m02, 6 hints. */
    final Bitmap[] sprites = new Bitmap[7];
    final Bitmap background;
    final Bitmap uiGame;
    final Bitmap splash;
    /**
     * Plays at most 8 sounds at once on the music stream.
     */
    final SoundPool soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
    /**
     * Maps a raw resource id to its sample id in soundPool.
     */
    final SparseIntArray sounds = new SparseIntArray();
    MediaPlayer music;

    final Paint paint = new Paint();
    final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Rect src = new Rect();
    final Rect dst = new Rect();
    /**
     * Screen pixels per virtual pixel; all game coordinates are in virtual pixels.
     */
    float scale = 1;

    /**
     * Keeps reposting itself and redrawing even outside play, so the title and game over screens
     * redraw as well; onDetachedFromWindow removes it.
     */
    final Runnable frame = new Runnable() {
        @Override
        public void run() {
            update();
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public myCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Every hero sheet is loaded up front, so setHero only swaps references.
        for (int i = 0; i < heroSheets.length; i++) {
            heroBitmaps[i] = load(heroSheets[i]);
        }
        sprites[0] = heroBitmaps[0];
        sprites[1] = load(R.drawable.fx);
        sprites[2] = load(R.drawable.m01);
        sprites[3] = load(R.drawable.m02);
        sprites[6] = load(R.drawable.hints);
        background = load(R.drawable.t01);
        uiGame = load(R.drawable.uigame);
        splash = load(R.drawable.spl2);
        for (int res : soundRes) {
            sounds.put(res, soundPool.load(context, res, 1));
        }
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(8);
        textPaint.setTextAlign(Paint.Align.CENTER);

        activePlayer = new PlayerProfile();
        activePlayer.loadSettings(context, PREFS);
        try {
            // Used by whatsNew; a failed lookup keeps it at 0.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }
    }

    Bitmap load(int res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off density scaling keeps each bitmap at its stored pixel size, so the
        // hard-coded source rectangles match the sheets.
        options.inScaled = false;
        return BitmapFactory.decodeResource(getResources(), res, options);
    }

    /**
     * Returns 0 to n - 1; n must be positive or nextInt throws.
     */
    public static int getRandom(int n) {
        return random.nextInt(n);
    }

    public static void fxAdd(int x, int y, int type, int subType) {
        for (FX fx : fxList) {
            if (fx.deleted) {
                fx.init(x, y, type, subType);
                return;
            }
        }
    }

    /**
     * Note that init takes x and y before type, unlike this method's parameters.
     */
    public static void bulletAdd(int owner, int type, int x, int y, int subType, int targetX, int targetY) {
        for (Bullets bullet : bulletList) {
            if (bullet.deleted) {
                bullet.init(owner, x, y, type, subType, targetX, targetY);
                return;
            }
        }
    }

    /**
     * Unlike the other add methods, this returns the monster so callers can place things relative
     * to it; it returns null when all 96 slots are in use.
     */
    Monster monsterAdd(int type, int x, int y, int spriteSet, int subType) {
        for (Monster monster : monsterList) {
            if (monster.deleted) {
                monster.init(type, x, y, spriteSet, subType, myWorld);
                return monster;
            }
        }
        return null;
    }

    /**
     * Used by choose to sign out through the activity.
     */
    public void setParentActivity(Startup activity) {
        parent = activity;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the frame loop.
        post(frame);
        // mySensorManager must be set before the view is attached, or tilt is never read.
        Sensor sensor = mySensorManager == null ? null : mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mySensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(frame);
        if (mySensorManager != null) {
            mySensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The virtual width is always 160, and the height follows the aspect ratio. For example,
        // 480 by 800 pixels gives scale 3 and displayH 266.
        scale = w / 160f;
        myWorld.displayW = 160;
        myWorld.displayH = (int) (h / scale);
    }

    // ---------------------------------------------------------------- states, music and saving

    void setGameState(int state) {
        GameState = state;
        // Play and game over each get their own looping tune, and the title has none. GameState is
        // set first because getMusic reads it.
        if (state == GS_PLAY || state == GS_GAMEOVER) {
            getMusic();
            playBackground();
        } else {
            freeMusic();
        }
    }

    public void getMusic() {
        freeMusic();
        // MediaPlayer.create can return null, in which case no music plays.
        int res = GameState == GS_PLAY ? R.raw.tune1 : GameState == GS_GAMEOVER ? R.raw.tune2 : 0;
        if (res != 0) {
            music = MediaPlayer.create(getContext(), res);
            if (music != null) {
                music.setLooping(true);
            }
        }
    }

    public void playBackground() {
        // Respects the music setting; toggling it on the title has no audible effect there, since
        // the title frees its music.
        if (music != null && activePlayer.useMusic) {
            music.start();
        }
    }

    public void freeMusic() {
        if (music != null) {
            music.release();
            music = null;
        }
    }

    void saveProfile() {
        activePlayer.saveSettings(getContext(), PREFS);
        // The local save always happens. The cloud copy goes to app state slot 0 and needs mHelper
        // set up with CLIENT_APPSTATE, or getAppStateClient throws.
        if (mHelper.isSignedIn()) {
            mHelper.getAppStateClient().updateState(0, activePlayer.toBytes());
        }
    }

    public void saveState(Bundle outState) {
        // The bundle is not written; the state is kept only in the profile.
        saveProfile();
    }

    boolean whatsNew() {
        // True while the last version whose notes were dismissed is older than the installed one.
        return activePlayer.lastWhatsNew < versionCode;
    }

    // ---------------------------------------------------------------- input

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The tilt to the screen's right, whichever way the display is turned.
        switch (orientation) {
            // values[0] and values[1] are the device's x and y acceleration; each case picks the
            // axis and sign for one orientation, and a positive tilt steers right.
            case 1:
                tilt = -event.values[1];
                break;
            case 2:
                tilt = event.values[0];
                break;
            case 3:
                tilt = event.values[1];
                break;
            default:
                tilt = -event.values[0];
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Screen coordinates are divided by scale so they can be compared with the
            // virtual-pixel button rectangles.
            int x = (int) (event.getX() / scale);
            int y = (int) (event.getY() / scale);
            if (GameState == GS_PLAY) {
                // In play, any tap is the action button, wherever it lands.
                action();
            } else if (GameState == GS_GAMEOVER) {
                toTitle();
            } else if (whatsNew()) {
                dismissWhatsNew();
            } else {
                // The buttons are 22 apart and 16 tall, so a tap can hit at most one of them.
                for (int i = 0; i < 4; i++) {
                    if (buttonRect(i).contains(x, y)) {
                        choose(i);
                    }
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Marks the press as released, so a held finger does not repeat the action.
            myPlayer.actionReleased = true;
        }
        return true;
    }

    static boolean isFire(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_BUTTON_A;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without a keyboard, keys fall through to the default handling.
        if (!keyBoardOut) {
            return super.onKeyDown(keyCode, event);
        }
        if (GameState == GS_PLAY) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                keyLeft = true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                keyRight = true;
            } else if (isFire(keyCode)) {
                action();
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else if (GameState == GS_GAMEOVER && isFire(keyCode)) {
            toTitle();
        } else if (GameState == GS_TITLE && whatsNew() && isFire(keyCode)) {
            dismissWhatsNew();
        } else if (GameState == GS_TITLE && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Adding 3 and taking the remainder moves up one with wrap-around, for example from 0
            // to 3.
            titleSelection = (titleSelection + 3) % 4;
        } else if (GameState == GS_TITLE && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            titleSelection = (titleSelection + 1) % 4;
        } else if (GameState == GS_TITLE && isFire(keyCode)) {
            choose(titleSelection);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releases are tracked even without a keyboard, and the event is always passed on.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            keyLeft = false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            keyRight = false;
        } else if (isFire(keyCode)) {
            myPlayer.actionReleased = true;
        }
        return super.onKeyUp(keyCode, event);
    }

    void action() {
        // Fires once per press: actionPressed is set only when the previous press was released.
        if (myPlayer.actionReleased) {
            myPlayer.actionPressed = true;
            myPlayer.actionReleased = false;
        }
    }

    // ---------------------------------------------------------------- title and game over

    Rect buttonRect(int i) {
        // In virtual pixels. With displayH 266 the tops are 133, 155, 177 and 199, and each button
        // spans x 40 to 120.
        int top = myWorld.displayH / 2 + i * 22;
        return new Rect(40, top, 120, top + 16);
    }

    String buttonLabel(int i) {
        switch (i) {
            case 0:
                return "PLAY";
            case 1:
                return activePlayer.useMusic ? "MUSIC ON" : "MUSIC OFF";
            case 2:
                return activePlayer.useSFX ? "SOUND ON" : "SOUND OFF";
            default:
                // Index 3 and above is the sign-in button.
                return mHelper.isSignedIn() ? "SIGN OUT" : "SIGN IN";
        }
    }

    void choose(int i) {
        switch (i) {
            case 0:
                startGame();
                break;
            case 1:
                activePlayer.useMusic = !activePlayer.useMusic;
                saveProfile();
                break;
            case 2:
                activePlayer.useSFX = !activePlayer.useSFX;
                saveProfile();
                break;
            default:
                if (mHelper.isSignedIn()) {
                    // Signing out goes through the activity, while signing in goes straight to the
                    // helper.
                    parent.signOut();
                } else {
                    mHelper.beginUserInitiatedSignIn();
                }
                break;
        }
    }

    void dismissWhatsNew() {
        // Storing the current version hides the panel until versionCode rises again.
        activePlayer.lastWhatsNew = versionCode;
        saveProfile();
    }

    void toTitle() {
        // Hides the banner that gameOver showed.
        advert.setVisibility(View.GONE);
        setGameState(GS_TITLE);
    }

    void gameOver() {
        // The high score is raised before saving so the saved profile holds it.
        if (myPlayer.plScore > activePlayer.highScore) {
            activePlayer.highScore = myPlayer.plScore;
        }
        saveProfile();
        advert.setVisibility(View.VISIBLE);
        // The interstitial is shown only if it has finished loading.
        if (fullAdvert.isReady()) {
            fullAdvert.show();
        }
        setGameState(GS_GAMEOVER);
    }

    // ---------------------------------------------------------------- play

    void startGame() {
        // Marking every slot deleted empties the pools, so monsterAdd below always finds a slot.
        for (Monster monster : monsterList) monster.deleted = true;
        for (Bullets bullet : bulletList) bullet.deleted = true;
        for (FX fx : fxList) fx.deleted = true;
        myPlayer.newLife();
        myWorld.init();
        myWorld.worldOffsetY = 0;
        myWorld.worldOffsetYLowest = 0;
        myWorld.heightReached = 0;
        myWorld.worldAge = 0;
        heroPending = false;
        // Hero 0 always starts.
        setHero(0);
        int squad = 0;
        for (int i = 0; i < myWorld.heroSquad.length; i++) {
            myWorld.heroSquad[i] = -1;
        }
        // The squad holds the unlocked heroes in id order, starting at 1, since hero 0 is already
        // playing.
        for (int i = 1; i < heroSheets.length; i++) {
            if (activePlayer.heroSquadUnlocked[i]) {
                myWorld.heroSquad[squad++] = i;
            }
        }
        // The first platform is plain (subtype 0), at x 60 and 24 above the bottom edge; the
        // player is placed on it.
        Monster first = monsterAdd(Monster.mPLATFORM, 60, myWorld.displayH - 24, 2, 0);
        myPlayer.gameReset(first.x + 12, first.y - 16);
        copySquad();
        // The next row starts 44 above the first platform.
        nextRowY = first.y - 44;
        // Fills the screen with rows before the first frame draws.
        addRows();
        setGameState(GS_PLAY);
    }

    void setHero(int hero) {
        currentHero = hero;
        // Sprite set 0 is what the player draws with, so swapping it changes the hero on screen.
        sprites[0] = heroBitmaps[hero];
    }

    void copySquad() {
        // Copies only as many entries as extraChars holds.
        System.arraycopy(myWorld.heroSquad, 0, myPlayer.extraChars, 0, myPlayer.extraChars.length);
    }

    void update() {
        if (GameState != GS_PLAY) {
            return;
        }
        myWorld.worldAge++;
        if (myWorld.shakeCountDown > 0) {
            myWorld.shakeCountDown--;
        }
        steer();
        myPlayer.update(myWorld);
        // The player raises doShootSound when it throws a bomb. The bomb has to be added here,
        // before sound clears the flag two lines below.
        if (myPlayer.doShootSound) {
            bulletAdd(Bullets.OWNER_PLAYER, Bullets.bBOMB, myPlayer.x, myPlayer.y - 15, 0, myPlayer.myDirection, 0);
        }
        // sound always returns false, so each flag plays at most once and is cleared every frame.
        myPlayer.doHitSound = sound(myPlayer.doHitSound, R.raw.fxhit);
        myPlayer.doShootSound = sound(myPlayer.doShootSound, R.raw.fxshoot);
        myPlayer.doTeleportSound = sound(myPlayer.doTeleportSound, R.raw.fxsplash);
        myPlayer.doPickupSound = sound(myPlayer.doPickupSound, R.raw.fxpickup);
        myPlayer.doJumpSound = sound(myPlayer.doJumpSound, R.raw.fxjump);

        climb();
        addRows();

        for (Monster monster : monsterList) {
            if (!monster.deleted) {
                // The state is taken before the update so a hostage's change from 0 to 1 is seen
                // exactly once, which triggers rescue.
                int aiState = monster.aiState;
                monster.update(myWorld, myPlayer, myWorld.displayW);
                if (monster.myType == Monster.mHOSTAGE && aiState == 0 && monster.aiState == 1) {
                    rescue(monster.subType);
                }
                touch(monster);
                monsterEvents(monster);
                // Freeing the slot in the same frame lets later adds reuse it.
                if (monster.died) {
                    monster.deleted = true;
                }
            }
        }
        for (Bullets bullet : bulletList) {
            if (!bullet.deleted) {
                bullet.update(myPlayer, myWorld);
                for (Monster monster : monsterList) {
                    // Once a bullet has died the check stops, so a bullet hits at most one monster
                    // per frame, and monster.hit decides whether the contact counts.
                    if (!bullet.died && !monster.deleted && bullet.collidesWith(monster)
                            && monster.hit(bullet, myPlayer)) {
                        bullet.died = true;
                    }
                }
                if (bullet.died) {
                    bullet.deleted = true;
                }
            }
        }
        for (FX fx : fxList) {
            if (!fx.deleted) {
                fx.update(myWorld);
                if (fx.died) {
                    fx.deleted = true;
                }
            }
        }
        // Played after the monster updates because climb set doLevelUp earlier in this frame.
        myPlayer.doLevelUp = sound(myPlayer.doLevelUp, R.raw.fxpu);

        // The next hero comes in only after the death countdown has run out.
        if (myPlayer.died && myPlayer.diedCountDown <= 0) {
            nextHero();
        }
    }

    void steer() {
        // No steering while dead or electrified, so the last speed is left in place.
        if (myPlayer.died || myPlayer.isElectrified) {
            return;
        }
        int speed;
        if (keyBoardOut) {
            // Keys give a fixed speed of 64 either way.
            speed = keyLeft ? -64 : keyRight ? 64 : 0;
        } else {
            // Tilt is scaled by 16 and clamped to ±96. For example, a tilt of 3.2 gives 51 and a
            // tilt of 7 gives 112, clamped to 96.
            speed = Math.max(-96, Math.min(96, (int) (tilt * 16)));
        }
        myPlayer.xSpeed = speed;
        // The facing changes only while moving, so standing still keeps it.
        if (speed != 0) {
            myPlayer.myDirection = speed > 0 ? 1 : -1;
        }
    }

    /** The view only climbs, keeping the living player two fifths down the screen; height steps the chapters. */
    void climb() {
        // With displayH 266, two fifths is 106, so a player at y 500 gives a target of 394; the
        // offset only ever moves to a smaller value.
        int target = myPlayer.y - myWorld.displayH * 2 / 5;
        if (!myPlayer.died && target < myWorld.worldOffsetY) {
            myWorld.worldOffsetY = target;
        }
        if (myWorld.worldOffsetY < myWorld.worldOffsetYLowest) {
            myWorld.worldOffsetYLowest = myWorld.worldOffsetY;
            // Height is counted in steps of 16 units: a lowest offset of -800 shows 50m.
            myWorld.heightReached = -myWorld.worldOffsetYLowest / 16;
        }
        // With a lowest offset of -800 this gives 1 - (-1) = 2; the chapter only ever increases.
        int chapter = 1 - myWorld.worldOffsetYLowest / CHAPTER_HEIGHT;
        if (chapter > myWorld.chapter) {
            myWorld.chapter = chapter;
            fxAdd(0, myWorld.worldOffsetY + 40, FX.fCHAPTER, chapter);
            myPlayer.doLevelUp = true;
        }
        // The flag is raised once per hero and only while unplaced heroes remain.
        if (!heroPending && myWorld.worldOffsetY < myWorld.worldNextHero && myWorld.worldNextHeroID < heroSheets.length) {
            heroPending = true;
        }
    }

    void addRows() {
        // Adds rows until the next one would be more than 40 above the top of the view, so rows
        // appear before they scroll in.
        while (nextRowY > myWorld.worldOffsetY - 40) {
            addRow(nextRowY);
            // Gaps widen with the chapter: chapter 1 gives 34 to 44, chapter 5 and above gives 34
            // to 56.
            nextRowY -= 34 + getRandom(8 + 3 * Math.min(myWorld.chapter, 5));
        }
    }

    /** A row is a platform that can be landed on, and sometimes a hostage or one extra. */
    void addRow(int y) {
        int chapter = myWorld.chapter;
        // Example: with r = 20, chapter 2 gets subtype 3, while chapter 1 falls through to subtype
        // 2. An r of 60 or more always gives subtype 0.
        int r = getRandom(100);
        int sub = 0;
        if (heroPending) {
            sub = 0;
        } else if (chapter >= 2 && r < 15) {
            sub = 1;
        } else if (chapter >= 2 && r < 30) {
            sub = 3;
        } else if (chapter >= 3 && r < 40) {
            sub = 5 + getRandom(2);
        } else if (r < 60) {
            sub = 2;
        }
        // Only subtypes 5 and 6 get a random x, from 0 to displayW - 41; the others pass -1 to the
        // monster's init.
        Monster platform = monsterAdd(Monster.mPLATFORM, sub >= 5 ? getRandom(myWorld.displayW - 40) : -1, y, 2, sub);
        if (platform == null) {
            return;
        }
        if (heroPending) {
            // The hostage carries the next hero id. The id and distance advance only when it was
            // actually placed, so a full pool retries it on the next row.
            Monster hostage = monsterAdd(Monster.mHOSTAGE, platform.x + 10, y - 24, 2, myWorld.worldNextHeroID);
            if (hostage != null) {
                myWorld.didHintSave = hint(myWorld.didHintSave, y, 3);
                myWorld.worldNextHeroID++;
                myWorld.worldNextHero -= HERO_DISTANCE;
                heroPending = false;
            }
        } else if (getRandom(100) < 55) {
            // 55 in 100 plain rows get one extra.
            addExtra(getRandom(extrasByChapter[Math.min(chapter, 5)]), platform, y);
        }
    }

    void addExtra(int extra, Monster platform, int y) {
        // On platforms with a non-zero subtype, extras 2, 3, 5, 8 and 10 are replaced by a plain
        // pickup.
        if (platform.subType != 0 && (extra == 2 || extra == 3 || extra == 5 || extra == 8 || extra == 10)) {
            extra = 0;
        }
        switch (extra) {
            case 0:
            case 1:
            case 7:
                // Extra 7 becomes pickup subtype 2, the drink can handled in monsterEvents.
                int pickup = extra == 7 ? 2 : extra;
                monsterAdd(Monster.mPICKUP, getRandom(144), y - 22, 2, pickup);
                if (pickup == 2) {
                    myWorld.didHintCan = hint(myWorld.didHintCan, y, 6);
                }
                break;
            case 2:
                monsterAdd(Monster.mBOMB, platform.x + (platform.w >> 1) - 8, y - 16, 2, 0);
                myWorld.didHintBomb = hint(myWorld.didHintBomb, y, 1);
                break;
            case 3:
                monsterAdd(Monster.mROBOT, platform.x, y - 16, 3, 0);
                break;
            case 4:
                monsterAdd(Monster.mFAKEPLATFORM, -1, y, 2, 0);
                break;
            case 5:
                monsterAdd(Monster.mSPIKES, platform.x + platform.w - 20, y - 5, 2, getRandom(2));
                break;
            case 6:
                monsterAdd(Monster.mROCKETLAUNCH, 0, y - 30, 3, 0);
                break;
            case 8:
                monsterAdd(Monster.mSWITCH, platform.x + 2, y - 9, 2, 0);
                monsterAdd(Monster.mLASER, 0, y - 90, 3, 0);
                myWorld.didHintSwitch = hint(myWorld.didHintSwitch, y, 2);
                break;
            case 9:
                monsterAdd(Monster.mSPIKEY, getRandom(148), y - 26, 3, 0);
                break;
            case 10:
                monsterAdd(Monster.mRAZOR, platform.x + (platform.w >> 1), y, 3, 0);
                break;
            case 11:
                monsterAdd(Monster.mCHOPPER, getRandom(130), y - 30, 3, 0);
                break;
            case 12:
            case 13:
                // Another platform 24 above the row, with subtype 8 for extra 12 and 9 for extra
                // 13.
                monsterAdd(Monster.mPLATFORM, -1, y - 24, 2, extra == 12 ? 8 : 9);
                break;
            default:
                // Covers extra 14 and above; the largest table entry, 15, allows extras up to 14.
                monsterAdd(Monster.mMETEORITE, 0, y - 30, 3, 0);
                myWorld.didHintMeteor = hint(myWorld.didHintMeteor, y, 4);
                break;
        }
    }

    /** Shows a hint the first time, and answers that it was shown. */
    static boolean hint(boolean shown, int y, int subType) {
        // Callers store the result in their didHint flag, so later calls for the same hint do
        // nothing.
        if (!shown) {
            fxAdd(40, y - 50, FX.fHINTS, subType);
        }
        return true;
    }

    /** Touching a robot, chopper, rocket or meteorite other than by landing on it is a hit. */
    void touch(Monster monster) {
        boolean deadly;
        switch (monster.myType) {
            case Monster.mROBOT:
                deadly = monster.aiState != 999;
                break;
            case Monster.mCHOPPER:
                deadly = monster.aiState < 998;
                break;
            case Monster.mROCKET:
            case Monster.mMETEORITE:
                deadly = monster.aiState == 1;
                break;
            default:
                deadly = false;
                break;
        }
        // The player's box is inset 2 pixels inside a 16 by 16 cell (x + 2 to x + 14), and the
        // overlap test is strict, so touching edges do not count.
        if (deadly && !monster.died && myPlayer.x + 14 > monster.x && myPlayer.x + 2 < monster.x + monster.w
                && myPlayer.y + 14 > monster.y && myPlayer.y + 2 < monster.y + monster.h) {
            myPlayer.hitByMonster(monster);
        }
    }

    /** Carries out what a monster only signals, then plays its sounds. */
    void monsterEvents(Monster monster) {
        // The flags are read here before the sound calls below clear them; a launcher's move flag
        // both fires a rocket and plays its sound.
        if (monster.myType == Monster.mROCKETLAUNCH && monster.doMoveSound) {
            Monster rocket = monsterAdd(Monster.mROCKET, monster.x, monster.y, 3, monster.subType);
            if (rocket != null) {
                myWorld.didHintRocket = hint(myWorld.didHintRocket, monster.y, 0);
            }
        } else if (monster.myType == Monster.mSWITCH && monster.doShoot) {
            // A switch fires a trigger bullet from x 0 at its own height.
            bulletAdd(Bullets.OWNER_PLAYER, Bullets.bTRIGGER, 0, monster.y, 0, 0, 0);
        } else if (monster.myType == Monster.mPICKUP && monster.doMoveSound && monster.subType == 2) {
            myWorld.drinkCount++;
            // A drink can counts as picked up when its move flag is raised.
            myPlayer.invincable = CAN_TIME;
        }
        int type = monster.myType;
        monster.doHitSound = sound(monster.doHitSound, R.raw.fxhit);
        monster.doShoot = sound(monster.doShoot, type == Monster.mROBOT ? R.raw.fxlaser
                : type == Monster.mSWITCH ? R.raw.fxswitch : R.raw.fxshoot);
        monster.doMoveSound = sound(monster.doMoveSound, moveSound(type));
        monster.doExplodeSound = sound(monster.doExplodeSound, type == Monster.mHOSTAGE ? R.raw.fxexplode2
                : R.raw.fxexplode3);
        monster.doFallSound = sound(monster.doFallSound, type == Monster.mROCKET ? R.raw.fxkick
                : type == Monster.mPLATFORM || type == Monster.mFAKEPLATFORM ? R.raw.fxcrack : R.raw.fxexplode);
    }

    static int moveSound(int type) {
        switch (type) {
            case Monster.mPICKUP:
                return R.raw.fxpickup;
            case Monster.mCHOPPER:
                return R.raw.fxchop;
            case Monster.mRAZOR:
                return R.raw.fxsaw;
            case Monster.mLASER:
                return R.raw.fxzap;
            case Monster.mMETEORITE:
                return R.raw.fxmeteor;
            default:
                // Any type not listed, rockets included, uses the rocket sound.
                return R.raw.fxrocket;
        }
    }

    /** Plays the sound when the flag is set and sound is on; answers the cleared flag. */
    boolean sound(boolean flag, int res) {
        if (flag && activePlayer.useSFX) {
            // Unknown resource ids come back from the map as 0.
            soundPool.play(sounds.get(res), 1, 1, 0, 0, 1);
        }
        return false;
    }

    void rescue(int hero) {
        // The unlock is saved at once, so it stays even if this run ends.
        activePlayer.heroSquadUnlocked[hero] = true;
        saveProfile();
        int free = -1;
        // Scanning backwards leaves free at the lowest empty index, and a hero already in the
        // squad is never added twice.
        for (int i = myWorld.heroSquad.length - 1; i >= 0; i--) {
            if (myWorld.heroSquad[i] == hero) {
                return;
            }
            if (myWorld.heroSquad[i] < 0) {
                free = i;
            }
        }
        // A rescued hero who is being played, or a full squad, leaves the squad unchanged.
        if (hero != currentHero && free >= 0) {
            myWorld.heroSquad[free] = hero;
            copySquad();
        }
    }

    /** The next hero of the squad takes over on a safe platform; with none left the game is over. */
    void nextHero() {
        int hero = myWorld.heroSquad[0];
        if (hero < 0) {
            gameOver();
            return;
        }
        // Shifts the squad left by one and empties the last place.
        System.arraycopy(myWorld.heroSquad, 1, myWorld.heroSquad, 0, myWorld.heroSquad.length - 1);
        myWorld.heroSquad[myWorld.heroSquad.length - 1] = -1;
        setHero(hero);
        Monster safe = null;
        for (Monster monster : monsterList) {
            // The safe platform is the lowest plain one (largest y) between 32 below the top of
            // the view and 8 above its bottom.
            if (!monster.deleted && monster.myType == Monster.mPLATFORM && monster.subType == 0
                    && monster.y > myWorld.worldOffsetY + 32 && monster.y < myWorld.worldOffsetY + myWorld.displayH - 8
                    && (safe == null || monster.y > safe.y)) {
                safe = monster;
            }
        }
        if (safe == null) {
            // Without one, a new plain platform is made 24 above the bottom of the view.
            safe = monsterAdd(Monster.mPLATFORM, 60, myWorld.worldOffsetY + myWorld.displayH - 24, 2, 0);
        }
        // Centres the 16-wide player on the platform, standing on its top.
        myPlayer.gameReset(safe.x + (safe.w >> 1) - 8, safe.y - 16);
        copySquad();
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Scaling once lets every later draw use virtual pixels.
        canvas.scale(scale, scale);
        dst.set(0, 0, myWorld.displayW, myWorld.displayH);
        // A null source stretches the whole background over the view.
        canvas.drawBitmap(background, null, dst, paint);
        if (GameState == GS_TITLE) {
            drawTitle(canvas);
        } else {
            drawWorld(canvas);
            drawHud(canvas);
            if (GameState == GS_GAMEOVER) {
                drawPanel(canvas, new Rect(20, myWorld.displayH / 2 - 30, 140, myWorld.displayH / 2 + 30), "GAME OVER",
                        "SCORE " + myPlayer.plScore, "HIGH SCORE " + activePlayer.highScore, "TAP TO GO ON");
            }
        }
        canvas.restore();
    }

    void drawTitle(Canvas canvas) {
        dst.set(0, 16, 160, 96);
        canvas.drawBitmap(splash, null, dst, paint);
        canvas.drawText("HIGH SCORE " + activePlayer.highScore, 80, 110, textPaint);
        canvas.drawText(myVersion, 80, myWorld.displayH - 6, textPaint);
        for (int i = 0; i < 4; i++) {
            Rect button = buttonRect(i);
            canvas.drawBitmap(uiGame, new Rect(0, 0, 64, 16), button, paint);
            // The outline appears only when keys are in use, since touch needs no selection.
            if (keyBoardOut && i == titleSelection) {
                Paint outline = new Paint(textPaint);
                outline.setStyle(Paint.Style.STROKE);
                canvas.drawRect(button, outline);
            }
            canvas.drawText(buttonLabel(i), button.centerX(), button.bottom - 5, textPaint);
        }
        if (whatsNew()) {
            drawPanel(canvas, new Rect(8, 30, 152, 110),
                    getResources().getString(R.string.versioninfo), getResources().getString(R.string.versionupdate));
        }
    }

    /** A panel of uigame with lines of text on it; long lines wrap. */
    void drawPanel(Canvas canvas, Rect panel, String... lines) {
        canvas.drawBitmap(uiGame, new Rect(0, 16, 64, 32), panel, paint);
        int y = panel.top + 12;
        for (String line : lines) {
            String rest = line;
            while (!rest.isEmpty()) {
                // breakText counts how many characters fit within the panel width less 8.
                int n = textPaint.breakText(rest, true, panel.width() - 8, null);
                // lastIndexOf searches at or before n, so a space right at the break counts too.
                int space = rest.lastIndexOf(' ', n);
                // A line that does not fit is cut after its last space; a word with no space
                // before it is cut mid-word.
                if (n < rest.length() && space > 0) {
                    n = space + 1;
                }
                canvas.drawText(rest.substring(0, n).trim(), panel.centerX(), y, textPaint);
                rest = rest.substring(n);
                // Lines are 10 pixels apart and are not clipped to the panel.
                y += 10;
            }
        }
    }

    void drawWorld(Canvas canvas) {
        canvas.save();
        if (myWorld.shakeCountDown > 0) {
            // While shaking, the whole world moves by -2 to 2 pixels on each axis every frame.
            canvas.translate(getRandom(5) - 2, getRandom(5) - 2);
        }
        int offset = myWorld.worldOffsetY;
        for (Monster m : monsterList) {
            if (!m.deleted && m.visible) {
                // World y minus the view offset gives screen y; draw order puts later objects on
                // top.
                drawSprite(canvas, sprites[m.SpriteSet], m.xOffset, m.yOffset, m.w, m.h, m.x, m.y - offset, m.rotation, m.alpha);
            }
        }
        for (Bullets b : bulletList) {
            if (!b.deleted && b.visible) {
                drawSprite(canvas, sprites[b.SpriteSet], b.xOffset, b.yOffset, b.w, b.h, b.x, b.y - offset, b.rotation, b.alpha);
            }
        }
        drawFx(canvas, 1);
        // drawSprite leaves the paint at the last sprite's alpha, so it is reset for the player.
        paint.setAlpha(255);
        myPlayer.Paint(sprites[0], myWorld, canvas, paint);
        // Effects in pass 2 are drawn over the player and pass 1 under it.
        drawFx(canvas, 2);
        canvas.restore();
    }

    void drawFx(Canvas canvas, int pass) {
        for (FX f : fxList) {
            if (!f.deleted && f.visible && f.renderPass == pass) {
                int y = f.y - myWorld.worldOffsetY;
                drawSprite(canvas, sprites[f.spriteSet], f.animFrame, f.aOffset, f.w, f.h, f.x, y, f.rotation, f.alpha);
                if (f.fType == FX.fCHAPTER) {
                    canvas.drawText("CHAPTER " + f.SubType, 80, y + 11, textPaint);
                }
            }
        }
    }

    void drawSprite(Canvas canvas, Bitmap bitmap, int sx, int sy, int w, int h, int x, int y, int rotation, int alpha) {
        // The source is a w by h cell at (sx, sy) on the sheet, drawn unscaled and rotated by
        // degrees about its centre.
        src.set(sx, sy, sx + w, sy + h);
        dst.set(x, y, x + w, y + h);
        paint.setAlpha(alpha);
        canvas.save();
        canvas.rotate(rotation, x + w / 2f, y + h / 2f);
        canvas.drawBitmap(bitmap, src, dst, paint);
        canvas.restore();
    }

    void drawHud(Canvas canvas) {
        paint.setAlpha(255);
        // The bar is stretched from the same uigame panel area that drawPanel uses.
        canvas.drawBitmap(uiGame, new Rect(0, 16, 64, 32), new Rect(0, 0, 160, 12), paint);
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("SCORE " + myPlayer.plScore, 3, 9, textPaint);
        // Alignment is set back to CENTER afterwards because the other text drawing relies on it.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(myWorld.heightReached + "m", 157, 9, textPaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (myPlayer.hasBomb) {
            canvas.drawBitmap(sprites[0], new Rect(64, 48, 80, 64), new Rect(74, 0, 86, 12), paint);
        }
        // Draws one 10 by 10 icon per waiting hero, 12 apart along the bottom, and stops at the
        // first empty place.
        for (int i = 0; i < myWorld.heroSquad.length && myWorld.heroSquad[i] >= 0; i++) {
            canvas.drawBitmap(heroBitmaps[myWorld.heroSquad[i]], new Rect(0, 0, 16, 16),
                    new Rect(2 + i * 12, myWorld.displayH - 12, 12 + i * 12, myWorld.displayH - 2), paint);
        }
    }
}
