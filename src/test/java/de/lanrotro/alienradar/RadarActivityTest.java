/*
 * Drives RadarActivity's sweep by advancing the main looper's clock, then checks the found text
 * and the tones played. One test first unticks the sound checkbox in PrefsActivity and expects a
 * silent radar.
 */
package de.lanrotro.alienradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.ToneGenerator;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

	// one full turn of the sweep, then the find it made
	private static Matcher turnAndFind() {
		RadarActivity activity = Robolectric.buildActivity(RadarActivity.class).setup().get();
		TextView tvRadar = (TextView) activity.findViewById(R.id.tvRadar);
		assertEquals(activity.getString(R.string.radar_scanning), tvRadar.getText().toString());
		// 3000 ms is 60 ticks of 6 degrees, reaching exactly 360. Any bearing from 0 to 359 is
		// found, and no new turn has started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// Matches the English found text, pulling out the distance and the bearing.
		Matcher found = Pattern.compile("Alien found: (\\d+) m, bearing (\\d+)°").matcher(tvRadar.getText());
		assertTrue(tvRadar.getText().toString(), found.matches());
		return found;
	}

	@Test
	public void turnFindsAlienAndBeeps() {
		Matcher found = turnAndFind();
		int distance = Integer.parseInt(found.group(1));
		int bearing = Integer.parseInt(found.group(2));
		assertTrue(distance >= 10 && distance <= 1000);
		assertTrue(bearing >= 0 && bearing <= 359);
		// Exactly one beep, because only one find happens per turn.
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());
	}

	@Test
	public void soundSwitchedOffInPrefsSilencesRadar() {
		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		CheckBoxPreference sound = (CheckBoxPreference) prefs.findPreference("sound");
		assertEquals(prefs.getString(R.string.prefs_sound), sound.getTitle());
		assertTrue(sound.isChecked());
		ListView list = prefs.getListView();
		// Clicking the first row toggles the sound checkbox from its default checked state to off.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("sound", true));

		// The new RadarActivity reads the false preference, makes no tone generator and so never
		// beeps.
		turnAndFind();
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
	}
}
