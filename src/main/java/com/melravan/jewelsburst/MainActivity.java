/*
 * Builds the main menu on an AndEngine activity in three steps the engine calls in order.
 * onCreateEngineOptions fixes the portrait camera size, onCreateResources reads the saved sound
 * and music flags and loads the menu art, the button sound and the looping music, and
 * onCreateScene lays out four buttons whose tiles reflect those flags. The camera size, flags,
 * sound and music are static, so the game screen can read them once the menu has loaded them. Each
 * toggle writes its flag to the "data" preferences at once, and Play reads the saved top level
 * from the same store.
 */
package com.melravan.jewelsburst;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.SimpleAdapter;

import com.ralvator.util.ButtonSprite;
import com.ralvator.util.MyApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * The start: the main menu. It sets the camera size that JewelsBurst copies, loads the sound
 * settings, the button sound and the looping background music that JewelsBurst shares, and offers
 * Play, Sound, Music and More games.
 */
public class MainActivity extends BaseGameActivity {
	/**
	 * Only the height is recomputed per launch; the width stays 480 and every x position in the
	 * menu is based on it.
	 */
	public static int CAMERA_WIDTH = 480;
	public static int CAMERA_HEIGHT = 720;
	/**
	 * True means button clicks play; stored under the "effect" key and true when nothing is saved.
	 */
	public static boolean effectState;
	public static boolean musicState;
	/**
	 * Both stay null until onCreateResources runs, which is why the pause and resume hooks check
	 * backMusic for null.
	 */
	public static Sound buttonSound;
	public static Music backMusic;

	private TextureRegion bgRegion;
	private TiledTextureRegion playRegion, moreRegion, soundRegion, musicRegion;

