/*
 * Launches the menu through Player, taps its buttons, then checks MainActivity's statics, the
 * "data" preferences, the started intents and the dialog list. The sound and music are static, so
 * the launch test clears them before it checks that a launch loads them again.
 */
package com.melravan.jewelsburst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvator.util.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1-4: the main menu, touched on its surface. Buttons are centred, 70 high, at y 240 + slot*100. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private static void tapSlot(MainActivity menu, int slot) {
		// x 240 is half of the 480 camera width, and y 275 is 35 px into a 70 px button at 240 +
		// slot*100.
		Player.tap(menu, 240, 275 + slot * 100);
	}

	@Test
	public void launchSizesCameraAndStartsLoopingMusic() {
		// Cleared so that non-null values afterwards prove this launch loaded them.
		MainActivity.buttonSound = null;
		MainActivity.backMusic = null;
		Player.launch();
		assertEquals(720, MainActivity.CAMERA_HEIGHT); // 480*470/320 = 705, raised to 720
		assertNotNull(MainActivity.buttonSound);
		assertTrue(MainActivity.backMusic.isPlaying());
		assertTrue(Player.<Boolean>get(MainActivity.backMusic, "mLooping"));
		// A 320x640 dp screen gives 480*640/320 = 960, above the 720 floor.
		RuntimeEnvironment.setQualifiers("w320dp-h640dp");
		Player.launch();
		assertEquals(480, MainActivity.CAMERA_WIDTH);
		assertEquals(960, MainActivity.CAMERA_HEIGHT);
	}

	@Test
	public void soundAndMusicTogglesAreSavedAndObeyedByTheGame() {
		MainActivity menu = Player.launch();
		SharedPreferences data = menu.getSharedPreferences("data", 0);
		// Slot 1 turns sounds off and slot 2 turns music off, and each saves false at once.
		tapSlot(menu, 1);
		tapSlot(menu, 2);
		assertFalse(MainActivity.effectState || data.getBoolean("effect", true));
		assertFalse(MainActivity.musicState || data.getBoolean("music", true));
		assertFalse(MainActivity.backMusic.isPlaying());
		// The flag is set to true first, so reading false afterwards shows that the game screen
		// took the saved value.
		JewelsBurst.effectState = true;
		Robolectric.buildActivity(JewelsBurst.class).setup();
		assertFalse(JewelsBurst.effectState);
		assertFalse(MainActivity.backMusic.isPlaying());
		// Turning music back on plays it again right away.
		tapSlot(menu, 2);
		assertTrue(MainActivity.musicState && data.getBoolean("music", false));
		assertTrue(MainActivity.backMusic.isPlaying());
	}

	@Test
	public void moreGamesListsEntriesAndOpensTheStorePage() {
		MainActivity menu = Player.launch();
		tapSlot(menu, 3);
		// Gives the UI-thread runnable time to show the dialog.
		Player.run(0.05);
		ListView list = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		ListAdapter adapter = list.getAdapter();
		assertEquals(MyApp.APP_NUM, adapter.getCount());
		for (int i = 0; i < MyApp.APP_NUM; i++) {
			View row = adapter.getView(i, null, list);
			assertEquals(MyApp.appName[i], ((TextView) row.findViewById(R.id.appName)).getText().toString());
			assertEquals(MyApp.appInfo[i], ((TextView) row.findViewById(R.id.appInfo)).getText().toString());
			assertEquals(MyApp.appId[i], shadowOf(((ImageView) row.findViewById(R.id.appIcon)).getDrawable())
					.getCreatedFromResId());
		}
		int last = MyApp.APP_NUM - 1;
		// Clicks the last row, so the intent must carry the last package name.
		list.performItemClick(null, last, last);
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=" + MyApp.intents[last],
				store.getDataString());
	}

	@Test
	public void playStartsTheTopLevelCappedAtTheLastShipped() {
		MainActivity menu = Player.launch();
		SharedPreferences data = menu.getSharedPreferences("data", 0);
		// Nothing saved gives level 1, 3 stays 3, and 11 is capped at the 10 shipped level files.
		int[] saved = { 0, 3, 11 }, expected = { 1, 3, 10 }; // 0: none saved
		for (int i = 0; i < 3; i++) {
			if (saved[i] > 0) {
				data.edit().putInt("toplevel", saved[i]).commit();
			}
			tapSlot(menu, 0);
			Intent play = shadowOf(menu).getNextStartedActivity();
			assertEquals(JewelsBurst.class.getName(), play.getComponent().getClassName());
			assertEquals(expected[i], play.getIntExtra("level", -1));
		}
	}
}
