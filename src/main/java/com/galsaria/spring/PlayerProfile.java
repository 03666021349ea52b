/*
 * Holds a player's settings, high score and 32 hero unlock flags, and moves them between two
 * stores. loadSettings and saveSettings use private shared preferences. toBytes produces a JSON
 * byte payload and cloudUpdate merges such a payload back in. The JSON payload carries only the
 * unlock flags and the high score, while the music, sound and what's-new values live only in
 * preferences. Every loop assumes the 32-slot array built by the constructor.
 */
package com.galsaria.spring;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player's profile. Contains the user's various settings and preferences.
 */
public class PlayerProfile
{
	boolean[] heroSquadUnlocked;
	int highScore;
	boolean useMusic;
	boolean useSFX;
    int lastWhatsNew;

    public PlayerProfile()
    {
        useMusic = false;
        useSFX = false;
        // Sized to match the fixed 32-iteration loops below, whose keys run from unlocked0 to
        // unlocked31.
        heroSquadUnlocked = new boolean[32];
    }

	public final void loadSettings(Context context, String mFileName)
	{
		SharedPreferences settings = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);

		// Absent keys default to on, so a fresh install has music and sound enabled even though
		// the constructor starts both off.
		useMusic = settings.getBoolean("usemusic", true);
		useSFX = settings.getBoolean("usesfx", true);
		lastWhatsNew = settings.getInt("whatsnew", 0);
        highScore = settings.getInt("highscore", 0);
        for (int i = 0; i < 32; i++) {
            heroSquadUnlocked[i] = settings.getBoolean("unlocked"+i, false);
        }

        // unlock the first hero
        heroSquadUnlocked[0] = true;
	}

	public final void saveSettings(Context context, String mFileName)
	{
		SharedPreferences settings = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = settings.edit();
		// Clearing first drops any stored key that is not rewritten below, so the file holds
		// exactly these fields after commit.
		prefsEditor.clear();

		prefsEditor.putBoolean("usemusic", useMusic);
		prefsEditor.putBoolean("usesfx", useSFX);
		prefsEditor.putInt("whatsnew", lastWhatsNew);
        prefsEditor.putInt("highscore", highScore);

        for (int i = 0; i < 32; i++) {
            prefsEditor.putBoolean("unlocked"+i, heroSquadUnlocked[i]);
        }
		prefsEditor.commit();
	}

    public byte[] toBytes()
    {
        // Encodes with the platform default charset, matching the plain new String decode in
        // cloudUpdate.
        return toString().getBytes();
    }

	@Override
	public String toString()
    {
        try
        {
            JSONObject json = new JSONObject();
            for (int i = 0; i < 32; i++) {
                json.put("unlocked"+i, heroSquadUnlocked[i]);
            }
            json.put("highscore", highScore);

            return json.toString();
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
            throw new RuntimeException("Error converting save data to JSON.", ex);
        }
    }

    public final void cloudUpdate(byte[] serverData)
    {
		// convert the serverData byte[] back to a string (JSON)
		String jsonString = new String(serverData);
		// An empty or whitespace-only payload leaves the profile untouched.
		if (jsonString == null || jsonString.trim().equals(""))
        {
			return;
		}

		try
        {
			JSONObject json = new JSONObject(jsonString);
            for (int i = 0; i < 32; i++) {
                // Unlocks are merged: a true from the payload sets the slot, but a false never
                // clears a local unlock. A missing key makes getBoolean throw JSONException, which
                // is rethrown below as RuntimeException.
                boolean unlock = json.getBoolean("unlocked"+i);
                if (unlock) {
                    heroSquadUnlocked[i] = true;
                }
            }
			if (json.has("highscore"))
            {
				// Unlike the unlocks, the high score is replaced outright when present, even if it
				// is lower than the local value.
				highScore = json.getInt("highscore");
			}
		}
        catch (JSONException ex)
        {
			ex.printStackTrace();
			throw new RuntimeException("Save data has a syntax error: " + jsonString, ex);
		}
        catch (NumberFormatException ex)
        {
			ex.printStackTrace();
			throw new RuntimeException("Save data has an invalid number in it: " + jsonString, ex);
		}
	}
}