	@Override
	public EngineOptions onCreateEngineOptions() {
		// The width is fixed and the height follows the screen's shape, but never below 720.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Multiplying before the integer division keeps precision: a 320x470 px screen gives
		// 480*470/320 = 705, raised to 720, while 320x640 gives 960.
		CAMERA_HEIGHT = Math.max(720, CAMERA_WIDTH * metrics.heightPixels / metrics.widthPixels);
		// The true flag asks for fullscreen, and FillResolutionPolicy stretches the camera over
		// the whole surface.
		EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED,
				new FillResolutionPolicy(), new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT));
		// Without these flags the engine's sound and music managers are not enabled, and the
		// factory calls below cannot create anything.
		engineOptions.getAudioOptions().setNeedsSound(true).setNeedsMusic(true);
		return engineOptions;
	}

	@Override
	public void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws Exception {
		// Every read and write in this class uses the same "data" file, so the flags, the top
		// level and the game's saves share one store.
		SharedPreferences sharedPre = getSharedPreferences("data", Context.MODE_APPEND);
		effectState = sharedPre.getBoolean("effect", true);
		musicState = sharedPre.getBoolean("music", true);

		// All five images go into one 1024x1024 atlas; if they do not fit, build throws and
		// onCreateResources fails.
		BuildableBitmapTextureAtlas texture = new BuildableBitmapTextureAtlas(getTextureManager(),
				1024, 1024, TextureOptions.BILINEAR);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		bgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture, this, "bg0.tex");
		playRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, this, "menu/play.tex", 1, 1);
		moreRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, this, "menu/more.tex", 1, 1);
		// Two columns: tile 0 shows the on state and tile 1 the off state, as setCurrentTileIndex
		// uses below.
		soundRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, this, "menu/sound.tex", 2, 1);
		musicRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, this, "menu/music.tex", 2, 1);
		// The builder places the regions with 0 border spacing and 1 px spacing and padding; the
		// regions have no place in the atlas until this runs, so build must precede load.
		texture.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 1));
		texture.load();

		SoundFactory.setAssetBasePath("audio/");
		MusicFactory.setAssetBasePath("audio/");
		buttonSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "button.ogg");
		backMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "music.ogg");
		// Nothing starts the music here; onResumeGame plays it when the music flag is on.
		backMusic.setLooping(true);
		// The engine moves on to onCreateScene only after this callback.
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {
		Scene scene = new Scene();
		scene.attachChild(new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, bgRegion,
				getVertexBufferObjectManager()));
		// Slot 0 puts Play at the top, y 240.
		addButton(scene, new ButtonSprite(0, 0, playRegion, getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				playButtonSound();
				// The level extra comes from getPlayLevel, so a saved 11 with 10 level files opens
				// level 10.
				startActivity(new Intent(MainActivity.this, JewelsBurst.class).putExtra("level", getPlayLevel()));
			}
		}, 0);
		ButtonSprite soundButton = new ButtonSprite(0, 0, soundRegion, getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				// The flag flips before the click sound, so turning sounds on clicks and turning
				// them off stays silent; commit writes synchronously.
				effectState = !effectState;
				getSharedPreferences("data", Context.MODE_APPEND).edit().putBoolean("effect", effectState).commit();
				setCurrentTileIndex(effectState ? 0 : 1);
				playButtonSound();
			}
		};
		// The starting tile reflects the flag loaded in onCreateResources.
		soundButton.setCurrentTileIndex(effectState ? 0 : 1);
		addButton(scene, soundButton, 1);
		ButtonSprite musicButton = new ButtonSprite(0, 0, musicRegion, getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				// The click plays before the flip, since the music flag has no effect on the
				// click.
				playButtonSound();
				musicState = !musicState;
				getSharedPreferences("data", Context.MODE_APPEND).edit().putBoolean("music", musicState).commit();
				setCurrentTileIndex(musicState ? 0 : 1);
				if (musicState) {
					backMusic.play();
				} else {
					backMusic.pause();
				}
			}
		};
		musicButton.setCurrentTileIndex(musicState ? 0 : 1);
		addButton(scene, musicButton, 2);
		addButton(scene, new ButtonSprite(0, 0, moreRegion, getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				playButtonSound();
				// Touches are handled on the engine's update thread, and the dialog must be built
				// on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMoreGames();
					}
				});
			}
		}, 3);
		pOnCreateSceneCallback.onCreateSceneFinished(scene);
	}

	/**
	 * Centres the button horizontally in the slot'th row of the menu, 100 px apart from y 240.
	 */
	private void addButton(Scene scene, ButtonSprite button, int slot) {
		// A 200 px wide button gets x (480 - 200) / 2 = 140, and slot 3 gets y 240 + 300 = 540.
		button.setPosition((CAMERA_WIDTH - button.getWidth()) / 2f, 240 + slot * 100);
		scene.attachChild(button);
		// Without this registration the scene never passes touches to the button's onAreaTouched.
		scene.registerTouchArea(button);
	}

	@Override
	public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback)
			throws Exception {
		// The scene is complete after onCreateScene; this callback only lets the engine finish
		// starting.
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

	private void playButtonSound() {
		if (effectState)
			buttonSound.play();
	}

	/**
	 * The highest unlocked level, no higher than the last level file that ships.
	 */
	private int getPlayLevel() {
		// Defaults to 1 when no level has been saved.
		int topLevel = getSharedPreferences("data", Context.MODE_APPEND).getInt("toplevel", 1);
		try {
			// The cap is the number of entries under the level asset folder; if that folder cannot
			// be listed, play starts at level 1.
			return Math.min(topLevel, getAssets().list("level").length);
		} catch (IOException e) {
			return 1;
		}
	}

	/**
	 * Lists MyApp's entries; picking one opens that package's store page.
	 */
	private void showMoreGames() {
		// Each row's keys match the adapter's from-array below; the icon is an int resource id,
		// which SimpleAdapter sets as the image. Each MyApp array needs at least APP_NUM entries.
		ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < MyApp.APP_NUM; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("icon", MyApp.appId[i]);
			row.put("name", MyApp.appName[i]);
			row.put("info", MyApp.appInfo[i]);
			rows.add(row);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, rows, R.layout.app_item,
				new String[] { "icon", "name", "info" },
				new int[] { R.id.appIcon, R.id.appName, R.id.appInfo });
		new AlertDialog.Builder(this).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the picked row's index, so it selects the matching package name in
				// MyApp.intents.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
						"https://play.google.com/store/apps/details?id=" + MyApp.intents[which])));
			}
		}).show();
	}

	@Override
	public void onResumeGame() {
		super.onResumeGame();
		// The isPlaying check avoids restarting music that is already playing.
		if (musicState && backMusic != null && !backMusic.isPlaying()) {
			backMusic.play();
		}
	}

	@Override
	public void onPauseGame() {
		super.onPauseGame();
		// The flag stays as it is, so the next resume restarts the music.
		if (musicState && backMusic != null && backMusic.isPlaying()) {
			backMusic.pause();
		}
	}
}
