/*
 * Runs one level of a jewel game on a 9-row by 7-column grid as an AndEngine activity. The engine
 * calls onCreateEngineOptions, onCreateResources, onCreateScene and onPopulateScene in turn: the
 * resource step loads textures, sounds and the level loader, and the scene step builds a Game
 * around the scene, forwards each frame's elapsed time to it, and turns grid touches into row and
 * column calls on it. Game is handed this activity, whose public methods supply level data
 * (loadLevel, then getLevel and getLevelMark), pooled sprites and the win, lose and pause overlay
 * scenes. A main-thread Handler carries interstitial ad requests, and lifecycle callbacks pause
 * and resume the background music held by MainActivity.
 */
package com.melravan.jewelsburst;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melravan.jewelsburst.util.BlockSprite;
import com.melravan.jewelsburst.util.BombSprite;
import com.melravan.jewelsburst.util.JewelSprite;
import com.melravan.jewelsburst.util.MarkBomb;
import com.melravan.jewelsburst.util.MarkSprite;
import com.melravan.jewelsburst.util.TimeBonus;
import com.ralvator.util.ShakeCamera;
import com.ralvator.util.TextSprite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.LayoutGameActivity;
import org.andengine.util.SAXUtils;
import org.andengine.util.level.IEntityLoader;
import org.andengine.util.level.LevelLoader;
import org.xml.sax.Attributes;

/**
 * Implements IOnSceneTouchListener so the main scene's raw touches come to onSceneTouchEvent,
 * which converts them to grid cells before Game sees them.
 */
public class JewelsBurst extends LayoutGameActivity implements IOnSceneTouchListener{
	/**
	 * Set from the "effect" preference in loadSounds; the button handlers below check
	 * MainActivity.effectState instead of this field.
	 */
	public static boolean effectState;
	public boolean musicState;
	/**
	 * Start at 480 by 720 and are overwritten from MainActivity in onCreateEngineOptions; every
	 * layout in this class is computed from them, and the grid geometry assumes a 480-pixel-wide
	 * camera.
	 */
	public static int CAMERA_WIDTH = 480;
	public static int CAMERA_HEIGHT = 720;
	/**
	 * The camera given to the engine and to each MenuScene overlay.
	 */
	public ShakeCamera mCamera;
	private BuildableBitmapTextureAtlas mBuildableTexture;
	
	/**
	 * A 9 by 7 buffer reused on every call: getLevel and getLevelMark fill and return these same
	 * arrays, so a caller keeping a reference sees it overwritten by the next call.
	 */
	private int[][] levelArray;
	private int[][] levelMark;
	private LevelLoader levelLoader;
	/**
	 * Hold the data and mark strings of the last parsed Label element, stored only under key 0.
	 */
	private SparseArray<String> dataArray;
	private SparseArray<String> markArray;
	
	public TextureRegion bgRegion;
	public TextureRegion gameGridRegion;
	public TextureRegion timebgRegion, timebarRegion;
	public TextureRegion levelRegion, scoreRegion, bestRegion;
	public TextureRegion topRegion, bottomRegion;
	public TiledTextureRegion pauseRegion;
	//font
	public TiledTextureRegion[] fontRegions;
	public TiledTextureRegion blockRegion;
	public TiledTextureRegion jewelsRegion;
	public TextureRegion selectedRegion;
	public TiledTextureRegion bombRegion;
	public TiledTextureRegion stonebombRegion;
	public TiledTextureRegion bombrayRegion;
	public TiledTextureRegion rayRegion;
	public TiledTextureRegion fireVRegion;
	public TiledTextureRegion fireHRegion;
	public TiledTextureRegion timebonusRegion;
	public TiledTextureRegion markRegion;
	public TiledTextureRegion[] markbombRegions;
	
	public TextureRegion winbgRegion;
	public TiledTextureRegion resetRegion, backRegion, nextRegion, shareRegion;
	public TextureRegion starRegion;
	public TextureRegion losebgRegion;
	public TextureRegion pauseTitleRegion;
	public TiledTextureRegion resumeRegion, pauseMenuRegion;
	
	/**
	 * Created in onCreateScene; it stays null until then, which onKeyDown checks before touching
	 * it.
	 */
	public Game game;
	public TextSprite currScore, bestScore;
	public Sprite star1Sprite, star2Sprite, star3Sprite;
	
	public MenuScene winScene, loseScene;
	public MenuScene pauseScene;
	public AnimatedSprite nextButton, resetButton, backButton, shareButton;
	
	/**
	 * Sprite pools: each getter below returns an element whose isInUse() is false, so an element
	 * counts as free until someone sets its in-use flag.
	 */
	private ArrayList<BlockSprite> blocks;
	private ArrayList<JewelSprite> jewels;
	private ArrayList<BombSprite> bombs;
	private ArrayList<BombSprite> stonebombs;
	private ArrayList<BombSprite> bombRays;
	private ArrayList<BombSprite> rays;
	private ArrayList<BombSprite> fireVs;
	private ArrayList<BombSprite> fireHs;
	private ArrayList<TimeBonus> timeBonus;
	private ArrayList<MarkSprite> marks;
	private ArrayList<MarkBomb> markbombs;
	
