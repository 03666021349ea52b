/*
 * Hosts the game in a full-screen portrait activity. onCreate takes the canvas view from the
 * layout and hands it sensor, display and keyboard state. It also adds a density-scaled bottom
 * banner and an interstitial ad, and creates the games helper for the games and app-state clients.
 * Lifecycle callbacks then forward to the canvas and the helper: pausing frees music and marks
 * later starts for helper reconnection. A successful sign-in loads cloud state key 0, which is
 * merged into the active player's profile. Most remaining methods are thin wrappers that delegate
 * to the helper stored on the canvas.
 */
package com.galsaria.spring;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;
import com.galsaria.game.GameHelper;

public class Startup extends Activity
        implements GameHelper.GameHelperListener, OnStateLoadedListener {

    /**
     * False until the first onPause, so the helper's onStart runs on every later start but not on
     * the first one.
     */
    protected boolean mRelogin;
    /**
     * Bit mask built from the flags below: CLIENT_GAMES | CLIENT_APPSTATE = 1 | 4 = 5.
     */
    protected int mRequestedClients = CLIENT_GAMES
            | CLIENT_APPSTATE;
    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_PLUS = 2;
    public static final int CLIENT_APPSTATE = 4;
    /**
     * Each flag occupies its own bit, so CLIENT_ALL = 1 | 2 | 4 = 7.
     */
    public static final int CLIENT_ALL = 7;

    public myCanvas myCanvas;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        mRelogin = false;

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is called below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.main);
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        myCanvas = findViewById(R.id.graphics);

        // Sets only the initial keyboard state; onConfigurationChanged later recomputes it through
        // checkKeyboard, which adds a device-specific rule.
        if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
            myCanvas.keyBoardOut = true;
        else
            myCanvas.keyBoardOut = false;
        myCanvas.mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        myCanvas.orientation = display.getOrientation();
        myCanvas.setParentActivity(this);
        myCanvas.setKeepScreenOn(true);

        myCanvas.myVersion = "v"+getSoftwareVersion();
        // The banner starts GONE, taking no layout space, while its first ad loads below.
        myCanvas.advert = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        myCanvas.advert.setVisibility(View.GONE);
        RelativeLayout layout = findViewById(R.id.mainLayout);
        layout.addView(myCanvas.advert);

        // RelativeLayout.LayoutParams sizes are raw pixels, so the 320x50 banner is scaled by the
        // screen density. The banner is anchored bottom-centre.
        float density = getResources().getDisplayMetrics().density;
        // Example: at density 2.0 this requests 640 by 100 pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(320 * density),
                Math.round(50 * density));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        myCanvas.advert.setLayoutParams(params);
        // fire off an initial ad
        myCanvas.advert.loadAd(new AdRequest());

        myCanvas.fullAdvert = new InterstitialAd(this, "YOUR_ADMOB_PUBLISHER_ID");
        myCanvas.fullAdvert.loadAd(new AdRequest());

        myCanvas.mHelper = new GameHelper(this);
        // The helper must exist before any delegating method below runs, since each one
        // dereferences myCanvas.mHelper.
        myCanvas.mHelper.setup(this, mRequestedClients);
        myCanvas.mHelper.enableDebugLog(false, "opdebug");
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mRelogin) {
            myCanvas.mHelper.onStart(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Music is reloaded and restarted only in game states 42 and 43. This is needed because
        // onPause freed it.
        if (myCanvas.GameState == 42 || myCanvas.GameState == 43) {
            myCanvas.getMusic();
            myCanvas.playBackground();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        myCanvas.freeMusic();
        // Marks that the next onStart must call the helper's onStart.
        mRelogin = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, while the matching helper onStart runs only on starts that follow a
        // pause.
        myCanvas.mHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        // The banner is released before the activity's own teardown.
        myCanvas.advert.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Results are passed on so the helper sees the outcome of activities it started.
        myCanvas.mHelper.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The canvas writes its own state into the same bundle after the framework has written its
        // part.
        myCanvas.saveState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        checkKeyboard();
    }

    public void checkKeyboard() {

        // keyboard fixes for different types of phones
        if (Build.DEVICE.contains("R800")) {
            // On devices whose name contains R800, a visible navigation control also counts as an
            // open keyboard. Other devices look only at the hard keyboard.
            if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO
                    || getResources().getConfiguration().navigationHidden == Configuration.NAVIGATIONHIDDEN_NO)
                myCanvas.keyBoardOut = true;
            else
                myCanvas.keyBoardOut = false;
        } else {
            myCanvas.keyBoardOut = false;
            if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
                myCanvas.keyBoardOut = true;
        }
    }

    public String getSoftwareVersion() {
        // Returned when the package lookup fails, giving a version label of v??.
        String versionName = "??";

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            versionName = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    /**
     * These accessors forward to the helper on the canvas, so they only work after onCreate has
     * created it.
     */
    protected GamesClient getGamesClient() {
        return myCanvas.mHelper.getGamesClient();
    }

    protected AppStateClient getAppStateClient() {
        return myCanvas.mHelper.getAppStateClient();
    }

    protected PlusClient getPlusClient() {
        return myCanvas.mHelper.getPlusClient();
    }

    protected boolean isSignedIn() {
        return myCanvas.mHelper.isSignedIn();
    }

    public void signOut() {
        myCanvas.mHelper.signOut();
    }

    protected void showAlert(String title, String message) {
        myCanvas.mHelper.showAlert(title, message);
    }

    protected void showAlert(String message) {
        myCanvas.mHelper.showAlert(message);
    }

    protected void enableDebugLog(boolean enable, String tag) {
        myCanvas.mHelper.enableDebugLog(enable, tag);
    }

    protected String getInvitationId() {
        return myCanvas.mHelper.getInvitationId();
    }

    protected void reconnectClients(int whichClients) {
        myCanvas.mHelper.reconnectClients(whichClients);
    }

    protected String getScopes() {
        return myCanvas.mHelper.getScopes();
    }

    protected boolean hasSignInError() {
        return myCanvas.mHelper.hasSignInError();
    }

    protected ConnectionResult getSignInError() {
        return myCanvas.mHelper.getSignInError();
    }

    protected void setSignInMessages(String signingInMessage,
                                     String signingOutMessage) {
        myCanvas.mHelper.setSigningInMessage(signingInMessage);
        myCanvas.mHelper.setSigningOutMessage(signingOutMessage);
    }

    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onSignInSucceeded() {
        // Requests cloud state key 0; the result arrives asynchronously in onStateLoaded.
        myCanvas.mHelper.getAppStateClient().loadState(this, 0);
    }

    @Override
    public void onStateLoaded(int statusCode, int stateKey, byte[] data) {
        if (statusCode == AppStateClient.STATUS_OK) {
            // Any status other than OK leaves the local profile unchanged. On success, cloudUpdate
            // merges the data rather than replacing the profile.
            myCanvas.activePlayer.cloudUpdate(data);
        }
    }

    @Override
    public void onStateConflict(int stateKey, String resolvedVersion,
                                byte[] localData, byte[] serverData) {
        // ignore states
    }

}