	/**
	 * Must exist before loadTextures runs, since the background choice draws from it.
	 */
	public Random rand;
	/**
	 * Level number taken from the launching Intent (1 if absent); the next button advances it and
	 * wraps past 999 back to 1.
	 */
	public int currLevel;
	@Override
	public void onPopulateScene(Scene pScene,
			OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception 
	{
		// No entities are added here; the whole scene is built in onCreateScene, so this only
		// signals completion so the engine can continue.
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}
	@Override
	public EngineOptions onCreateEngineOptions() 
	{
		// Copies the size chosen by MainActivity into the static fields before the camera is
		// built, so the camera and all later layout share one size.
		CAMERA_WIDTH = MainActivity.CAMERA_WIDTH;
		CAMERA_HEIGHT = MainActivity.CAMERA_HEIGHT;
		this.mCamera = new ShakeCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// Full screen, locked to portrait, with FillResolutionPolicy stretching the camera to fill
		// the whole surface.
		EngineOptions engineOptions =  new EngineOptions(true, 
				ScreenOrientation.PORTRAIT_FIXED, 
				new FillResolutionPolicy(), 
				this.mCamera);
		// Both flags are needed for SoundFactory in loadSounds and for the music player used by
		// MainActivity.
		engineOptions.getAudioOptions().setNeedsSound(true).setNeedsMusic(true);
		return engineOptions;
	}
	@Override
	public void onCreateResources(
			OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws Exception 
	{
		// Collections and the random source are built first because loadTextures uses rand and the
		// getters use the pools.
		levelArray = new int[9][7];
		levelMark = new int[9][7];
		blocks = new ArrayList<BlockSprite>();
		jewels = new ArrayList<JewelSprite>();
		bombs = new ArrayList<BombSprite>();
		stonebombs = new ArrayList<BombSprite>();
		bombRays = new ArrayList<BombSprite>();
		rays = new ArrayList<BombSprite>();
		fireVs = new ArrayList<BombSprite>();
		fireHs = new ArrayList<BombSprite>();
		timeBonus = new ArrayList<TimeBonus>();
		marks = new ArrayList<MarkSprite>();
		markbombs = new ArrayList<MarkBomb>();
		rand = new Random();
		// The order matters: loadTextures needs rand from the line above, and loadLevels reads the
		// level number from the Intent before any loadLevel call.
		loadTextures();
		loadSounds();
		loadLevels();
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}
	public Sound[] jewelBombSounds;
	public Sound mergeSound;
	public Sound bombSound;
	public Sound blastSound;
	public Sound fireSound;
	public Sound nomoveSound;
	public Sound[] starOkSounds;
	public Sound winSound;
	public Sound loseSound;
	public Sound countSound;
	public Sound timeBonusSound;
	public Sound iceSound;
	public Sound lockSound;
	public Sound stoneSound;
	public Sound gameStartSound;
	public Sound swapbackSound;
	private void loadSounds()
	{
		// Reads the "effect" and "music" toggles from the "data" preferences, both defaulting to
		// true when never saved.
		SharedPreferences sharedPre = this.getSharedPreferences("data", Context.MODE_APPEND);
		effectState = sharedPre.getBoolean("effect", true);
		musicState = sharedPre.getBoolean("music", true);
		// Sound files are read from assets/audio/; jewel0..jewel5 and starok0..starok2 are indexed
		// by array position.
		try {
			SoundFactory.setAssetBasePath("audio/");
			jewelBombSounds = new Sound[6];
			for(int i=0;i<jewelBombSounds.length;i++){
				jewelBombSounds[i] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "jewel"+i+".ogg");
			}
			mergeSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "merge.ogg");
			bombSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "bomb.ogg");
			blastSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "blast.ogg");
			fireSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "fire.ogg");
			nomoveSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "nomove.ogg");
			starOkSounds = new Sound[3];
			for(int i=0;i<starOkSounds.length;i++){
				starOkSounds[i] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "starok"+i+".ogg");
			}
			winSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "win.ogg");
			loseSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "lose.ogg");
			countSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "count.ogg");
			timeBonusSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "timebonus.ogg");
			iceSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "ice.ogg");
			lockSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "lock.ogg");
			stoneSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "stone.ogg");
			gameStartSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "gamestart.ogg");
			swapbackSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "swapback.ogg");
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void loadTextures(){
		// One 2048 by 2048 bilinear atlas holds every region below; createFromAsset only registers
		// a source, and the positions are assigned later by build.
		this.mBuildableTexture = new BuildableBitmapTextureAtlas(
				this.getTextureManager(), 2048, 2048,TextureOptions.BILINEAR);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// Picks bg0 to bg3 at random, since nextInt(4) yields 0, 1, 2 or 3.
		bgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBuildableTexture, this, "bg"+rand.nextInt(4)+".tex");
		gameGridRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/gamegrid.tex");
		timebgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/timebg.tex");
		timebarRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/timebar.tex");
		levelRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/level.tex");
		scoreRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/score.tex");
		bestRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/best.tex");
		pauseRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/pause.tex", 2, 1);
		blockRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/block.tex", 6, 1);
		// The jewel sheet is split into 7 columns by 6 rows, giving 42 tiles indexed from 0 left
		// to right, top to bottom.
		jewelsRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/jewel.tex", 7, 6);
		selectedRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/selected.tex");
		bombRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/bomb.tex", 10, 1);
		stonebombRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/stonebomb.tex", 5, 1);
		bombrayRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/bombray.tex", 5, 4);
		bottomRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/bottom.tex");
		topRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/top.tex");
		rayRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/ray.tex", 4, 1);
		fireVRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/firev.tex", 4, 1);
		// The horizontal fire sheet is cut as 1 column by 4 rows, while the vertical one above is
		// 4 columns by 1 row, so each strip is sliced along its long side.
		fireHRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/fireh.tex", 1, 4);
		timebonusRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/timebonus.tex", 10, 1);
		markRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/mark.tex", 4, 1);
		markbombRegions = new TiledTextureRegion[2];
		for(int i=0;i<markbombRegions.length;i++)
		{
			// Two mark-bomb sheets, markbomb0 and markbomb1, each 4 by 4 tiles; getMarkBomb
			// indexes this array by type, so only types 0 and 1 are valid.
			markbombRegions[i] = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/markbomb"+i+".tex", 4, 4);
		}

		pauseTitleRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/pausetitle.tex");
		resumeRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/resume.tex", 1, 2);
		pauseMenuRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/pausemenu.tex", 1, 2);
		fontRegions = new TiledTextureRegion[2];
		for(int i=0;i<fontRegions.length;i++)
		{
			// Two digit fonts of 10 tiles each; the win scene's score displays use fontRegions[1].
			fontRegions[i] = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/font"+i+".tex", 10, 1);
		}
		winbgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/winbg.tex");
		resetRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/reset.tex", 2, 1);
		backRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/back.tex", 2, 1);
		nextRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/next.tex", 2, 1);
		starRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/star.tex");
		losebgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/losebg.tex");
		shareRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "share.tex", 2, 1);
		try {
			// Packs every registered source into the atlas; it must run after all regions above
			// are created and before load, otherwise region coordinates are not set.
			this.mBuildableTexture.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 1));
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			e.printStackTrace();
		}
		// Sends the built atlas to the GPU; sprites made from these regions draw correctly only
		// after this.
		this.mBuildableTexture.load();
	}
	private void loadLevels()
	{
		// Level number from the launch Intent, defaulting to 1 when the extra is missing.
		currLevel = getIntent().getIntExtra("level", 1);
		levelLoader = new LevelLoader();
		levelLoader.setAssetBasePath("level/");
		// The root "level" element creates no entity; the handler exists only so the loader
		// accepts the tag.
		levelLoader.registerEntityLoader("level", new IEntityLoader(){
			@Override
			public IEntity onLoadEntity(String pEntityName,
					Attributes pAttributes) {
				return null;
			}});
		// Each Label element overwrites key 0 of both arrays, so if a file held several Labels
		// only the last one's data and mark would remain.
		levelLoader.registerEntityLoader("Label", new IEntityLoader(){
			@Override
			public IEntity onLoadEntity(String pEntityName,
					Attributes pAttributes) {
				// Missing attributes become empty strings; getLevelMark treats an empty mark as
				// all zeros, while getLevel needs non-empty data.
				String data = SAXUtils.getAttribute(pAttributes, "data", "");
				String mark = SAXUtils.getAttribute(pAttributes, "mark", "");
				dataArray.put(0, data);
				markArray.put(0,mark);
				return null;
			}});
		// Created after the loaders are registered; this works because the loaders only touch the
		// arrays later, when loadLevel parses a file.
		dataArray = new SparseArray<String>();
		markArray = new SparseArray<String>();
	}
	public void loadLevel(int level){
		// Clearing first makes a file without a Label leave the arrays empty, so getLevelMark
		// falls back to zeros instead of reusing the previous level.
		dataArray.clear();
		markArray.clear();
		try {
			// Parses assets/level/levels<N>.odx, e.g. level 12 loads levels12.odx; an IOException
			// is only printed and leaves the arrays empty.
			levelLoader.loadLevelFromAsset(this.getAssets(), "levels"+level+".odx");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fills the grid from the data string stored by the last loadLevel; the level argument itself
	 * is not read, so loadLevel must be called first with the same number.
	 */
	public int[][] getLevel(int level){
		String data = dataArray.get(0);
		// The data is 63 space-separated integers in row-major order; a shorter string or a
		// non-number ends with an exception.
		String[] arrayRCS = data.split(" ");
		for(int i=0;i<levelArray.length;i++)
		{
			for(int j=0;j<levelArray[i].length;j++)
			{
				// Cell (i, j) is token i*7+j, so row 2, column 3 reads token 17.
				levelArray[i][j] = Integer.parseInt(arrayRCS[i*7+j]);
				// A 0 in the file is stored as -1, and any other value is kept unchanged.
				levelArray[i][j] = levelArray[i][j]==0?-1:levelArray[i][j];
			}
		}
		return levelArray;
	}
	public int[][] getLevelMark(int level){
		// The size is 0 when the file had no Label element, and the Label loader stores an empty
		// string when the mark attribute is absent. In either case every mark cell is set to 0.
		if(markArray.size()==0||markArray.get(0).length()==0)
		{
			for(int i=0;i<levelMark.length;i++)
			{
				for(int j=0;j<levelMark[i].length;j++)
				{
					levelMark[i][j] = 0;
				}
			}
		}else{
			String data = markArray.get(0);
			String[] arrayRCS = data.split(" ");
			for(int i=0;i<levelMark.length;i++)
			{
				for(int j=0;j<levelMark[i].length;j++)
				{
					// Same row-major layout as getLevel, i*7+j, but values are kept as written,
					// including 0.
					levelMark[i][j] = Integer.parseInt(arrayRCS[i*7+j]);
				}
			}
		}
		return levelMark;
	}
	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {
		// Game is built and initialised with this scene before the update handler is registered,
		// so the first frame already has a ready game.
		Scene scene = new Scene();
		game = new Game(scene, this);
		game.init();
		// Forwards each frame's elapsed seconds to Game, which keeps all game timing and state
		// changes on the engine's update thread.
		scene.registerUpdateHandler(new IUpdateHandler(){

			@Override
			public void onUpdate(float pSecondsElapsed) {
				game.update(pSecondsElapsed);
			}

			@Override
			public void reset() {
				
			}});
		// The overlays are built once here and reused; they rely on the textures loaded in
		// onCreateResources.
		initWinScene();
		initLoseScene();
		initPauseScene();
		scene.setOnSceneTouchListener(this);
		// Binds a touch area to the pointer on ACTION_DOWN so it keeps receiving the following
		// moves and up of that touch.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		pOnCreateSceneCallback.onCreateSceneFinished(scene);
		
	}
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pEvent) {
		// Grid touches are handled only while Game's state is 3 and no overlay (pause, win or
		// lose) is attached; otherwise they are swallowed.
		if(game.gameState==3&&!game.gameScene.hasChildScene())
		{
			if(pEvent.getAction()==TouchEvent.ACTION_DOWN)
			{
				int x = (int)pEvent.getX();
				int y = (int)pEvent.getY();
				game.downX = x;
				game.downY = y;
				// grid origin is at (18, 86), cells are 64 pixels
				if(x<18||y<86) return true;
				// Grid origin (18, 86) and 64-pixel cells: a touch at x=150, y=300 gives row
				// (300-86)/64 = 3 and column (150-18)/64 = 2.
				int row = (y-86)/64;
				int col = (x-18)/64;
				// Touches right of x=466 or below y=662 fall outside the 7 columns or 9 rows and
				// are ignored here.
				if(row<0||row>=9||col<0||col>=7) return true;
				game.touchDownRowColumn(row, col);
			}else if(pEvent.getAction()==TouchEvent.ACTION_MOVE)
			{
				game.touchMoveXY(pEvent.getX(), pEvent.getY());
			}
		}
		return true;
	}
	@Override
	protected int getLayoutID() {
		return R.layout.game;
	}
	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.andengine_surface;
	}
	/**
	 * Builds the win overlay with a transparent background so the board remains visible around the
	 * panel.
	 */
	private void initWinScene() {
		winScene = new MenuScene(mCamera);
		winScene.setBackgroundEnabled(false);
		
		Sprite overBg = new Sprite(0, 0, winbgRegion, getVertexBufferObjectManager());
		// Centres the panel horizontally and inside the 576-pixel-high grid area that starts at y
		// 86; a 400-pixel-high panel lands at y 86+88 = 174.
		overBg.setPosition((CAMERA_WIDTH-overBg.getWidthScaled())/2, 86+(576-overBg.getHeightScaled())/2);
		winScene.attachChild(overBg);
		
		// Two digit displays placed side by side inside the panel, the current score at x+20 and
		// the best at x+210, both 178 pixels down.
		currScore = new TextSprite(6, 150, 30, true, fontRegions[1], winScene,
				this);
		currScore.attach();
		currScore.setPosition(overBg.getX()+20, overBg.getY()+178);

		bestScore = new TextSprite(6, 150, 30, true, fontRegions[1], winScene,
				this);
		bestScore.attach();
		bestScore.setPosition(overBg.getX()+210, overBg.getY()+178);

		// Three stars 70 pixels apart, each with its own region copy and alpha blending so they
		// can be faded individually.
		star1Sprite = new Sprite(0, 0, starRegion.deepCopy(), getVertexBufferObjectManager());
		winScene.attachChild(star1Sprite);
		star1Sprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		star1Sprite.setPosition(overBg.getX()+90, overBg.getY()+226);

		star2Sprite = new Sprite(0, 0, starRegion.deepCopy(), getVertexBufferObjectManager());
		winScene.attachChild(star2Sprite);
		star2Sprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		star2Sprite.setPosition(overBg.getX()+160, overBg.getY()+226);

		star3Sprite = new Sprite(0, 0, starRegion.deepCopy(), getVertexBufferObjectManager());
		winScene.attachChild(star3Sprite);
		star3Sprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		star3Sprite.setPosition(overBg.getX()+230, overBg.getY()+226);
		
		resetButton = initResetButton();
		// The reset button sits 40 pixels above the panel's bottom edge; the back, next and share
		// buttons are positioned relative to its y.
		resetButton.setPosition(overBg.getX()+24, overBg.getY()+overBg.getHeightScaled()-resetButton.getHeightScaled()-40);
		winScene.attachChild(resetButton);
		winScene.registerTouchArea(resetButton);
		
		backButton = initBackMenuButton(backRegion);
		// Back sits 80 pixels above reset, and share (below) sits 20 pixels below reset's top,
		// between reset and next.
		backButton.setPosition(overBg.getX()+138, resetButton.getY()-80);
		winScene.attachChild(backButton);
		winScene.registerTouchArea(backButton);
		
		nextButton = initNextButton();
		nextButton.setPosition(overBg.getX()+250, resetButton.getY());
		winScene.attachChild(nextButton);
		winScene.registerTouchArea(nextButton);
		
		shareButton = initShareButton();
		shareButton.setPosition(overBg.getX()+160, resetButton.getY()+20);
		winScene.attachChild(shareButton);
		winScene.registerTouchArea(shareButton);
	}
	private void initLoseScene() {
		loseScene = new MenuScene(mCamera);
		loseScene.setBackgroundEnabled(false);
		
		Sprite overBg = new Sprite(0, 0, losebgRegion, getVertexBufferObjectManager());
		// Same centring as the win panel; the lose scene offers only retry and return to menu.
		overBg.setPosition((CAMERA_WIDTH-overBg.getWidthScaled())/2, 86+(576-overBg.getHeightScaled())/2);
		loseScene.attachChild(overBg);
		
		AnimatedSprite resetLoseButton = initResetButton();
		// Retry sits 60 pixels above the panel's bottom, with the back button level with it 240
		// pixels further right.
		resetLoseButton.setPosition(overBg.getX()+30, overBg.getY()+overBg.getHeightScaled()-resetLoseButton.getHeightScaled()-60);
		loseScene.attachChild(resetLoseButton);
		loseScene.registerTouchArea(resetLoseButton);
		
		AnimatedSprite backLoseButton = initBackMenuButton(backRegion);
		backLoseButton.setPosition(overBg.getX()+240, resetLoseButton.getY());
		loseScene.attachChild(backLoseButton);
		loseScene.registerTouchArea(backLoseButton);
	}
	private void initPauseScene() {
		pauseScene = new MenuScene(mCamera);
		pauseScene.setBackgroundEnabled(false);
		// A full-camera rectangle; with black colour and alpha 0.8 under the blend function set
		// below it dims the board while paused.
		Rectangle pauseBg = new Rectangle(0,0,CAMERA_WIDTH,CAMERA_HEIGHT, getVertexBufferObjectManager());
		pauseBg.setPosition(0, 0);
		pauseScene.attachChild(pauseBg);
		pauseBg.setColor(0, 0, 0);
		pauseBg.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		pauseBg.setAlpha(0.8f);
		
		Sprite pauseTitle = new Sprite(0, 0, pauseTitleRegion, getVertexBufferObjectManager());
		// Subtracting 720 shifts everything down by the extra height on taller cameras; with a
		// height of 800 the title sits at y 140.
		pauseTitle.setPosition((CAMERA_WIDTH-pauseTitle.getWidthScaled())/2, (CAMERA_HEIGHT-720)+60);

		AnimatedSprite resumeButton = initResumeButton();
		resumeButton.setPosition((CAMERA_WIDTH-resumeButton.getWidthScaled())/2, (CAMERA_HEIGHT-720)+300);
		
		AnimatedSprite menuButton = initBackMenuButton(pauseMenuRegion);
		menuButton.setPosition((CAMERA_WIDTH-resumeButton.getWidthScaled())/2, (CAMERA_HEIGHT-720)+430);
		
		pauseScene.attachChild(resumeButton);
		pauseScene.attachChild(menuButton);
		pauseScene.registerTouchArea(resumeButton);
		pauseScene.registerTouchArea(menuButton);
		// The title is attached last so it is drawn above the dimming rectangle and the buttons.
		pauseScene.attachChild(pauseTitle);
	}
	/**
	 * Restarts the current level: after the press animation ends it calls game.gotoLevel on the
	 * engine's update thread without changing currLevel.
	 */
	private AnimatedSprite initResetButton() {
		AnimatedSprite resetButton = new AnimatedSprite(0, 0, resetRegion.deepCopy(), getVertexBufferObjectManager())
		{
			public boolean onAreaTouched(TouchEvent sceneTouchEvent,final float touchAreaLocalX,float touchAreaLocalY)
			{
				if(sceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN&&this.isVisible())
				{
					if(MainActivity.effectState)
						MainActivity.buttonSound.play();
					// Frames {0, 1, 0} at 50 ms each with loop count 0 play the press once (about
					// 150 ms); the action runs only in onAnimationFinished.
					long[] duration = {50,50,50};
					int[] frames = new int[3];
					frames[1] = 1;
					animate(duration, frames, 0, new IAnimationListener(){

						@Override
						public void onAnimationFinished(
								AnimatedSprite pAnimatedSprite) {
							
							// Posted to the update thread so gotoLevel changes the scene there
							// rather than inside the animation callback.
							runOnUpdateThread(new Thread(){
								public void run() {
									game.gotoLevel();
								};
							});
						}
						@Override
						public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {}
						@Override
						public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {}
						@Override
						public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}});
				}
				return true;
				}
			};
		return resetButton;
	}
	/**
	 * Same press animation as reset, then moves on to the following level.
	 */
	private AnimatedSprite initNextButton() 
	{
		AnimatedSprite nextButton = new AnimatedSprite(0, 0, nextRegion.deepCopy(), getVertexBufferObjectManager())
		{
			public boolean onAreaTouched(TouchEvent sceneTouchEvent,final float touchAreaLocalX,float touchAreaLocalY)
			{
				if(sceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN&&this.isVisible())
				{
					if(MainActivity.effectState)
						MainActivity.buttonSound.play();
					long[] duration = {50,50,50};
					int[] frames = new int[3];
					frames[1] = 1;
					animate(duration, frames, 0, new IAnimationListener(){

						@Override
						public void onAnimationFinished(
								AnimatedSprite pAnimatedSprite) {
							runOnUpdateThread(new Thread(){
								public void run() {
									// Example: finishing level 999 makes currLevel 1000, which
									// wraps to 1 before gotoLevel loads it.
									currLevel++;
									if(currLevel>999) currLevel = 1;
									game.gotoLevel();
								};
							});
						}
						@Override public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {}
						@Override public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {}
						@Override public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}});
				}
				return true;
			}
		};
		return nextButton;
	}
	/**
	 * Shared by the win, lose and pause scenes, each passing its own region; after the press
	 * animation it restarts the menu music if needed and closes this activity.
	 */
	private AnimatedSprite initBackMenuButton(TiledTextureRegion backRegion) 
	{
		AnimatedSprite backMenuButton = new AnimatedSprite(0, 0, backRegion.deepCopy(), getVertexBufferObjectManager())
		{
			public boolean onAreaTouched(TouchEvent sceneTouchEvent,final float touchAreaLocalX,float touchAreaLocalY)
			{
				if(sceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN&&this.isVisible())
				{
					if(MainActivity.effectState)
						MainActivity.buttonSound.play();
					long[] duration = {50,50,50};
					int[] frames = new int[3];
					frames[1] = 1;
					animate(duration, frames, 0, new IAnimationListener(){

						@Override
						public void onAnimationFinished(
								AnimatedSprite pAnimatedSprite) {
							// Resumes MainActivity's music only if music is enabled, the player
							// exists and it is not already playing, so the menu it returns to has
							// its music running.
							if(MainActivity.musicState&&MainActivity.backMusic!=null)
							{
								if(!MainActivity.backMusic.isPlaying())
								{
									MainActivity.backMusic.play();
								}
							}
							JewelsBurst.this.finish();
						}
						@Override
						public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {}
						@Override
						public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {}
						@Override
						public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}});
				}
				return true;
			}
		};
		return backMenuButton;
	}
	/**
	 * Unlike the other buttons it uses shareRegion directly rather than a copy; after the press
	 * animation it opens the system share chooser.
	 */
	private AnimatedSprite initShareButton() 
	{
		AnimatedSprite shareButton = new AnimatedSprite(0, 0, shareRegion, getVertexBufferObjectManager())
		{
			public boolean onAreaTouched(TouchEvent sceneTouchEvent,final float touchAreaLocalX,float touchAreaLocalY)
			{
				if(sceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN&&this.isVisible())
				{
					if(MainActivity.effectState)
						MainActivity.buttonSound.play();
					long[] duration = {50,50,50};
					int[] frames = new int[3];
					frames[1] = 1;
					animate(duration, frames, 0, new IAnimationListener(){

						@Override
						public void onAnimationFinished(
								AnimatedSprite pAnimatedSprite) {
								JewelsBurst.this.runOnUpdateThread(new Thread(){
									@Override
									public void run() {
										// The message embeds the number shown by currScore and the
										// current level.
										String shareBody = "I get a very high score with "+currScore.getNumber()+
												" ponits in level "+currLevel+".Try to beat me! " +
												"\nhttps://play.google.com/store/apps/details?id=com.melravan.jewelsburst";
									    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
									    sharingIntent.setType("text/plain");
									    sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Share Via");
									    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Try to beat me");
									    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
									    // createChooser lets the user pick the target app, titled
									    // with this activity's title; the text goes in EXTRA_TEXT
									    // as plain text.
									    JewelsBurst.this.startActivity(Intent.createChooser(sharingIntent, JewelsBurst.this.getTitle()));
									}
								});
						}
						@Override
						public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {}
						@Override
						public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {}
						@Override
						public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}});
				}
				return true;
			}
		};
		return shareButton;
	}
	/**
	 * Closes the pause overlay through resumeGame after the press animation; its check looks only
	 * at ACTION_DOWN.
	 */
	private AnimatedSprite initResumeButton() {
		AnimatedSprite resumeButton = new AnimatedSprite(0, 0, resumeRegion.deepCopy(), getVertexBufferObjectManager())
		{
			public boolean onAreaTouched(TouchEvent sceneTouchEvent,final float touchAreaLocalX,float touchAreaLocalY)
			{
				if(sceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN)
				{
					if(MainActivity.effectState)
						MainActivity.buttonSound.play();
					long[] duration = {50,50,50};
					int[] frames = new int[3];
					frames[1] = 1;
					animate(duration, frames, 0, new IAnimationListener(){

						@Override
						public void onAnimationFinished(
								AnimatedSprite pAnimatedSprite) {
							JewelsBurst.this.resumeGame();
						}
						@Override
						public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {}
						@Override
						public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {}
						@Override
						public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}});
				}
				return true;
				}
			};
		return resumeButton;
	}
	/**
	 * Runs game.resumeGame on the update thread so overlay removal and state changes happen
	 * alongside frame updates.
	 */
	private void resumeGame()
	{
		runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				game.resumeGame();
			}
		});
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	  if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
	  {
	    // The pause scene opens only once the game is built and no other child scene is showing.
	    // Back is still consumed in every case, so it never closes the activity directly.
	    if(game!=null&&!game.gameScene.hasChildScene())
	    {
	    	game.gamePaused = true;
	    	if(MainActivity.musicState&&MainActivity.backMusic!=null)
			{
				MainActivity.backMusic.pause();
			}
	    	game.gameScene.setChildScene(pauseScene);
	    	// Sends message 0 to the handler, which shows the interstitial only if one has already
	    	// loaded.
	    	showIMAd();
	    }
	    
	    return true;
	  }
	  else
	  {
	    return super.onKeyDown(keyCode, event);
	  }
	}
	/**
	 * The loading image is a view in the Android layout, so it is hidden on the UI thread rather
	 * than the engine thread.
	 */
	public void hideLoadingImage()
	{
		this.runOnUiThread(new Thread(){
			public void run() 
			{
				// R.id.loadingImage must exist in R.layout.game, otherwise findViewById returns
				// null here.
				ImageView loadingImage = JewelsBurst.this.findViewById(R.id.loadingImage);
				loadingImage.setVisibility(View.GONE);
			};
		});
	}
	/**
	 * Returns an unused block from the list with its tile set to type; type indexes the 6 tiles of
	 * the block sheet, 0 to 5.
	 */
	public BlockSprite getBlockSprite(int type)
	{
		for(int i=0;i<blocks.size();i++)
		{
			BlockSprite block = blocks.get(i);
			if(!block.isInUse())
			{
				block.setCurrentTileIndex(type);
				return block;
			}
		}
		
		// A new block is 64 by 64 with its own region copy, matching the grid's cell size.
		BlockSprite block = new BlockSprite(0, 0, 64, 64, 
				this.blockRegion.deepCopy(), this.getVertexBufferObjectManager());
		block.setCurrentTileIndex(type);
		return block;
	}
	/**
	 * Reuses the first free jewel after clearing its modifiers and restoring alpha, scale and
	 * normal state, so effects from its last use do not carry over.
	 */
	public JewelSprite getJewelSprite(int type)
	{
		for(int i=0;i<jewels.size();i++)
		{
			JewelSprite jewel = jewels.get(i);
			if(jewel.isInUse())
			{
				continue;
			}
			//reset some properties
			jewel.clearEntityModifiers();
			jewel.setAlpha(1.0f);
			jewel.setScale(1.0f);
			jewel.setJewelState(JewelSprite.JEWEL_NORMAL);
			jewel.setType(type);
			return jewel;
		}
		
		// New jewels are 60 by 60, slightly smaller than a 64-pixel cell, and are added to the
		// pool with alpha blending so fading works.
		JewelSprite jewel = new JewelSprite(0, 0, 60, 60, 
				this.jewelsRegion.deepCopy(), this.getVertexBufferObjectManager());
		jewel.setType(type);
		// Neither branch sets the in-use flag; the caller is expected to do so, otherwise the next
		// call returns the same jewel.
		jewel.setInUse(false);
		jewels.add(jewel);
		jewel.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		jewel.setJewelState(JewelSprite.JEWEL_NORMAL);
		return jewel;
	}
	/**
	 * Returns the first free bomb sprite, or creates one, adds it to the pool and returns it still
	 * marked free.
	 */
	public BombSprite getBombSprite()
	{
		for(int i=0;i<bombs.size();i++)
		{
			BombSprite bomb = bombs.get(i);
			if(!bomb.isInUse())
			{
				return bomb;
			}
		}
		// Each bomb gets its own copy of the 10-frame bomb region so its animation runs
		// independently.
		BombSprite bomb = new BombSprite(0, 0, this.bombRegion.deepCopy(), this.getVertexBufferObjectManager());
		bomb.setInUse(false);
		bombs.add(bomb);
		return bomb;
	}
	public BombSprite getStoneBombSprite()
	{
		for(int i=0;i<stonebombs.size();i++)
		{
			BombSprite bomb = stonebombs.get(i);
			if(!bomb.isInUse())
			{
				return bomb;
			}
		}
		BombSprite bomb = new BombSprite(0, 0, this.stonebombRegion.deepCopy(), this.getVertexBufferObjectManager());
		bomb.setInUse(false);
		stonebombs.add(bomb);
		return bomb;
	}
	/**
	 * Bomb rays are created at a fixed 300 by 300 size instead of the region's own size.
	 */
	public BombSprite getBombRay(){
		for(int i=0;i<bombRays.size();i++)
		{
			BombSprite bombray = bombRays.get(i);
			if(!bombray.isInUse())
			{
				return bombray;
			}
		}
		BombSprite bombray = new BombSprite(0, 0, 300, 300, this.bombrayRegion.deepCopy(), this.getVertexBufferObjectManager());
		bombray.setInUse(false);
		bombRays.add(bombray);
		return bombray;
	}
	public BombSprite getRay()
	{
		for(int i=0;i<rays.size();i++)
		{
			BombSprite ray = rays.get(i);
			if(!ray.isInUse())
			{
				return ray;
			}
		}
		BombSprite ray = new BombSprite(0, 0, this.rayRegion.deepCopy(), this.getVertexBufferObjectManager());
		ray.setInUse(false);
		rays.add(ray);
		return ray;
	}
	public BombSprite getFireV()
	{
		for(int i=0;i<fireVs.size();i++)
		{
			BombSprite fireV = fireVs.get(i);
			if(!fireV.isInUse())
			{
				return fireV;
			}
		}
		BombSprite fireV = new BombSprite(0, 0, this.fireVRegion.deepCopy(), this.getVertexBufferObjectManager());
		fireV.setInUse(false);
		fireVs.add(fireV);
		return fireV;
	}
	public BombSprite getFireH()
	{
		for(int i=0;i<fireHs.size();i++)
		{
			BombSprite fireH = fireHs.get(i);
			if(!fireH.isInUse())
			{
				return fireH;
			}
		}
		BombSprite fireH = new BombSprite(0, 0, this.fireHRegion.deepCopy(), this.getVertexBufferObjectManager());
		fireH.setInUse(false);
		fireHs.add(fireH);
		return fireH;
	}
	/**
	 * Reused bonuses have their modifiers cleared; new ones start animating at once at 40 ms per
	 * frame and keep that animation when reused.
	 */
	public TimeBonus getTimeBonus()
	{
		for(int i=0;i<timeBonus.size();i++)
		{
			TimeBonus timeB = timeBonus.get(i);
			if(!timeB.isInUse())
			{
				timeB.clearEntityModifiers();
				return timeB;
			}
		}
		TimeBonus timeB = new TimeBonus(0, 0, this.timebonusRegion.deepCopy(), this.getVertexBufferObjectManager());
		timeB.setInUse(false);
		timeB.animate(40);
		timeBonus.add(timeB);
		return timeB;
	}
	/**
	 * Reused marks get alpha 1 and no modifiers, undoing any fade from a previous use.
	 */
	public MarkSprite getMarkSprite()
	{
		for(int i=0;i<marks.size();i++)
		{
			MarkSprite mark = marks.get(i);
			if(!mark.isInUse())
			{
				mark.setAlpha(1.0f);
				mark.clearEntityModifiers();
				return mark;
			}
		}
		MarkSprite mark = new MarkSprite(0, 0, 64, 64, this.markRegion.deepCopy(), this.getVertexBufferObjectManager());
		mark.setInUse(false);
		mark.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		marks.add(mark);
		return mark;
	}
	/**
	 * A free mark bomb is reused only if its type matches, so pools of type 0 and type 1 stay
	 * apart.
	 */
	public MarkBomb getMarkBomb(int type)
	{
		for(int i=0;i<markbombs.size();i++)
		{
			MarkBomb markbomb = markbombs.get(i);
			if(!markbomb.isInUse()&&markbomb.getType()==type)
			{
				return markbomb;
			}
		}
		// The type picks the region sheet, so a type outside 0 to 1 throws here.
		MarkBomb markbomb = new MarkBomb(0, 0, this.markbombRegions[type].deepCopy(), this.getVertexBufferObjectManager());
		markbomb.setType(type);
		markbomb.setInUse(false);
		markbombs.add(markbomb);
		return markbomb;
	}
	/**
	 * Both ad methods only post a message, so they can be called from the engine thread while the
	 * ad object is handled on the main thread.
	 */
	public void showIMAd()
	{
		handler.sendEmptyMessage(0);
	}
	/**
	 * Message 1 makes the handler request a new interstitial with the stored request.
	 */
	public void loadAd()
	{
		handler.sendEmptyMessage(1);
	}
	/**
	 * Restarts menu music when the engine resumes, if music is on and it is not already playing.
	 */
	@Override
	public void onResumeGame() 
	{
		super.onResumeGame();
		if(MainActivity.musicState&&MainActivity.backMusic!=null)
		{
			if(!MainActivity.backMusic.isPlaying())
			{
				MainActivity.backMusic.play();
			}
		}
	}
	/**
	 * Pauses the shared music when the engine pauses, so it stops while the activity is in the
	 * background.
	 */
	@Override
	public void onPauseGame() 
	{
		super.onPauseGame();
		if(MainActivity.musicState&&MainActivity.backMusic!=null)
		{
			if(MainActivity.backMusic.isPlaying())
			{
				MainActivity.backMusic.pause();
			}
		}
	}
	private AdView adView;
	/**
	 * The banner is paused before the activity pauses and resumed after it resumes, and destroyed
	 * before the activity is destroyed.
	 */
	@Override
	public void onPause() {
	    if (adView != null) {
	        adView.pause();
	    }
	    super.onPause();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    if (adView != null) {
	        adView.resume();
	    }
	}

	@Override
	protected void onDestroy() {
	    if (adView != null) {
	        adView.destroy();
	    }
	    super.onDestroy();
	}
	private AdRequest interAdRequest;
	private InterstitialAd interstitial;
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// A bottom-centred banner is added over the game layout only when the camera height
		// differs from 720.
		if(CAMERA_HEIGHT!=720){
			// Create an ad
			adView = new AdView(this);
			adView.setAdUnitId("YOUR_AD_UNIT_ID");
			adView.setAdSize(AdSize.BANNER);
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 0;
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			addContentView(adView, params);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		// The interstitial and its request are prepared here, but nothing is fetched until loadAd
		// posts message 1.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		
		interAdRequest = new AdRequest.Builder().build();
	}
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and the
	 * interstitial is touched from one thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {  
        @Override
        public void handleMessage(Message msg) {   
            super.handleMessage(msg);  
            // Message 0 shows a loaded interstitial and does nothing otherwise; every other code,
            // such as 1 from loadAd, starts a new load.
            if(msg.what == 0){
            	if (interstitial.isLoaded()) {
            		interstitial.show();
            	}
            }else 
            {
            	interstitial.loadAd(interAdRequest);
            }
     }  
	};
}
