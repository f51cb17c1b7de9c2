/*
 * Runs the game in one view: onTick switches on the inherited stageMode through the splash (41),
 * menus (42, where menuState picks the screen and lastState the next one), room building (51),
 * pause (52) and world intros (55), while onRender plays one frame of a room. Each frame is drawn
 * into a static back buffer sized by onResize, then scaled onto drawCanvas. Actors and effects sit
 * in fixed static pools where enabled and fresh mark a free slot; clearAll empties them and
 * spawnActor, spawnRow and fillBlock refill them. Progress persists in the SaveData profile
 * "chronocash". onUpdate must run before drawing, since it allocates sprites and pool objects.
 */
package com.galsaria.chronocash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import com.galsaria.game.ArcadeCanvas;
import com.galsaria.music.MusicPlayer;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import com.galsaria.twitter.OAuthVerify;
import com.galsaria.twitter.TwitterClient;
import android.os.Bundle;
import android.graphics.Region;
import android.net.Uri;
import com.heyzap.sdk.y;

public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {
	/**
	 * Both bitmaps are static and shared by every instance. backBuffer is the logical-size frame
	 * that every stage except the splash draws into before it is scaled to the surface, and
	 * onResize replaces it. splashBitmap is recycled when the splash ends, so nothing may draw it
	 * once stageMode has left 41.
	 */
	static Bitmap backBuffer, splashBitmap;
	/**
	 * Canvas over backBuffer, rebuilt by onResize together with it. Screens that clip with
	 * Region.Op.REPLACE set the clip back to the whole buffer afterwards, because the canvas keeps
	 * its clip into the following frames.
	 */
	static Canvas backBufferCanvas;

	public AlertDialog dialog;
	public static MusicPlayer musicPlayer;
	public static SoundPool soundPool;
	
	/**
	 * screenWidth and screenHeight are the logical screen set by onResize: 160 on the short axis
	 * and at most 284 on the long one. scratchX and scratchY are overwritten by almost every draw
	 * and hit test, and by helpers such as drawActors, drawEffects and splitDigits callers, so
	 * each block sets them right before it uses them and never trusts their value after a helper
	 * call.
	 */
	static int scratchX, scratchY, screenWidth, screenHeight;
	static boolean globalFlag;
	/**
	 * Shared rectangles and matrix reused by every bitmap draw in the class, so each draw sets
	 * srcRect and destRect immediately before its drawBitmap call, and rotating or scaling draws
	 * wrap their use of scaleMatrix in canvas save and restore.
	 */
	static Rect destRect = new Rect();
	static Rect srcRect = new Rect();
	static Matrix scaleMatrix = new Matrix();
	static Handler sharedHandler = new Handler();
	
	/**
	 * Runs rateTask and dialogAction, which the splash posts once it ends; a Handler built with no
	 * arguments delivers to the thread that constructed this view, so both run after the current
	 * tick rather than inside it.
	 */
	final Handler handler= new Handler();
	
	final Runnable rateTask= new AppRaterTask(this);
		
	/**
	 * Bitmap table indexed by fixed slots; onUpdate allocates 32 entries and decodes the shared
	 * sheets. Slot 0 follows the chosen character (loadPlayerSprite), slots 2 and 12 follow the
	 * world (loadLevel, loadCutscene), 31 holds the intro window, and 27 to 30 follow the
	 * orientation. releaseBitmaps and world completion set 2, 12 and 31 to null, so those slots
	 * are valid only after the matching loader has run again.
	 */
	static Bitmap[] sprites;
		
	/**
	 * Indices into soundIds, starting at 1; soundCount sizes that array, so slot 0 is never
	 * loaded. A new sound needs the next free index, a larger soundCount and a load call in the
	 * constructor, otherwise playSound hands SoundPool a sample ID of 0.
	 */
	public static int sfxSplash=1, sfxJumpA=2, sfxJumpB=3, sfxHitA=4, sfxClick=5, sfxHitB=6, sfxLand=7, sfxExplode=8, sfxDie=9, sfxFlash=10, sfxSpike=11, sfxArrow=12, sfxExplode2=13, sfxThrow=14, sfxCollect=15, sfxBounce=16;
	public static int sfxCoin=17, sfx1Up=18, sfxSpecial=19;
	public static int sfxJingle1=20, sfxJingle2=21, sfxJingle3=22, sfxJingle4=23, sfxJingle5=24, sfxJingleBonus=25;
	public static int sfxAchieve=26, sfxCoin2=27, sfxBagLand=28;
	public static int soundCount=29;
	/**
	 * Map size in tiles of 8 pixels; tileMap is row-major, the tile at (x, y) sitting at y *
	 * mapWidth + x. loadLevel uses 20 by 30 in portrait and 30 by 20 in landscape, loadCutscene 28
	 * by 30 or 30 by 20, and both set these before allocating tileMap so the index formula matches
	 * the array.
	 */
	int mapWidth =20;
	int mapHeight =15;
	boolean gameOver=false;
	boolean blinkOff=false;

	
	int lives=1;
	int borderA, borderB, borderC, fillA, fillB, fillC, fillD, fillE;

	/**
	 * Collectible items offered in this run: flagPending sets an entry only while
	 * saveData.collectedItems lacks that item, the coin placement in onRender scans these flags to
	 * pick a special coin, and picking that coin up clears the entry again. A new game clears all
	 * 32.
	 */
	boolean[] unlockedFlags=new boolean[32];
	/**
	 * Bags collected per world in this run, indexed by gameMode; updateActors adds one per
	 * finished bag except during an intro (stageMode 55). The game-over tally compares counters[2]
	 * with 20 and counters[3] with 32, and starting a new game zeroes the whole array.
	 */
	int[] counters=new int[8];
	/**
	 * Characters earned in this run and not yet unlocked, indexed like saveData.characterUnlocked.
	 * anyKeyDown reports whether any is set, and startLevelSelect copies them into the profile and
	 * opens the reveal intro on the first one. A new game clears all of them.
	 */
	boolean[] achievedFlags=new boolean[32];
	/**
	 * Selection index shared by every menu and the pause screen; each screen clamps it to its own
	 * range, and -1 means nothing is highlighted, which touch-driven screens keep until a key
	 * moves it. On the character screen it also decides which sheet loadPlayerSprite loads.
	 */
	int cursor;
	/**
	 * bagsLeft is recounted by each updateActors pass as the number of unfinished type-1 actors;
	 * onRender treats 0 as the room being cleared and starts the level-done sequence.
	 */
	int bagsLeft, cursorY;
	/**
	 * endTimer is -1 while no game over runs, becomes 0 when the last life starts dying and then
	 * counts frames up to 96. stageFrames counts frames since the room started or the hero
	 * respawned: input waits for 24, the level banner runs between 24 and 56, and the coin search
	 * starts after 128.
	 */
	int endTimer, stageFrames;
	/**
	 * floorY is the world-4 water line in pixels, reset to screenHeight at each room start and
	 * respawn and used as the top of the water overlay. coinIndex is the variant given to the next
	 * plain coin, cycling 1 to 4 as coins are picked up.
	 */
	int playerX, playerY, floorY, coinIndex;
	/**
	 * lastState names the screen, or the stageMode, that state 42 enters once its fade-out reaches
	 * 0; -1 means no change is pending, and the transition code sets it back to -1 after acting on
	 * it.
	 */
	int coinCount, bagCount, startPos, lastChoice, lastState;
	int[] intBuffer;
	/**
	 * cycled is set once all five worlds are done and play wraps to world 1; loadLevel then spawns
	 * type-10 instead of type-13 movers and the intro captions use their wider form. coinPlaced
	 * allows one coin per room and resets at room load. hasBonus starts true per room and drops
	 * when a bag is taken out of order. bonusLevel1 marks that level 1 of the world paid its
	 * bonus.
	 */
	boolean cycled, coinPlaced, hasBonus, bonusLevel1;
	/**
	 * bonusLevel2 and bonusLevel3 mark that levels 2 and 3 paid their bonus; level-3 and world-4
	 * rewards count these, and wrapping back to world 1 clears all three.
	 */
	boolean bonusLevel2;
	boolean bonusLevel3;
	int spareR;
	boolean flagT;


	/**
	 * Digit buffers for splitDigits: six places for scores and bonuses here, three for numbers
	 * printed over effects, and two for the level number in levelDigits. Each buffer's length
	 * decides how many digits are kept and how many a draw loop walks.
	 */
	int[] digitBuf= {0, 0, 0, 0, 0, 0};
	int[] bonus2={0, 0};
	int[] digitBuffer={0,0,0};
	
	/**
	 * Level bonus, reset to 500 by every loadCutscene and doubled after each payment while below
	 * 8000, so the three levels of one world pay 500, 1000 and 2000 when each is cleared in order.
	 */
	int bonus;

	/**
	 * startX and startY are the hero's start tile, used at room load and at each respawn. reelX1
	 * and reelX2, with flashTime below, are the x positions of the three rows on the
	 * new-achievement screen; initLayout places them off-screen to the right.
	 */
	int startX, startY, reelX1, reelX2;
	/**
	 * flashTime doubles as the x of the third row. delayTime, reelDelay and animFrame are the
	 * per-frame steps of rows 2, 3 and 1, and animSpeed is the x all rows slide to; setting it to
	 * -200 makes them slide out to the left.
	 */
	int flashTime;
	int delayTime;
	int animFrame, animSpeed;
	/**
	 * Set once the rows have slid out and the world has advanced; the title then gains a prefix
	 * and the rows come in again for the next world's three achievements.
	 */
	boolean achievementsDone;
	
	int entryIndex;
	boolean confirmFlag;
	/**
	 * cutscene selects the intro script, cutsceneStep is its current step and cutsceneDelay a
	 * countdown in frames. cutsceneStep briefly holds slot indices while intro actors are spawned
	 * and is set to a real step straight afterwards.
	 */
	int cutscene;
	int cutsceneStep, tileX, cutsceneDelay;
	
	boolean completedFirst;
	
	/**
	 * Splash animation: fadeStep is the x of the current 16-pixel frame, advancing 16 per tick
	 * through 16, 32, 48, 64 and 80 and wrapping to 0, at which point fadeDone is set. fadeAlphaIn
	 * rises 32 per tick and is clamped at 255.
	 */
	int fadeStep;
	boolean fadeDone;
	int fadeAlphaIn;


	/**
	 * Velocity of the splash logo drop, raised by 1 toward 6 and added to logoOffset each tick.
	 * Starting at -8 the logo rises to -28 and falls back; the first time logoOffset reaches 0
	 * (velocity 6) it is clamped and the velocity becomes -3, the next impact gives -1, and it
	 * then settles at 0.
	 */
	int scrollOffset;
	int pauseIndex;
	
	/**
	 * Screen shown while stageMode is 42: 1 main menu, 2 high scores, 3 options, 4 controls, 5
	 * achievements, 6 name entry, 7 new achievements, 8 characters, 10 credits, 11 items, 12
	 * controller hint. The pause screen reuses it as a frame counter for its caption.
	 */
	int menuState;
	
	/**
	 * Entered name as letter indices, 0 for A up to 25, with -1 marking an empty slot; filled
	 * slots are kept at the front so entryIndex can point at the next one.
	 */
	int[] initials=new int[3];
	
	
	/**
	 * Frames spent on the current menu screen; the main menu fades to the high scores after 100 of
	 * them and the high scores fade back after 166. Screen changes set it back to 0.
	 */
	int idleTimer;
	/**
	 * Set when the achievements screen is entered through the fade: visibleRows is (screenHeight -
	 * 62) / 21, e.g. 4 at height 160. The screen itself recomputes pageStart each frame as the
	 * first achievement of the current world.
	 */
	int visibleRows;
	int pageStart, rowIndex;
	
	float scrollVelocity;
	
	/**
	 * Row (0-4) of the score just placed in the table, or -1 for none; the scores screen blinks
	 * that row and saveInitials writes the name into it. Building a room sets it back to -1.
	 */
	int highlightIndex;

	int[] startPosTable={58, 8, 0, 30, 20, 1, 70, 16, 2};

	/**
	 * Stream ID of the intro jingle as returned by playSound, 0 when effects are off; skipping an
	 * intro stops that stream and clears the ID.
	 */
	public int loopSound;
	
	/**
	 * Shared static actors: one hero, 128 effect slots and 256 actor slots. onUpdate refills both
	 * pool arrays with new objects, while the hero object is created once here.
	 */
	static Player hero = new Player();
	static Sprite[] effects = new Sprite[128];
	static EnemyAi[] actors=new EnemyAi[256];
	
	/**
	 * What the notification panel shows: -1 for a collected item, otherwise the achievement index
	 * passed to markCollected.
	 */
	int lastDroppedIndex;
	/**
	 * Panel position: panelY eases toward panelTargetY each frame and the panel is drawn only
	 * while the two differ. A negative resting value keeps it hidden; markCollected and coin
	 * pickup start it by setting the target to 2, but only while it is hidden and at rest, so an
	 * event during a slide is not announced.
	 */
	int panelY;
	int panelTargetY;
	/**
	 * Share text: a pattern with one score placeholder after name entry, or a finished text on the
	 * items screen. shareTweet passes it to OAuthVerify under "tweet_msg" when credentials are
	 * missing.
	 */
	String tweetMessage;
	/**
	 * Sheet drawn by the controller-hint screen and by the controller status line on the pause
	 * screen.
	 */
	Bitmap powerBitmap;
	public String displayText;
	public int[] tileData = new int[48];
	/**
	 * SoundPool sample IDs indexed by the sfx constants, filled by the load calls in the
	 * constructor.
	 */
	public int[] soundIds=new int[soundCount];

	/**
	 * delayRunnable, a TwitterShareTask, is posted by shareTweet once stored credentials verify;
	 * posting through delayHandler runs it on the thread that created the view, after the current
	 * tick.
	 */
	final Handler delayHandler;
	final Runnable delayRunnable;
	
	/**
	 * Achievements newly earned in this run, indexed like saveData.achievements. markCollected
	 * sets them, the new-achievement screen animates them, isStageDone tests the current world's
	 * three, and clearKeys resets them for a new game.
	 */
	boolean[] collectedFlags=new boolean[100];
	/**
	 * Coins picked up in this run; updateActors grants rewards at exactly 3, 6 and 9, so each
	 * fires once. A new game sets it back to 0.
	 */
	int dropCount=0;
	Runnable dialogAction;
	SaveData saveData;
	
	/**
	 * Builds the dialog, decodes the splash sheet, loads the profile before anything reads it, and
	 * queues 28 samples into a SoundPool allowing 14 concurrent streams. SoundPool loads
	 * asynchronously, so early plays such as the splash sound in onUpdate may be silent until
	 * their sample has loaded.
	 */
	public myCanvas(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		dialogAction=new ShowDialogTask(this);
		
		delayHandler = new Handler();
		delayRunnable = new TwitterShareTask(this);
		
		// Built once here and not shown yet; dialogAction, posted when the splash ends, is what
		// displays it.
		dialog= new AlertDialog.Builder(getContext())
		 .setTitle("What's new")
		 .setMessage(R.string.versioninfo)
		 .setPositiveButton("Okay!", new DismissOnClickListener(this))
		 .create();
		splashBitmap =BitmapFactory.decodeResource(resources, R.drawable.spl2);
		
		fadeStep=0;
		fadeDone=false;
		fadeAlphaIn=0;
		pauseIndex=0;
		
		// Initial logo velocity for the splash bounce; with logoOffset starting at 0 the logo
		// first moves up before it falls back.
		scrollOffset=-8+0;
		
		saveData=new SaveData();
		// Loaded before the sound setup and before any screen, because playSound and every menu
		// read profile flags such as sfxEnabled and arcadeModeEnabled.
		saveData.load(getContext(), "chronocash");
		
		highlightIndex=-1;
		
		soundPool= new SoundPool(14, AudioManager.STREAM_MUSIC, 0);
		soundIds[sfxSplash]= soundPool.load(getContext(), R.raw.fxsplash, 1);
		soundIds[sfxJumpA]= soundPool.load(getContext(), R.raw.fxjumpa, 1);
		soundIds[sfxJumpB]= soundPool.load(getContext(), R.raw.fxjumpb, 1);
		soundIds[sfxHitA]= soundPool.load(getContext(), R.raw.fxjumpm, 1);
		soundIds[sfxClick]= soundPool.load(getContext(), R.raw.fxpickup, 1);
		soundIds[sfxHitB]= soundPool.load(getContext(), R.raw.fxmobalert, 1);
		soundIds[sfxLand]= soundPool.load(getContext(), R.raw.fxland, 1);

		soundIds[sfxExplode]= soundPool.load(getContext(), R.raw.fxshoot, 1);
		soundIds[sfxDie]= soundPool.load(getContext(), R.raw.fxdie, 1);
		soundIds[sfxFlash]= soundPool.load(getContext(), R.raw.fxflash, 1);
		soundIds[sfxSpike]= soundPool.load(getContext(), R.raw.fxspike, 1);
		soundIds[sfxArrow]= soundPool.load(getContext(), R.raw.fxarrow, 1);
		soundIds[sfxExplode2]= soundPool.load(getContext(), R.raw.fxexplode, 1);
		soundIds[sfxThrow]= soundPool.load(getContext(), R.raw.fxthrow, 1);
		soundIds[sfxCollect]= soundPool.load(getContext(), R.raw.fxdrop, 1);
		soundIds[sfxBounce]= soundPool.load(getContext(), R.raw.fxsmallthumb, 1);
		
		soundIds[sfxCoin]= soundPool.load(getContext(), R.raw.fxdiamond, 1);
		soundIds[sfx1Up]= soundPool.load(getContext(), R.raw.fx1up, 1);
		soundIds[sfxSpecial]= soundPool.load(getContext(), R.raw.fxwallspike, 1);


		soundIds[sfxJingle1]= soundPool.load(getContext(), R.raw.fxjingle1, 1);
		soundIds[sfxJingle2]= soundPool.load(getContext(), R.raw.fxjingle2, 1);
		soundIds[sfxJingle3]= soundPool.load(getContext(), R.raw.fxjingle3, 1);
		soundIds[sfxJingle4]= soundPool.load(getContext(), R.raw.fxjingle4, 1);
		soundIds[sfxJingle5]= soundPool.load(getContext(), R.raw.fxjingle5, 1);
		soundIds[sfxJingleBonus]= soundPool.load(getContext(), R.raw.fxjinglechar, 1);
		soundIds[sfxAchieve]= soundPool.load(getContext(), R.raw.fxachieve, 1);
		
		soundIds[sfxCoin2]= soundPool.load(getContext(), R.raw.fxslide, 1);
		soundIds[sfxBagLand]= soundPool.load(getContext(), R.raw.fxbagland, 1);
	}

	// Stores the entered letters as the name of the highlighted entry and saves
	private void saveInitials() {
		StringBuffer p = new StringBuffer();
		// Each value in initials is a letter offset from 'A' (65), so 0 gives 'A' and 2 gives 'C'.
		// Negative values are left out of the name but still copied into lastNameIndex. If all
		// three are negative, the stored name is empty.
		for (int i = 0; i < initials.length; i++) {
			if (initials[i] >= 0) {
				p.append((char)(65+initials[i]));
			}
			saveData.lastNameIndex[i]=initials[i];
		}
		// Requires highlightIndex in 0-4, which the game-over code sets when it inserts the new
		// score into the table.
		saveData.highNames[highlightIndex]=p.toString();
		
		// Saving here keeps the name and the shifted score table even if the app stops before the
		// next menu save.
		saveData.save(getContext(), "chronocash");
		// menuState stays on name entry; the caller has already set lastState and alpha 0, so the
		// fade in state 42 moves on from this screen.
		menuState=6;
	}
	int storedValue;
	int storedValue2;

	//map data
	int[] tileMap;
	/**
	 * gameMode is the world 1-5, or 99 for the character reveal; levelNumber is the level 1-3
	 * within the world; bannerTarget is the alpha animateBanner fades toward, set to 180 by
	 * shareTweet.
	 */
	int gameMode;
	int levelNumber;
	int bannerTarget;

	// builds the map, platforms, rows and actors of the current room for the current orientation
	private void loadLevel() {
		// Freeing every slot first makes spawn order equal slot order below, which the bag
		// ordering in updateActors relies on.
		clearAll();

		// arcadeModeEnabled selects the portrait layout, 20 by 30 tiles (160 by 240 pixels) with
		// the hero starting at tile (10, 27); landscape below is 30 by 20 with its start at (13,
		// 16).
		if (saveData.arcadeModeEnabled) {
			//portrait
			mapWidth=20;
			mapHeight=30;
			startX=10;
			startY=27;

			// A fresh array drops the previous room's platforms, and the next call lays the full
			// floor on the last row.
			tileMap=new int[mapWidth*mapHeight];
			addPlatform(0,29,20);

			// gameMode picks the world. Each case loads its enemy sheet into sprites[12] and
			// background into sprites[2], lays platforms, spawns bag rows, then actors through
			// spawnActor(type, tileX, tileY, sheet, variant). Types 10, 13 and 14 keep the given
			// sheet as their animation set and draw from sprites[12]; type 11 draws from sheet 13
			// on layer 0.
			switch (gameMode) {
			case 1:
				sprites[12]=BitmapFactory.decodeResource(resources, R.drawable.m05);
				sprites[2]=BitmapFactory.decodeResource(resources, R.drawable.arcade01);

				addPlatform(4,24,12);
				addPlatform(2,19,6);
				addPlatform(12,19,8);
				addPlatform(0,14,10);
				addPlatform(12,11,8);
				addPlatform(4,6,12);

				// Row order here, plus each row's direction, fixes the slot order of the bags, and
				// updateActors pays the tenfold value only for the first unfinished bag in slot
				// order.
				spawnRow(0,28,4,true);
				spawnRow(4,23,6,false);
				spawnRow(12,28,4,true);
				spawnRow(3,18,2,true);
				spawnRow(13,18,3,false);
				spawnRow(0,13,5,true);
				spawnRow(12,10,4,false);
				spawnRow(4,5,6,true);

				// Type-11 actors come first, at the same tiles as the movers below; they draw on
				// layer 0, behind the hero, from a 21 by 24 frame lifted 16 pixels.
				spawnActor(11,5,5,13,0);
				spawnActor(11,12,5,13,0);

				// cycled swaps type 13 for type 10 at the same tiles; the fourth argument (0-3)
				// becomes each mover's animSet.
				if (cycled) {
					spawnActor(10,5,5,0,0);
					spawnActor(10,12,5,1,1);

					// levelNumber adds actors step by step: 1 or less gives the base set, 2 adds this
					// block, and 3 or more adds the next block as well.
					if (levelNumber>1) {
						spawnActor(11,3,13,13,0);
						spawnActor(10,3,13,2,1);
					}

					if (levelNumber>2) {
						spawnActor(11,15,18,13,0);
						spawnActor(10,5,5,3,2);
						spawnActor(10,15,18,3,0);
					}
				} else {
					spawnActor(13,5,5,0,0);
					spawnActor(13,12,5,1,1);

					if (levelNumber>1) {
						spawnActor(11,3,13,13,0);
						spawnActor(13,3,13,2,1);
					}

					if (levelNumber>2) {
						spawnActor(11,15,18,13,0);
						spawnActor(13,5,5,3,2);
						spawnActor(13,15,18,3,0);
					}
				}
				break;
			case 2:
				sprites[12]=BitmapFactory.decodeResource(resources, R.drawable.m07);
				sprites[2]=BitmapFactory.decodeResource(resources, R.drawable.arcade02);

				addPlatform(8,3,4);
				addPlatform(2,5,4);
				addPlatform(14,5,4);
				addPlatform(0,10,8);
				addPlatform(12,10,8);
				addPlatform(6,15,8);
				addPlatform(0,19,4);
				addPlatform(16,19,4);
				addPlatform(3,24,5);
				addPlatform(12,24,5);

				// fillBlock puts eight type-4 actors over the 4 by 2 tile block whose top-left is
				// tile (8, 20).
				fillBlock(8,20,4,2);

				spawnRow(3,23,2,false);
				spawnRow(13,23,2,false);
				spawnRow(16,18,2,false);
				spawnRow(0,18,2,true);
				spawnRow(6,14,4,false);
				spawnRow(2,9,2,true);
				spawnRow(8,2,2,false);
				spawnRow(14,9,2,false);

				spawnActor(11,3,4,13,1);
				spawnActor(11,9,14,13,1);

				if (cycled) {
					spawnActor(10,3,4,0,0);
					spawnActor(10,9,14,1,1);

					if (levelNumber>1) {
						spawnActor(11,15,4,13,2);
						spawnActor(10,15,4,1,3);
					}
					if (levelNumber>2) {
						spawnActor(10,9,14,3,2);
					}
				} else {
					spawnActor(13,3,4,0,2);
					spawnActor(13,9,14,1,3);

					if (levelNumber>1) {
						spawnActor(11,15,4,13,1);
						spawnActor(13,15,4,1,1);
					}
					if (levelNumber>2) {
						spawnActor(13,9,14,3,0);
					}
				}
				break;
			case 3:
				sprites[12]=BitmapFactory.decodeResource(resources, R.drawable.m08);
				sprites[2]=BitmapFactory.decodeResource(resources, R.drawable.arcade03);

				addPlatform(2,24,12);
				addPlatform(4,19,4);
				addPlatform(12,19,6);
				addPlatform(6,14,10);
				addPlatform(2,9,4);
				addPlatform(14,7,4);
				addPlatform(8,5,4);

				spawnRow(3,23,5,false);
				spawnRow(11,28,4,true);
				spawnRow(4,18,2,false);
				spawnRow(6,13,2,false);
				spawnRow(2,8,2,true);
				spawnRow(8,4,2,false);
				spawnRow(14,6,2,true);
				spawnRow(12,13,2,false);
				spawnRow(12,18,3,true);

				spawnActor(11,9,4,13,2);
				spawnActor(11,3,8,13,2);
				spawnActor(11,5,18,13,2);
				spawnActor(11,15,18,13,2);

				if (cycled) {
					spawnActor(10,9,4,0,2);
					spawnActor(10,5,18,1,3);
					spawnActor(10,3,8,2,1);
					spawnActor(10,15,18,3,0);
				} else {
					spawnActor(13,9,4,0,2);
					spawnActor(13,5,18,1,3);
					spawnActor(13,3,8,2,1);
					spawnActor(13,15,18,3,0);
				}
				break;
			case 4:
				sprites[12]=BitmapFactory.decodeResource(resources, R.drawable.m09);
				sprites[2]=BitmapFactory.decodeResource(resources, R.drawable.arcade04);

				addPlatform(2,24,6);
				addPlatform(12,24,6);
				addPlatform(7,19,6);
				addPlatform(0,14,8);
				addPlatform(12,14,8);
				addPlatform(2,9,4);
				addPlatform(14,9,4);
				addPlatform(7,4,6);

				spawnRow(1,28,3,true);
				spawnRow(2,23,3,false);
				spawnRow(12,23,3,false);
				spawnRow(7,18,3,true);
				spawnRow(0,13,4,true);
				spawnRow(12,13,4,true);
				spawnRow(7,3,3,false);

				spawnActor(11,3,8,13,3);
				spawnActor(11,15,13,13,3);
				spawnActor(11,9,3,13,3);
				spawnActor(11,14,23,13,3);

				if (cycled) {
					spawnActor(10,3,8,0,2);
					spawnActor(10,15,13,1,3);
					spawnActor(10,9,3,2,1);
					spawnActor(10,14,23,3,0);
				} else {
					spawnActor(13,3,8,0,2);
					spawnActor(13,15,13,1,3);
					spawnActor(13,9,3,2,1);
					spawnActor(13,14,23,3,0);
				}
				break;
			case 5:
				sprites[12]=BitmapFactory.decodeResource(resources, R.drawable.m10);
				sprites[2]=BitmapFactory.decodeResource(resources, R.drawable.arcade05);

				addPlatform(9,5,8);
				addPlatform(3,9,5);
				addPlatform(13,12,5);
				addPlatform(5,15,5);
				addPlatform(0,19,5);
				addPlatform(3,24,5);
				addPlatform(12,24,5);

				spawnRow(13,23,2,false);
				spawnRow(3,23,2,true);
				spawnRow(0,18,2,true);
				spawnRow(6,14,2,false);
				spawnRow(3,8,2,true);
				spawnRow(9,4,4,false);
				spawnRow(13,11,2,true);

				// World 5 spawns only type-14 actors, with the same set whether or not cycled is
				// set: two at first, one more from level 2 and another from level 3.
				if (cycled) {
					spawnActor(14,4,6,0,2);
					spawnActor(14,13,21,3,0);
					if (levelNumber>1) {
						spawnActor(14,14,9,1,3);
					}
					if (levelNumber>2) {
						spawnActor(14,1,16,2,1);
					}
				} else {
					spawnActor(14,4,6,0,2);
					spawnActor(14,13,21,3,0);

					if (levelNumber>1) {
						spawnActor(14,14,9,1,3);
					}

					if (levelNumber>2) {
						spawnActor(14,1,16,2,1);
					}
				}
				break;
			// Any other gameMode leaves only the floor row and no bags, so the next updateActors
			// pass counts bagsLeft as 0.
			default:
				break;
			}// room switch

		} else {
			// Landscape layout: 30 by 20 tiles (240 by 160 pixels), hero start at tile (13, 16),
			// floor on row 19.
			mapWidth=30;
			mapHeight=20;
			startX=13;
			startY=16;

			tileMap=new int[mapWidth*mapHeight];
			addPlatform(0,19,30);

			switch (gameMode) {
			case 1:
				sprites[12]=BitmapFactory.decodeResource(resources, R.drawable.m05);
				sprites[2]=BitmapFactory.decodeResource(resources, R.drawable.larcade01);

				addPlatform(8,15,5);
				addPlatform(16,15,6);
				addPlatform(12,8,6);
				addPlatform(0,10,8);
				addPlatform(22,10,8);
				addPlatform(4,4,6);
				addPlatform(20,4,6);

				spawnRow(8,14,2,true);
				spawnRow(16,14,3,false);
				spawnRow(22,9,4,false);
				spawnRow(0,9,4,true);
				spawnRow(12,7,3,false);
				spawnRow(20,3,3,false);
				spawnRow(4,3,3,true);

				spawnActor(11,6,3,13,0);
				spawnActor(11,22,3,13,0);

				if (cycled) {
					spawnActor(10,6,3,0,0);
					spawnActor(10,22,3,1,1);
					if (levelNumber>1) {
						spawnActor(10,6,3,2,1);
					}
					if (levelNumber>2) {
						spawnActor(11,14,7,13,0);
						spawnActor(10,22,3,0,0);
						spawnActor(10,14,7,3,2);
					}

				} else {
					spawnActor(13,6,3,0,0);
					spawnActor(13,22,3,1,1);

					if (levelNumber>1) {
						spawnActor(13,6,3,2,1);
					}

					if (levelNumber>2) {
						spawnActor(11,14,7,13,0);
						spawnActor(13,22,3,0,0);
						spawnActor(13,14,7,3,2);
					}
				}
				break;

			case 2:
				sprites[12]=BitmapFactory.decodeResource(resources, R.drawable.m07);
				sprites[2]=BitmapFactory.decodeResource(resources, R.drawable.larcade02);

				addPlatform(4,14,8);
				addPlatform(18,14,8);
				addPlatform(0,9,8);
				addPlatform(22,9,8);
				addPlatform(12,6,6);
				addPlatform(2,3,5);
				addPlatform(23,3,5);

				spawnRow(2,18,4,true);
				spawnRow(4,13,4,false);
				spawnRow(0,8,4,true);
				spawnRow(12,5,3,false);

				spawnRow(20,18,4,false);
				spawnRow(18,13,4,false);
				spawnRow(22,8,4,false);

				spawnRow(3,2,1,true);
				spawnRow(25,2,1,true);

				fillBlock(12,11,5,2);

				spawnActor(11,4,2,13,1);
				spawnActor(11,14,5,13,1);

				if (cycled) {
					spawnActor(10,4,2,0,3);
					spawnActor(10,14,5,2,1);

					if (levelNumber>1) {
						spawnActor(11,26,2,13,1);
						spawnActor(10,26,2,1,2);
					}
					if (levelNumber>2) {
						spawnActor(11,22,13,13,1);
						spawnActor(10,22,13,3,0);
					}

				} else {
					spawnActor(13,4,2,0,3);
					spawnActor(13,14,5,2,1);
					if (levelNumber>1) {
						spawnActor(11,26,2,13,1);
						spawnActor(13,26,2,1,2);
					}
					if (levelNumber>2) {
						spawnActor(11,22,13,13,1);
						spawnActor(13,22,13,3,0);
					}

				}

				break;
			case 3:
				sprites[12]=BitmapFactory.decodeResource(resources, R.drawable.m08);
				sprites[2]=BitmapFactory.decodeResource(resources, R.drawable.larcade03);

				addPlatform(0,2,3);
				addPlatform(5,5,5);
				addPlatform(14,5,4);
				addPlatform(22,5,5);
				addPlatform(27,2,3);
				addPlatform(0,10,6);
				addPlatform(15,10,11);
				addPlatform(2,15,11);
				addPlatform(22,14,6);

				spawnRow(3,14,4,false);
				spawnRow(16,9,4,false);
				spawnRow(23,13,2,true);
				spawnRow(16,18,4,true);
				spawnRow(1,9,2,true);
				spawnRow(6,4,1,false);
				spawnRow(0,1,1,false);
				spawnRow(16,4,1,false);
				spawnRow(22,4,2,false);
				spawnRow(28,1,1,false);

				spawnActor(11,6,4,13,2);
				spawnActor(11,2,9,13,2);
				spawnActor(11,15,4,13,2);
				spawnActor(11,22,9,13,2);

				if (cycled) {
					spawnActor(10,6,4,0,2);
					spawnActor(10,2,9,1,3);
					spawnActor(10,15,4,2,1);
					spawnActor(10,22,9,3,0);
				} else {
					spawnActor(13,6,4,0,2);
					spawnActor(13,2,9,1,3);
					spawnActor(13,15,4,2,1);
					spawnActor(13,22,9,3,0);
				}

				break;
			case 4:
				sprites[12]=BitmapFactory.decodeResource(resources, R.drawable.m09);
				sprites[2]=BitmapFactory.decodeResource(resources, R.drawable.larcade04);

				addPlatform(12,2,6);
				addPlatform(2,5,6);
				addPlatform(22,5,6);
				addPlatform(7,10,6);
				addPlatform(17,10,6);
				addPlatform(3,15,6);
				addPlatform(12,15,6);
				addPlatform(21,15,6);

				spawnRow(1,18,5,true);
				spawnRow(12,14,3,false);
				spawnRow(21,14,3,false);
				spawnRow(17,9,3,true);
				spawnRow(7,9,3,true);
				spawnRow(22,4,3,false);
				spawnRow(2,4,3,true);

				spawnActor(11,3,4,13,3);
				spawnActor(11,23,4,13,3);
				spawnActor(11,8,9,13,3);
				spawnActor(11,13,14,13,3);

				if (cycled) {
					spawnActor(10,3,4,0,2);
					spawnActor(10,23,4,1,3);
					spawnActor(10,8,9,2,1);
					spawnActor(10,13,14,3,0);
				} else {
					spawnActor(13,3,4,0,2);
					spawnActor(13,23,4,1,3);
					spawnActor(13,8,9,2,1);
					spawnActor(13,13,14,3,0);
				}

				break;
			case 5:
				sprites[12]=BitmapFactory.decodeResource(resources, R.drawable.m10);
				sprites[2]=BitmapFactory.decodeResource(resources, R.drawable.larcade05);

				addPlatform(3,14,5);
				addPlatform(8,10,5);
				addPlatform(2,5,5);
				addPlatform(14,3,2);
				addPlatform(18,10,5);
				addPlatform(22,14,5);
				addPlatform(23,5,5);

				spawnRow(21,18,4,false);
				spawnRow(18,9,2,true);
				spawnRow(2,18,4,true);
				spawnRow(3,13,2,false);
				spawnRow(8,9,2,false);
				spawnRow(23,4,2,false);
				spawnRow(14,2,1,false);
				spawnRow(2,4,2,true);

				if (cycled) {
					spawnActor(14,3,2,0,2);
					spawnActor(14,23,11,3,0);
					if (levelNumber>1) {
						spawnActor(14,24,2,1,3);
					}
					if (levelNumber>2) {
						spawnActor(14,4,11,2,1);
					}
				} else {
					spawnActor(14,3,2,0,2);
					spawnActor(14,23,11,3,0);

					if (levelNumber>1) {
						spawnActor(14,24,2,1,3);
					}

					if (levelNumber>2) {
						spawnActor(14,4,11,2,1);
					}
				}

				break;
			default:
				break;
			}
		}
		// startX and startY are tiles, the same units spawnActor takes; a respawn in onRender
		// reuses them.
		hero.setPosition(startX,startY);
	}

	/**
	 * If the stored credentials verify, posts the share task to delayHandler and sets bannerTarget
	 * to 180 so animateBanner fades its banner in; otherwise it starts OAuthVerify carrying the
	 * text under "tweet_msg", so tweetMessage must be final before this call.
	 */
	private void shareTweet() {
		if (TwitterClient.verifyCredentials(Startup.preferences)) {
			delayHandler.post(delayRunnable);
			bannerTarget=180;
		} else {
			//verify the user
			Intent i=new Intent(getContext(),OAuthVerify.class);
			i.putExtra("tweet_msg", tweetMessage );
			getActivity().startActivity(i);
		}
	}
    /**
     * drewDigit suppresses leading zeros: digits are skipped until the first non-zero one sets it,
     * after which zeros print. It is static scratch state, reset before each number is drawn.
     */
    static boolean drewDigit;
    static Handler uiHandler = new Handler();
    int bobOffset;
    /**
     * fadeAlpha is the current fade level and alpha its target; every screen steps fadeAlpha
     * toward alpha each frame (32 in menus, 16 in play and pause) and draws with it, so setting
     * alpha is how a screen asks to fade.
     */
    int fadeAlpha;
    int alpha;
    /**
     * Camera offset subtracted from every actor and effect position. Room load sets portrait
     * cameraY = 240 - screenHeight so the 240-pixel map sits on the bottom edge, and landscape
     * cameraX = -((screenWidth - 240) >> 1) to centre it, e.g. -22 at width 284. Intros use 0, 0.
     */
    int cameraX;
    int cameraY;
    /**
     * Frames the panel holds once it is down; markCollected and coin pickup set 64.
     */
    int menuIndex;

    public AlertDialog diag;
    Runnable runOnComplete;

    /**
     * Claims the lowest free actor slot and initialises it from a tile position: x and y are
     * multiplied by 8, so tile (10, 27) becomes pixel (80, 216). Types 3 and 6 keep x and y as
     * given and type 12 keeps y, so callers pass pixels there; type 12 is spawned at y -22 to
     * start above the map. The switch then sizes each type's frame and seats it on the tile, e.g.
     * a type-1 bag moves 2 right and rests at groundY = y - 4. Returns the slot, or -1.
     */
    private int spawnActor(int type, int x, int y, int sheet, int variation) {
        // find the first free slot
        int slot;
        // An actor slot is free while enabled is true. Claiming it clears the flag, and the draw
        // and update loops only handle slots where it is false.
        for (slot = 0; slot < actors.length; ++slot) {
            if (actors[slot].enabled) {
                break;
            }
        }
        if (slot < actors.length) {
            actors[slot].enabled = false;
            // layer is the draw layer that drawActors matches. It is 1 unless the type
            // overrides it: 2 for types 1 and 9, 0 for types 4 and 11.
            actors[slot].layer = 1;
            actors[slot].behavior = type;
            actors[slot].variant = variation;
            actors[slot].x = x << 3;
            actors[slot].y = y << 3;
            actors[slot].spawnX = actors[slot].x;
            actors[slot].spawnY = actors[slot].y;
            actors[slot].targetX = actors[slot].x;
            actors[slot].groundY = actors[slot].y;
            actors[slot].angle = 0;
            // sheet picks the sprite sheet that drawActors draws from.
            // Types 10, 13 and 14 move it to animSet and draw from sheet 12 instead.
            actors[slot].sheet = sheet;
            actors[slot].visible = true;
            actors[slot].fade = 255;
            actors[slot].subPhase = 0;
            actors[slot].finished = false;
            actors[slot].hurt = false;
            actors[slot].dead = false;
            actors[slot].attackRequested = false;
            actors[slot].effectPlayed = false;
            actors[slot].effectPending = false;
            actors[slot].shakeRequested = false;
            actors[slot].difficulty = 0;
            actors[slot].spareE = 0;
            actors[slot].cooldown = 0;
            switch (actors[slot].behavior) {
                default:

                    break;
                case 1:
                    actors[slot].width = 12;
                    actors[slot].height = 12;
                    actors[slot].animFrame = 0;
                    actors[slot].frameIndex = (actors[slot].variant * 12);
                    actors[slot].x += 2;
                    actors[slot].groundY = (actors[slot].y + 8 - actors[slot].height);
                    actors[slot].subPhase = 0;
                    actors[slot].velocityY = -2;
                    actors[slot].layer = 2;
                    actors[slot].bounce = -2;
                    break;
                case 3:
                    actors[slot].width = 8;
                    actors[slot].height = 4;
                    actors[slot].animFrame = 6;
                    actors[slot].frameIndex = 0;
                    actors[slot].velocityX = (actors[slot].variant << 2);
                    actors[slot].timer = 12;
                    actors[slot].x = x;
                    actors[slot].y = y;

                    break;
                case 4:

                    actors[slot].width = 16;
                    actors[slot].height = 16;
                    actors[slot].animFrame = 0;
                    actors[slot].frameIndex = 0;
                    actors[slot].subPhase = 0;
                    actors[slot].timer = 16;
                    actors[slot].layer = 0;
                    break;
                case 5:
                    actors[slot].visible = false;
                    actors[slot].subPhase = 0;
                    actors[slot].timer = (actors[slot].variant << 4);
                    // x is already in pixels here, so 80 is tile 10: actors spawned left of it
                    // face right (1) and the others left (-1).
                    if (actors[slot].x < 80) actors[slot].facing = 1;
                    else actors[slot].facing = -1;
                    break;
                case 6:
                    actors[slot].x = x;
                    actors[slot].y = y;
                    actors[slot].width = 12;
                    actors[slot].height = 5;
                    actors[slot].frameIndex = 16;
                    // Same split at pixel 80: the left side moves right at 8 per step with frame
                    // column 12, the right side moves left with column 0.
                    if (actors[slot].x < 80) {
                        actors[slot].velocityX = 8;
                        actors[slot].animFrame = 12;
                    }
                    else {
                        actors[slot].velocityX = -8;
                        actors[slot].animFrame = 0;
                    }
                    break;
                case 7:
                    actors[slot].width = 16;
                    actors[slot].height = 20;
                    actors[slot].y -= 4;
                    actors[slot].subPhase = 0;
                    // facing is chosen at random, four chances in eight each way; left-facing
                    // draws from the frame row at y = height (20), right-facing from row 0. timer
                    // starts at 1 to 3.
                    actors[slot].facing = random.nextInt(8);
                    if (actors[slot].facing < 4) {
                        actors[slot].facing = -1;
                        actors[slot].frameIndex = actors[slot].height;
                    } else {
                        actors[slot].facing = 1;
                        actors[slot].frameIndex = 0;
                    }
                    actors[slot].timer = random.nextInt(3) + 1;
                    actors[slot].animFrame = 0;
                    break;
                case 8:
                    actors[slot].width = 10;
                    actors[slot].height = 10;
                    actors[slot].animFrame = 192;
                    actors[slot].frameIndex = 32;
                    actors[slot].subPhase = 0;
                    actors[slot].velocityY = 0;
                    actors[slot].bounce = -1;
                    break;
                case 9:
                    actors[slot].layer = 2;
                    actors[slot].width = 12;
                    actors[slot].height = 12;
                    // A positive variant is a plain coin: variant 3 draws from column 24 of row 0.
                    // A zero or negative variant is an item, -(j+1) for item j, drawn from column
                    // -variant * 12 of row 12, so item 1 (variant -2) also uses column 24. timer
                    // starts at 184.
                    if (actors[slot].variant > 0) {
                        actors[slot].animFrame = ((actors[slot].variant - 1) * 12);
                        actors[slot].frameIndex = 0;
                    } else {
                        actors[slot].animFrame = ((0 - actors[slot].variant) * 12);
                        actors[slot].frameIndex = 12;
                    }
                    actors[slot].timer = 184;
                    actors[slot].x += 2;
                    actors[slot].groundY = (actors[slot].y + 8 - actors[slot].height);
                    actors[slot].subPhase = 0;
                    actors[slot].velocityY = -2;
                    actors[slot].bounce = -2;
                    break;
                // Types 10, 13 and 14 stand one tile higher (16 pixels tall on 8-pixel tiles),
                // record that spot as their spawn point, and keep the passed sheet as animSet
                // while drawing from sprites[12]; resetState is called only after the spawn point
                // is set.
                case 10:
                    actors[slot].width = 16;
                    actors[slot].height = 16;
                    actors[slot].y -= 8;
                    actors[slot].spawnY = actors[slot].y;
                    actors[slot].spawnX = actors[slot].x;
                    actors[slot].animSet = actors[slot].sheet;
                    actors[slot].sheet = 12;
                    actors[slot].resetState();
                    break;
                case 11:
                    actors[slot].layer = 0;
                    actors[slot].width = 21;
                    actors[slot].height = 24;
                    // Column variant * 21 of a 21 by 24 frame, moved 2 left and 16 up so its
                    // bottom edge meets the bottom of the tile.
                    actors[slot].animFrame = (actors[slot].variant * 21);
                    actors[slot].frameIndex = 0;
                    actors[slot].x -= 2;
                    actors[slot].y -= 16;
                    break;
                case 12:
                    actors[slot].width = 20;
                    actors[slot].height = 20;
                    actors[slot].y = y;
                    actors[slot].animFrame = 112;
                    actors[slot].frameIndex = 0;
                    actors[slot].angle = 0;
                    actors[slot].velocityX = 0;
                    actors[slot].subPhase = 0;
                    actors[slot].facing = 0;
                    actors[slot].cooldown = 0;
                    break;
                case 13:
                    actors[slot].width = 16;
                    actors[slot].height = 16;
                    actors[slot].y -= 8;
                    actors[slot].spawnY = actors[slot].y;
                    actors[slot].spawnX = actors[slot].x;
                    actors[slot].animSet = actors[slot].sheet;
                    actors[slot].sheet = 12;
                    actors[slot].resetState();
                    break;
                case 14:
                    actors[slot].width = 16;
                    actors[slot].height = 16;
                    actors[slot].y -= 8;
                    actors[slot].spawnY = actors[slot].y;
                    actors[slot].spawnX = actors[slot].x;
                    actors[slot].animSet = actors[slot].sheet;
                    actors[slot].sheet = 12;
                    actors[slot].resetState();
                    break;
            }

            actors[slot].frameTimer = actors[slot].reserved;
        } else {
            // When all 256 slots are taken, no actor is created and -1 is returned, so callers
            // check the result before indexing actors.
            slot = -1;
        }
        return slot;
    }

    /**
     * Marks length solid tiles on row y starting at x. The index is y * mapWidth + x, so x +
     * length must stay within mapWidth or the run continues on the following row.
     */
    private void addPlatform(int x, int y, int length) {
        for (int index = x; index < (x + length); ++index) {
            tileMap[(y * mapWidth) + index] = 1;
        }
    }

    /**
     * Initialises the first free effect slot; when all 128 are busy the request is dropped. x and
     * y are pixels, the same space as actor positions, and drawEffects subtracts the camera.
     */
    public static void spawnEffect(int x, int y, int type, int frame) {
        int slot;
        for (slot = 0; slot < effects.length; ++slot) {
            if (effects[slot].fresh) break;
        }
        if (slot < effects.length) {
            effects[slot].init(x, y, type, frame);
        }

    }

    /**
     * Spawns count bags two tiles apart on row tileY from tileX, from sheet 6 with variant
     * gameMode - 1 so each world draws its own bag row. direction true spawns the rightmost bag
     * first, false the leftmost; since slots fill in spawn order, that end is the one to take
     * first for the full value. Each timer is position times 4 (0, 4, 8 for three) whichever way
     * the row was spawned, and a -1 slot is skipped.
     */
    private void spawnRow(int tileX, int tileY, int count, boolean direction) {
        if (direction) {
            for (int step = (count - 1); step >= 0; --step) {
                int spawned = spawnActor(1, (tileX + (step << 1)), tileY, 6, gameMode - 1);
                if (spawned >= 0) actors[spawned].timer = (step << 2);
            }
            return;
        }
        for (int step = 0; step < count; ++step) {
            int spawned = spawnActor(1, (tileX + (step << 1)), tileY, 6, gameMode - 1);
            if (spawned >= 0) actors[spawned].timer = (step << 2);
        }
    }

    /**
     * Draws in-use actors whose layer equals layer, so each call renders one layer. The
     * shared paint alpha is reset to 255 afterwards because other draws reuse it.
     */
    private void drawActors(int layer, Canvas canvas) {

        for (int index = 0; index < actors.length; ++index) {
            if (!actors[index].enabled && (actors[index].layer == layer) && actors[index].visible) {
                scratchX = actors[index].x - cameraX;
                scratchY = actors[index].y - cameraY;
                paint.setAlpha(actors[index].fade);

                // Rotation is about the actor's centre on screen; the save and restore below keep
                // it from reaching the next actor.
                if (actors[index].angle != 0) {
                    scaleMatrix.setRotate(actors[index].angle, scratchX + (actors[index].width >> 1), scratchY + (actors[index].height >> 1));

                    canvas.save();
                    canvas.concat(scaleMatrix);
                }

                // animFrame is the frame's x and frameIndex its y within the sheet; source and
                // destination share width and height, so sprites are drawn unscaled onto the
                // logical screen.
                srcRect.set(actors[index].animFrame, actors[index].frameIndex, actors[index].animFrame + actors[index].width, actors[index].frameIndex + actors[index].height);
                destRect.set(scratchX, scratchY, scratchX + actors[index].width, scratchY + actors[index].height);
                canvas.drawBitmap(sprites[actors[index].sheet], srcRect, destRect, paint);
                if (actors[index].angle != 0) {
                    canvas.restore();
                }

            }
        }

        paint.setAlpha(255);

    }

    private static void splitDigits(int value, int[] target) {
        // Prepares the number for a sprite based value: decimal digits, right-aligned.
        for (int index = 0; index < target.length; ++index)
            target[index] = 0;

        int lookupIndex = target.length - 1;

        // For 307 in six places, 7, 0 and 3 are written from the right and the loop stops once
        // value reaches 0, leaving 0,0,0,3,0,7. A number with more digits than places keeps its
        // lowest ones: 1234 in three places gives 2,3,4.
        while (lookupIndex >= 0) {
            target[lookupIndex] = value % 10;
            value = value / 10;
            if (value == 0) {
                lookupIndex = -1;
                continue;
            }

            --lookupIndex;
        }

    }


    /**
     * Draws every busy effect from the sheet its variant names, skipping those more than 24 pixels
     * past the top or left edge or beyond surfaceWidth or surfaceHeight; alpha comes from the
     * effect and is set back to 255 at the end.
     */
    private void drawEffects(Canvas canvas) {
        for (int index = 0; index < effects.length; ++index) {
            if (!effects[index].fresh) {
                scratchX = effects[index].x - cameraX;
                scratchY = effects[index].y - cameraY;
                if (scratchY >= -24 && scratchY < surfaceHeight) {
                    if (scratchX > -24 && scratchX < surfaceWidth) {
                        paint.setAlpha(effects[index].alpha);
                        destRect.set(scratchX, scratchY, scratchX + effects[index].width, scratchY + effects[index].height);
                        srcRect.set(effects[index].sheetX, effects[index].sheetY, effects[index].sheetX + effects[index].width, effects[index].sheetY + effects[index].height);
                        canvas.drawBitmap(sprites[effects[index].variant], srcRect, destRect, paint);


                        // Type-2 effects also print their subtype. Up to worldProgress, the plain
                        // bag value, it uses small 7 by 8 digits 6 pixels apart; larger values
                        // such as the tenfold bag value use 9 by 18 digits 8 apart, drawn 5 pixels
                        // higher. Leading zeros are skipped, so 50 in three places prints two
                        // digits.
                        if ((effects[index].type == 2) && (effects[index].subtype != 0)) {
                            if (effects[index].subtype <= (saveData.worldProgress * 1)) {
                                scratchX += 5;
                                scratchY -= 1;
                                drewDigit = false;
                                splitDigits(effects[index].subtype, digitBuffer);

                                for (int digitIndex = 0; digitIndex < 3; digitIndex++) {
                                    if (drewDigit || (digitBuffer[digitIndex] != 0)) {
                                        drewDigit = true;
                                        destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
                                        srcRect.set((digitBuffer[digitIndex] * 7), 6 + 24, (digitBuffer[digitIndex] * 7) + 7, 6 + 32);
                                        canvas.drawBitmap(sprites[1], srcRect, destRect, paint);

                                        scratchX += 6;
                                    }
                                }
                            } else {
                                scratchX += 5;
                                scratchY -= 6;

                                drewDigit = false;

                                splitDigits(effects[index].subtype, digitBuffer);

                                for (int digitIndex = 0; digitIndex < 3; digitIndex++) {
                                    if (drewDigit || (digitBuffer[digitIndex] != 0)) {
                                        drewDigit = true;
                                        destRect.set(scratchX, scratchY, scratchX + 9, scratchY + 18);
                                        srcRect.set((digitBuffer[digitIndex] * 9), 38, (digitBuffer[digitIndex] * 9) + 9, 56);
                                        canvas.drawBitmap(sprites[1], srcRect, destRect, paint);

                                        scratchX += 8;
                                    }
                                }
                            }
                        }


                    }
                }
            }
        }
        paint.setAlpha(255);
    }

    /**
     * Returns to the main menu: stageMode 42 with menuState 1, no pending screen, fadeAlpha 0
     * rising to 255. It saves the profile and replaces musicPlayer through initSound, so music
     * starts only when startMusic is true or a later screen calls playMusic.
     */
    private void gotoMenu(boolean startMusic) {
        paused = false;
        menuState = 1;
        lastChoice = -1;
        lastState = -1;
        cursor = -1;
        fadeAlpha = 0;
        alpha = 255;

        saveData.save(myCanvas.this.getContext(), "chronocash");

        stageMode = 42;
        idleTimer = 0;

        paused = false;

        initSound();
        if (startMusic) playMusic();
    }

    /**
     * Plays a sample at volume 0.6 left and 1 right, priority 1, no loop, normal rate, and returns
     * its stream ID; with effects off it returns 0 and plays nothing. Callers keep the ID, as
     * loadCutscene does in loopSound, to stop it later.
     */
    private int playSound(int index) {
        if (saveData.sfxEnabled) {
            return soundPool.play(soundIds[index], 0.6f, 1, 1, 0, 1);
        }
        return 0;
    }

    /**
     * Spawns one type-4 actor per tile of an xSize by ySize block, column by column; each is 16 by
     * 16 from sheet 9 on layer 0, so fillBlock(8, 20, 4, 2) makes eight.
     */
    private void fillBlock(int x, int y, int xSize, int ySize) {
        for (int column = 0; column < xSize; ++column) {
            for (int row = 0; row < ySize; ++row) {
                spawnActor(4, x + column, y + row, 9, 0);
            }
        }
    }

    private static void stopSound(int soundId) {
        soundPool.stop(soundId);
    }

    /**
     * Grants achievement index only when it is one of the current world's three, (worldProgress -
     * 1) * 3 to that plus 2, e.g. 3 to 5 in world 2; other indices are ignored. Below 100 it
     * counts as new: collectedFlags marks it and, if the panel is hidden and at rest, the panel
     * announces it for 64 frames with a sound. The stored value then becomes 100 either way.
     */
    private void markCollected(int index) {
        int firstIndex = (saveData.worldProgress - 1) * 3;
        if ((index == firstIndex) || (index == firstIndex + 1) || (index == firstIndex + 2)) {
            if (saveData.achievements[index] < 100) {
                collectedFlags[index] = true;
                if ((panelTargetY < 0) && (panelY == panelTargetY)) {
                    lastDroppedIndex = index;
                    panelTargetY = 2;
                    menuIndex = 64;
                    playSound(sfxAchieve);
                }
            }
            saveData.achievements[index] = 100;
        }
    }


    /**
     * Offers item index for the special coin only while the profile has not collected that item.
     */
    private void flagPending(int index) {
        if (!saveData.collectedItems[index]) {
            unlockedFlags[index] = true;
        }

    }

    /**
     * Decodes the sheet for character style 0-8 into sprites[0]; any other value leaves the
     * previous sheet in place.
     */
    private void loadPlayerSprite(int style) {
        switch (style) {
            case 0: sprites[0] = BitmapFactory.decodeResource(resources, R.drawable.player); break;
            case 1: sprites[0] = BitmapFactory.decodeResource(resources, R.drawable.plsmooth); break;
            case 2: sprites[0] = BitmapFactory.decodeResource(resources, R.drawable.pladventurer); break;
            case 3: sprites[0] = BitmapFactory.decodeResource(resources, R.drawable.plpixman); break;
            case 4: sprites[0] = BitmapFactory.decodeResource(resources, R.drawable.plscorched); break;
            case 5: sprites[0] = BitmapFactory.decodeResource(resources, R.drawable.plcavorite); break;
            case 6: sprites[0] = BitmapFactory.decodeResource(resources, R.drawable.plthor); break;
            case 7: sprites[0] = BitmapFactory.decodeResource(resources, R.drawable.plpastry); break;
            case 8: sprites[0] = BitmapFactory.decodeResource(resources, R.drawable.plknight); break;
        }
    }

    /**
     * Leaves musicPlayer null, so calling this again before it is reassigned throws.
     */
    public static void releaseMusic() {
        musicPlayer.release();
        musicPlayer = null;
    }

    /**
     * Frees every effect and actor slot; System.gc only requests a collection.
     */
    static private void clearAll() {

        for (int index = (effects.length - 1); index >= 0; --index) {
            effects[index].fresh = true;
        }

        for (int index = (actors.length - 1); index >= 0; --index) {
            actors[index].enabled = true;
        }

        System.gc();
    }

    /**
     * Steps each in-use actor unless paused, turns the one-shot flags it raised into sounds and
     * effects and clears them, frees finished actors, credits finished bags and coins, and
     * recounts bagsLeft. The bag ordering state lives only in this pass: bagMet goes true at the
     * first unfinished bag in slot order.
     */
    private void updateActors() {

        bagsLeft = 0;
        boolean bagMet = false;

        // bagMet records whether an unfinished bag (type 1) has been met yet in this pass.
        // Only the first one in array order is given subPhase 2, and bagsLeft ends up counting all
        // unfinished bags.
        for (int actorIndex = 0; actorIndex < actors.length; actorIndex++) {
            if (!actors[actorIndex].enabled) {
                // While paused is set, actors are frozen and their event flags stay
                // pending. Finished actors below are still released.
                if (!paused) {
                    // The last two arguments tell the actor whether an intro is running (stageMode
                    // 55) and which world it is in.
                    actors[actorIndex].update(tileMap, mapWidth, mapHeight, hero, screenWidth, stageMode == 55, gameMode);

                    // Each flag is cleared here once its sound or effect is produced, so an actor
                    // raises it once per event. shakeRequested sounds only for movers (types 10
                    // and 13) and for bags.
                    if (actors[actorIndex].shakeRequested) {
                        actors[actorIndex].shakeRequested = false;
                        if ((actors[actorIndex].behavior == 10) || (actors[actorIndex].behavior == 13)) {
                            playSound(sfxBounce);
                        }
                        if (actors[actorIndex].behavior == 1) {
                            playSound(sfxBagLand);
                        }
                    }

                    if (actors[actorIndex].dead) {
                        actors[actorIndex].dead = false;
                    }

                    if (actors[actorIndex].effectPlayed) {
                        actors[actorIndex].effectPlayed = false;
                        switch (actors[actorIndex].behavior) {
                            case 10:
                                playSound(sfxHitA);

                                break;
                            case 12:
                                playSound(sfxCollect);
                                break;
                            case 13:
                                playSound(sfxHitA);
                                break;
                            default:
                                playSound(sfxHitB);
                        }
                    }



                    if (actors[actorIndex].effectPending) {

                        actors[actorIndex].effectPending = false;
                        if ((actors[actorIndex].behavior == 10) || (actors[actorIndex].behavior == 13)) {
                            playSound(sfxHitB);
                        }
                    }

                    // Every type except 4 hurts around the hero: one type-12 and four type-11
                    // effects at random points within 16 pixels of the hero's position, with the
                    // sfxExplode sound. Type 4 only plays sfxSpecial.
                    if (actors[actorIndex].attackRequested) {
                        actors[actorIndex].attackRequested = false;
                        switch (actors[actorIndex].behavior) {
                            default:
                                playSound(sfxExplode);
                                spawnEffect(hero.x + random.nextInt(16), hero.y + random.nextInt(16), 12, 0);
                                for (int count = 4; --count >= 0; ) {
                                    spawnEffect(hero.x + random.nextInt(16), hero.y + random.nextInt(16), 11, 0);
                                }
                                break;

                            case 4:
                                playSound(sfxSpecial);
                                break;
                        }

                    }
                }



                if (actors[actorIndex].finished) {
                    actors[actorIndex].enabled = true;

                    // Example: bags in slots 5, 6 and 7. Taking slot 5 first, it is met before any
                    // unfinished bag, gets subPhase 2 and pays worldProgress * 10. Taking slot 7
                    // first instead, slot 5 is met unfinished and sets bagMet, so slot 7, never
                    // given subPhase 2, pays worldProgress * 1 and clears hasBonus for the room.
                    if ((actors[actorIndex].behavior == 1)) {
                        if ((actors[actorIndex].behavior == 1) && (!bagMet)) {
                            actors[actorIndex].subPhase = 2;
                        }

                        if (actors[actorIndex].subPhase == 2) {
                            spawnEffect(actors[actorIndex].x + random.nextInt(16), actors[actorIndex].y + random.nextInt(16) - 8, 11, 0);
                            spawnEffect(actors[actorIndex].x + 8, actors[actorIndex].y - 2, 2, saveData.worldProgress * 10);
                            // Score is added only in play (stageMode 43); bags finished during an
                            // intro still show their number but neither score nor count toward
                            // counters.
                            if (stageMode == 43) hero.addScore(saveData.worldProgress * 10);
                        } else {
                            spawnEffect(actors[actorIndex].x + 8, actors[actorIndex].y - 2, 2, saveData.worldProgress * 1);
                            if (stageMode == 43) hero.addScore(saveData.worldProgress * 1);
                            hasBonus = false;
                        }


                        if (stageMode != 55) counters[gameMode]++;
                        playSound(sfxClick);

                    }

                    // A finished coin pays out only with subPhase 1; finished otherwise it is
                    // simply freed. Each pickup advances coinIndex 1, 2, 3, 4 and back to 1 for
                    // the next plain coin.
                    if ((actors[actorIndex].behavior == 9) && (actors[actorIndex].subPhase == 1)) {
                        playSound(sfxCoin);
                        coinIndex++;
                        if (coinIndex > 4) coinIndex = 1;

                        spawnEffect(actors[actorIndex].x + random.nextInt(16), actors[actorIndex].y + random.nextInt(16) - 8, 11, 0);

                        // A negative variant names a collectible by index -(variant + 1), as
                        // onRender places it, so variant -2 is item 1. That index must fit
                        // unlockedFlags (32 entries) and collectedItems.
                        if (actors[actorIndex].variant < 0) {
                            unlockedFlags[-(actors[actorIndex].variant + 1)] = false;
                            saveData.collectedItems[0-(actors[actorIndex].variant + 1)] = true;
                            if ((panelTargetY < 0) && (panelY == panelTargetY)) {
                                lastDroppedIndex = -1;
                                panelTargetY = 2;
                                menuIndex = 64;
                                playSound(sfxAchieve);
                            }
                        } else {
                            // A plain coin shows its variant through a type-7 effect at the pickup
                            // spot.
                            spawnEffect(actors[actorIndex].x + 8, actors[actorIndex].y - 2, 7, actors[actorIndex].variant);
                        }

                        dropCount++;

                        // dropCount counts pickups in the run, so these fire once each at exactly
                        // 3, 6 and 9; the sixth offers character 5 only if it is still locked.
                        if (dropCount == 3) {
                            markCollected(3);
                        }

                        if ((dropCount == 6) && (!saveData.characterUnlocked[5])) achievedFlags[5] = true;
                        if (dropCount == 9) markCollected(13);
                    }
                }
                else {
                    if ((actors[actorIndex].behavior == 1) && (!bagMet)) {
                        actors[actorIndex].subPhase = 2;
                        bagMet = true;
                    }

                    if (actors[actorIndex].behavior == 1) {
                        bagsLeft++;
                    }
                }
            }

        }
    }
	
	/**
	 * Frees each effect once it reports finished; finished effects are released even while paused,
	 * so a pause never keeps a spent slot busy.
	 */
	private void updateEffects() {		
		for (int f=0; f<effects.length; f++) {
			if (!effects[f].fresh) {
				// While paused is set, effects are frozen, but those already done are still
				// marked deleted.
				if (!paused) effects[f].update();
				if (effects[f].finished) {
					effects[f].fresh			= true;
				}
			}
		}
	}	
	
	
	/**
	 * Draws a room into the back buffer in depth order: background, actor layer 0, hero, layers 1
	 * and 2, effects, world 4's water, then the HUD, touch controls, panel and banner. The
	 * background is drawn unscaled: in portrait at y = screenHeight - 284 so its bottom meets the
	 * screen's, in landscape centred on a 284-pixel width.
	 */
	private void drawFrame() {
		if (saveData.arcadeModeEnabled) {
			scratchY			= screenHeight-284;
			backBufferCanvas.drawBitmap(sprites[2], 0, scratchY, paint);
		} else {
			scratchX			= (screenWidth>>1) - 142;
			backBufferCanvas.drawBitmap(sprites[2], scratchX, 0, paint);
		}

		drawActors(0, backBufferCanvas);
		hero.draw(sprites[0], cameraX, cameraY, backBufferCanvas, paint);
		drawActors(1, backBufferCanvas);
		drawActors(2, backBufferCanvas);
		drawEffects(backBufferCanvas);
					
		if (gameMode == 4) {
			scratchX		= (screenWidth>>1)-70;
			scratchY		= (((screenHeight>>1) - 56)>>3) << 3;
			
			destRect.set(0, floorY, screenWidth, screenHeight);
			srcRect.set(0, floorY, screenWidth, screenHeight);
			// From floorY down, sprites[27] is copied at the same source and destination
			// coordinates with alpha 116, so the visible water surface follows floorY.
			paint.setAlpha(116);
			backBufferCanvas.drawBitmap(sprites[27], srcRect, destRect, paint);
			paint.setAlpha(255);
		}

		// Lives, score and best score are drawn at alpha 128; paint returns to 255 after the best
		// score.
		paint.setAlpha(128);
		
		
		// LIVES
		scratchX			= 2;
		scratchY			= 17;
		// Shows lives - 1 icons 9 pixels apart, e.g. two at three lives. Characters 0-6 take
		// 8-pixel icons from row 130 at column 95 + 8 * index, characters 7 and up from row 138.
		for (int f=hero.lives-1; --f>=0; ) {
			destRect.set(scratchX,scratchY, scratchX+8, scratchY+8);
			if (saveData.currentCharacter>6) {
				srcRect.set(95+((saveData.currentCharacter-7)<<3), 138, 103+((saveData.currentCharacter-7)<<3), 146);
			} else {
				srcRect.set(95+(saveData.currentCharacter<<3), 130, 103+(saveData.currentCharacter<<3), 138);
			}
			backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
			scratchX		+= 9;
		}
				
		
			scratchX			= 2;
			scratchY 			= 1;
			destRect.set(scratchX,scratchY, scratchX+12, scratchY+6);
			srcRect.set(85, 74, 97, 80);
			backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
	
			// The score prints all six digits, leading zeros included, with its y offset by
			// hero.fallDelta.
			splitDigits(hero.score, digitBuf);
			int digitIndex	= 0;
			scratchX	= 2;
			scratchY	= hero.fallDelta+8;
	
			while (digitIndex<6) {
				srcRect.set(digitBuf[digitIndex]*7, 65, (digitBuf[digitIndex]*7)+7, 65+8);
				destRect.set(scratchX,scratchY, scratchX+7, scratchY+8);
			
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
	
				scratchX		+= 7;
				digitIndex++;
			}
	
	
			scratchX			= (screenWidth>>1)-16;
			scratchY 			= 1;
			destRect.set(scratchX,scratchY, scratchX+31, scratchY+6);
			srcRect.set(52, 74, 83, 80);
			backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
			
			
			// When the score has reached the best entry, digitBuf still holds the score split
			// above, so the player's own score shows as the best.
			if (hero.score<saveData.highScores[0]) splitDigits(saveData.highScores[0], digitBuf);
			digitIndex		= 0;
			scratchX	= (screenWidth>>1)-24;
			scratchY	= 8;
			
			while (digitIndex<6) {
				srcRect.set(digitBuf[digitIndex]*7, 65, (digitBuf[digitIndex]*7)+7, 65+8);
				destRect.set(scratchX,scratchY, scratchX+7, scratchY+8);
			
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
	
				scratchX		+= 7;
				digitIndex++;
			}
				
			paint.setAlpha(255);

			// joystick,actions,menu
			if (inputChanged == false) {
				// The controls are drawn only while inputChanged is false, at positions that line
				// up with the touch zones in onRender: left pad at x 4, right pad at
				// buttonDistance + 32, jump at the right edge, and the pause toggle at screenWidth
				// - 24.
				paint.setAlpha(120);
				
				scratchX 	= 4;
				scratchY	= screenHeight-34;
				destRect.set(scratchX,scratchY, scratchX+30,scratchY+30);
				srcRect.set(0, 0, 30, 30);
				backBufferCanvas.drawBitmap(sprites[4], srcRect, destRect, paint);

				
				scratchX	= saveData.buttonDistance+32;
				destRect.set(scratchX,scratchY, scratchX+30,scratchY+30);
				srcRect.set(30, 0, 60, 30);
				backBufferCanvas.drawBitmap(sprites[4], srcRect, destRect, paint);
	
				scratchX	= screenWidth-36;
				scratchY 	-= 2;
				destRect.set(scratchX,scratchY, scratchX+30,scratchY+30);
				srcRect.set(60, 0, 90, 30);
				backBufferCanvas.drawBitmap(sprites[4], srcRect, destRect, paint);
	
				scratchX	= screenWidth-24;
				scratchY	= 4;
				destRect.set(scratchX,scratchY, scratchX+16,scratchY+16);
				srcRect.set(90, 0, 106, 16);
				backBufferCanvas.drawBitmap(sprites[4], srcRect, destRect, paint);
				
				paint.setAlpha(255);
			}


			drawPanel();
			animateBanner();
	}
	

	/**
	 * Fades the banner toward bannerTarget by 14 per frame, holds 64 frames, then sets the target
	 * to 0 and fades out. With target 180 it goes 14, 28, ..., 168 and reaches 180 on the 13th
	 * frame, holds 64 frames, then runs 166 down to 12 and 0 in 13 more. Nothing is drawn at alpha
	 * 0.
	 */
	private void animateBanner() {
		if (bannerAlpha<bannerTarget) {
			bannerAlpha	+= 14;
			if (bannerAlpha>=bannerTarget) {
				bannerAlpha		= bannerTarget;
				bannerHoldTicks	= (8*8);
			}
		} else {
			if (bannerHoldTicks>0) {
				bannerHoldTicks--;
				if (bannerHoldTicks==0) bannerTarget = 0;
			} else {
				if (bannerAlpha>bannerTarget) {
					bannerAlpha	-= 14;
					if (bannerAlpha<=bannerTarget) bannerAlpha = bannerTarget;
				}
			}
		}
		
		if (bannerAlpha!=0) {
			paint.setAlpha(bannerAlpha);
			scratchX	= (screenWidth>>1) - 20;
			scratchY 	= screenHeight-24;
			destRect.set(scratchX,scratchY, scratchX+42, scratchY+11);			
			srcRect.set( 107, 16, 107+42, 16+11);
			backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
			
			paint.setAlpha(255);
		}
	}
	
	
	
	/**
	 * Moves the notification panel and draws it while it is moving or held: a translucent strip
	 * with the item icon and label when lastDroppedIndex is -1, otherwise the achieved icon and
	 * the label row SaveData.getTableValue(index) of sprites[28], 11 pixels per row.
	 */
	private void drawPanel() {
		// slide the panel towards its target position
		if (panelY<panelTargetY) {
			// Panel slide: panelY closes half the gap each frame.
			// Going down from -22 to 8 it visits -7, 0, 4, 6, 7 and stays at 7, because a gap of 1
			// halves to 0.
			panelY		+= (panelTargetY-panelY)>>1;
			// Going down from -22 toward 2 the panel visits -10, -4, -1, 0 and 1, then stays at 1
			// because a gap of 1 halves to 0. Past target - 2 it counts menuIndex down over 64
			// frames, and then aims at -32 to leave.
			if (panelY > panelTargetY-2) {
				if (menuIndex>0) {
					menuIndex--;
				} else {
					panelTargetY		= -32;
				}
			}
		} else if (panelY>panelTargetY) {
			// Going up it takes half the gap and snaps once within 2: from 1 toward -32 it visits
			// -15, -23, -27, -29, -30, then -31, which snaps to -32, where panelY equals the
			// target and drawing stops.
			panelY		-= (panelY-panelTargetY)>>1;
			if (panelY < panelTargetY+2) panelY	= panelTargetY;
		}
		
		if (panelY != panelTargetY) {
			scratchX	= 0;
			scratchY	= panelY;
			
			paint.setAlpha(120);
			destRect.set(scratchX, scratchY-3, scratchX+132, scratchY+19);			
			srcRect.set( 0, 186, 132, 186+22);
			backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
			paint.setAlpha(255);

			if (lastDroppedIndex == -1) {
				destRect.set(scratchX,scratchY, scratchX+16,scratchY+16);
				srcRect.set(183, 0, 199, 16);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				
				destRect.set(scratchX+20,scratchY+2, scratchX+98,scratchY+15);
				srcRect.set(0, 216, 78, 216+11);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
			} else {
				destRect.set(scratchX,scratchY, scratchX+16,scratchY+16);
				srcRect.set(51, 82, 67, 98);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
			
				
				destRect.set(scratchX+20,scratchY+2, scratchX+128,scratchY+13);
				srcRect.set(0, 11*SaveData.getTableValue(lastDroppedIndex), 108, 11+(11*SaveData.getTableValue(lastDroppedIndex)));
				backBufferCanvas.drawBitmap(sprites[28], srcRect, destRect, paint);
			}
		}
	}

	
	/**
	 * Drops the intro frame and the enemy sheet; loadLevel and loadCutscene decode sprites[12]
	 * again before it is next drawn.
	 */
	private static void releaseBitmaps() {
		sprites[31] = null;
		sprites[12] = null;
	}

	/**
	 * Builds the intro of the current world, or the 99 character reveal, inside a 140 by 80 window
	 * at the screen centre. scratchX and scratchY are the window's top-left in tiles: at 284 by
	 * 160 they are ((142 - 70) >> 3, (80 - 56) >> 3) = (9, 3), which onTick draws at pixel (72,
	 * 24). The hero starts one tile left of the window (20 tiles right for 99) in state 4, and the
	 * world's jingle plays.
	 */
	private void loadCutscene() {
		stageMode = 55;
		
		clearAll();
		
		// reset some variables
		paused 	= false;
		cameraX			= 0;
		cameraY			= 0;
		
		// The bonus restarts at 500 with every world, since every world begins through here.
		bonus			= 500;
		
		if (saveData.arcadeModeEnabled) {
			mapWidth		= 28;
			mapHeight		= 30;
			tileMap			= new int[mapWidth*mapHeight];
		} else {
			mapWidth		= 30;
			mapHeight		= 20;	
			tileMap			= new int[mapWidth*mapHeight];
		}
			
		
		switch (gameMode) {
			case 1:
				sprites[31] 	= BitmapFactory.decodeResource(resources,R.drawable.anim01);
				sprites[12] 		= BitmapFactory.decodeResource(resources,R.drawable.m05);
				
				
				cutscene	= 1;
				
				cutsceneStep	= 0;
				cutsceneDelay	= 0;
				tileX	= 0;
				
				scratchX		= ((screenWidth>>1) - 70)>>3;
				scratchY		= ((screenHeight>>1) - 56)>>3;
				
				startY			= scratchY+7;
				startX			= scratchX-1;
				
				addPlatform(0,startY+1,mapWidth);
				spawnRow(scratchX+6, scratchY+7, 3, false);
								
				hero.setPosition(startX,startY-1);
				hero.state	= 4;		
				
				loopSound = playSound(sfxJingle1);
				break;				

			case 2:
				sprites[31] 	= BitmapFactory.decodeResource(resources,R.drawable.anim02);
				sprites[12] 		= BitmapFactory.decodeResource(resources,R.drawable.m07);

				
				cutscene	= 2;
				
				cutsceneStep	= 0;
				cutsceneDelay	= 0;
				tileX	= 0;
				
				scratchX		= ((screenWidth>>1) - 70)>>3;
				scratchY		= ((screenHeight>>1) - 56)>>3;
				
				startY			= scratchY;
				startX			= scratchX-1;
				
				addPlatform(scratchX-5,scratchY + 3, 10);
				
				addPlatform(scratchX+11, scratchY + 3, 6);
				
				addPlatform(0,scratchY + 8, 30);

				spawnRow(scratchX+6, scratchY+7, 3, true);
				
				fillBlock(scratchX+6, scratchY+2, 4,1);
				
				hero.setPosition(startX,startY-1);
				hero.state	= 4;		
				
				loopSound = playSound(sfxJingle2);
				break;

			case 3:
				sprites[31] 	= BitmapFactory.decodeResource(resources,R.drawable.anim03);
				sprites[12] 		= BitmapFactory.decodeResource(resources,R.drawable.m08);
				
				
				cutscene	= 3;
				
				cutsceneStep	= 0;
				cutsceneDelay	= 0;
				tileX	= 0;
				
				scratchX		= ((screenWidth>>1) - 70)>>3;
				scratchY		= ((screenHeight>>1) - 56)>>3;
				
				startY			= scratchY;
				startX			= scratchX-1;
				
				addPlatform(scratchX,scratchY + 4, 3);

				addPlatform(scratchX+12, scratchY + 3, 6);

				addPlatform(0,scratchY + 8, 30);
				
				spawnRow(scratchX+11, scratchY+7, 3, false);
				
				hero.setPosition(startX,startY-1);
				hero.state	= 4;
				
				// Type 12 keeps y in pixels, so this one starts 22 pixels above the window's top
				// edge while x stays a tile.
				spawnActor(12, scratchX+13, (scratchY<<3)-22, 12,0);
				
				loopSound = playSound(sfxJingle3);
				break;

			case 4:
				sprites[31] 	= BitmapFactory.decodeResource(resources,R.drawable.anim04);
				sprites[12] 		= BitmapFactory.decodeResource(resources,R.drawable.m09);
				
				
				cutscene	= 4;
				
				cutsceneStep	= 0;
				cutsceneDelay	= 0;
				tileX	= 0;
				
				scratchX		= ((screenWidth>>1) - 70)>>3;
				scratchY		= ((screenHeight>>1) - 56)>>3;
				
				startY			= scratchY+7;
				startX			= scratchX-1;
				// Water starts 8 pixels above the window's bottom edge; onTick raises it one pixel
				// per frame until it is 8 pixels below the top, which takes 64 frames.
				floorY			= (scratchY+9)<<3;
				
				
				addPlatform(scratchX,scratchY + 4, 3);

				addPlatform(scratchX+6, scratchY + 4, 6);
				addPlatform(scratchX+15, scratchY + 4, 3);

				addPlatform(scratchX+11, scratchY - 1, 9);

				addPlatform(0,scratchY + 8, 30);
				
				spawnRow(scratchX+6, scratchY+3, 3, false);
				
				hero.setPosition(startX,startY-1);
				hero.state	= 4;
				
				loopSound = playSound(sfxJingle4);
				break;
					
			case 5:
				sprites[31] 	= BitmapFactory.decodeResource(resources,R.drawable.anim05);
				sprites[12] 		= BitmapFactory.decodeResource(resources,R.drawable.m10);
				
				
				cutscene	= 5;
				
				scratchX		= ((screenWidth>>1) - 70)>>3;
				scratchY		= ((screenHeight>>1) - 56)>>3;
				
				startY			= scratchY+7;
				startX			= scratchX-1;
				
				// clearAll has just freed every slot, so these three spawns cannot return -1
				// before their timers are set. cutsceneStep only holds each slot here and is reset
				// to 0 below.
				cutsceneStep 		= spawnActor(14,scratchX, scratchY, 0,0);
				actors[cutsceneStep].timer	= 2;
				cutsceneStep 		= spawnActor(14,scratchX+15, scratchY+1, 1,0);
				actors[cutsceneStep].timer	= 2;
				cutsceneStep 		= spawnActor(14,scratchX, scratchY+4, 2,0);
				actors[cutsceneStep].timer	= 2;
				
				cutsceneStep	= 0;
				cutsceneDelay	= 0;
				tileX	= 0;

				addPlatform(0,scratchY + 8, 30);
				
				spawnRow(scratchX+6, scratchY+7, 3, false);
				
				hero.setPosition(startX,startY-1);
				hero.state	= 4;

				loopSound = playSound(sfxJingle5);
				break;


			case 99:
				sprites[31] 	= BitmapFactory.decodeResource(resources,R.drawable.anim00);
				sprites[12] 		= BitmapFactory.decodeResource(resources,R.drawable.m05);
				
				
				cutscene	= 99;
				
				cutsceneStep	= 0;
				cutsceneDelay	= 16;
				tileX	= 0;
				
				scratchX		= ((screenWidth>>1) - 70)>>3;
				scratchY		= ((screenHeight>>1) - 56)>>3;
				
				startY			= scratchY+7;
				startX			= scratchX+20;
				
				addPlatform(0,startY+1,mapWidth);
								
				hero.setPosition(startX,startY-1);
				hero.state	= 4;		
				
				loopSound = playSound(sfxJingleBonus);
				break;				
				
		}
		
		
	}
	
	
	

	/**
	 * Calls musicPlayer.sync only when the profile allows syncing and the player exists and
	 * reports ready; pauseGame calls this each time play pauses.
	 */
	private void syncAchievements() {
		if (saveData.syncEnabled) {
			if (musicPlayer != null) {
				if (musicPlayer.isReady()) {
					musicPlayer.sync();
				}
			}
		}		
	}
	
	/**
	 * Clears this run's new-achievement flags and parks the panel at -22, hidden and at rest, so
	 * the next event is allowed to show it.
	 */
	private void clearKeys() {
		for (int f=collectedFlags.length-1; f>=0; f--) collectedFlags[f] = false;
		panelY		= -22;
		panelTargetY	= -22;
	}
	
	// true as soon as any of the three flags of the current stage is set
	private boolean isStageDone() {
		// World 1 checks flags 0-2, world 2 flags 3-5, and so on in steps of three.
		int offset		= ((saveData.worldProgress-1)*3);

		if (!collectedFlags[offset] && !collectedFlags[offset+1]) {
			if (!collectedFlags[offset+2]) {
				return false;
			} 
		} 
		
		return true;
	}
	
	/**
	 * Sets the new-achievement rows to slide in: rest x = screenWidth / 2 - 63, rows starting at
	 * screenWidth, 1.5 and 2 times screenWidth so they land one after another. At width 284 the
	 * first row goes 284, 252, ..., 124, 102, 91, 85 and then 79: half the gap per frame, at most
	 * 32, snapping once within 4.
	 */
	private void initLayout() {
		animSpeed	= (screenWidth>>1)-63;
		reelX2		= screenWidth+(screenWidth>>1);
		flashTime	= screenWidth<<1;
		reelX1		= screenWidth;
		achievementsDone	= false;
		stageFrames		= 0;
	}
	
	/**
	 * True when any character was earned in this run; name entry, the achievements screen and game
	 * over use it to choose the character reveal.
	 */
	private boolean anyKeyDown() {
		boolean result	= false;
		
		for (int f=32; --f >= 0; ) if (achievedFlags[f]) result = true;
		return result;
	}
	
	
	/**
	 * Moves cursor to the first earned character, marks every earned one unlocked in the profile,
	 * loads that character's sheet and starts the reveal intro (gameMode 99). The profile is saved
	 * later, when the intro returns to the menu through gotoMenu.
	 */
	private void startLevelSelect() {
		cursor	= 0;
		while (!achievedFlags[cursor]) {
			cursor++;
			if (cursor >= achievedFlags.length) break;
		}
		
		// mark every achieved one as unlocked in the profile
		for (int f=32; --f >= 0; ) if (achievedFlags[f]) saveData.characterUnlocked[f]	= true;
		
		loadPlayerSprite(cursor);
		gameMode = 99;
		loadCutscene();
	}
	
	/**
	 * Writes the stage and the touch flag into the given bundle, pauses music and saves the
	 * profile, returning the same bundle for the caller to keep.
	 */
	@Override
	public final Bundle processBundle(Bundle parcel) {
		parcel.putInt("GameState", stageMode);
		parcel.putString("PROFILEID", "chronocash");

		// save tracking variables
		parcel.putBoolean("touchreleased", inputReady);
		
		// pause the engine
		if (musicPlayer != null) musicPlayer.pause();

		// store the profile
		if (saveData != null) saveData.save(getContext(), "chronocash");
		
		return parcel;
	}

	@Override	
	public final void onUpdate() {
		// All sprite slots, effects and actors are rebuilt. onResize must run before any bitmap
		// draws, because it creates the back buffer.
		sprites			= new Bitmap[32];
		
		for (int f=effects.length - 1;f>=0;f--) {
			effects[f]	= new Sprite();
		}

		for (int f=actors.length - 1;f>=0;f--) actors[f]	= new EnemyAi();
		
		onResize();

		powerBitmap			= BitmapFactory.decodeResource(resources,R.drawable.uipowera);

		sprites[1] 			= BitmapFactory.decodeResource(resources,R.drawable.fx);
		sprites[4] 			= BitmapFactory.decodeResource(resources,R.drawable.joystick);
		sprites[5] 			= BitmapFactory.decodeResource(resources,R.drawable.uigame);
		sprites[6] 			= BitmapFactory.decodeResource(resources,R.drawable.m01);
		sprites[7] 		    = BitmapFactory.decodeResource(resources,R.drawable.m02);
		sprites[8] 			= BitmapFactory.decodeResource(resources,R.drawable.uicaptions);
		sprites[9] 			= BitmapFactory.decodeResource(resources,R.drawable.m03);
		sprites[11] 		= BitmapFactory.decodeResource(resources,R.drawable.m00);
		sprites[13] 		= BitmapFactory.decodeResource(resources,R.drawable.m06);
		sprites[24] 		= BitmapFactory.decodeResource(resources,R.drawable.uicredz);
		sprites[25] 		= BitmapFactory.decodeResource(resources,R.drawable.uiunlock);
		sprites[26] 		= BitmapFactory.decodeResource(resources,R.drawable.uifont);
		
		// Achievement labels come from two sheets: worlds up to 4 ((worldProgress - 1) * 3 up to
		// 9) use the first, world 5 onward (12 and up) the second.
		if (((saveData.worldProgress-1)*3) > 11) {
			sprites[28] 	= BitmapFactory.decodeResource(resources,R.drawable.uiachieves2);
		} else {
			sprites[28] 	= BitmapFactory.decodeResource(resources,R.drawable.uiachieves);
		}
		
		
		
		if (saveData.arcadeModeEnabled) {
			sprites[29] 	= BitmapFactory.decodeResource(resources,R.drawable.logov);
			sprites[30] 	= BitmapFactory.decodeResource(resources,R.drawable.uiinterfacev);
			sprites[27] 	= BitmapFactory.decodeResource(resources,R.drawable.waterv);
		} else {
			sprites[29] 	= BitmapFactory.decodeResource(resources,R.drawable.logo);
			sprites[30] 	= BitmapFactory.decodeResource(resources,R.drawable.uiinterface);
			sprites[27] 	= BitmapFactory.decodeResource(resources,R.drawable.water);
		}
		
		
		// set HUD stuff
		bannerAlpha		= 0;
		bannerHoldTicks	= 0;
		bannerTarget	= 0;
		
		completedFirst	= false;
		
		playSound(sfxSplash);
		
		
		frameCount = 0;
		
		// stageMode 41 starts the splash on the next tick, with frameCount counting from 0 to time
		// it.
		stageMode = 41;
	}

	
	/**
	 * Derives the logical screen from the surface: in landscape half the width, capped at 284, by
	 * 160; in portrait 160 by half the height, capped at 284. An 800 by 480 surface gives 284 by
	 * 160, and 320 by 240 gives 160 by 160. The buffer is RGB_565, which has no alpha channel.
	 */
	@Override	
	public final void onResize() {
		if (surfaceWidth > surfaceHeight) {
			screenWidth 	= surfaceWidth>>1;
			screenHeight	= 160;
			if (screenWidth>=284) screenWidth 	= 284;
		} else {
			screenWidth		= 160;
			screenHeight 	= surfaceHeight>>1;
			if (screenHeight>=284) screenHeight 	= 284;
		}
		
		// A surface dimension of 0 or 1 halves to 0. Then no buffer is made, and the previous
		// backBuffer and backBufferCanvas stay in use.
		if ((screenWidth > 0) && (screenHeight > 0)) {
			backBuffer 		= Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
			backBufferCanvas 			= new Canvas(backBuffer);
		}
	}
	int bannerAlpha, bannerHoldTicks;
	
	int bonustimer, starTimer, photoCountdown, levelTimer;
	int fadePhase;
	int levelDoneTimer;
	int timeLeft;
	int timeTick;
	boolean bonusCollected;
	int reelDelay;
	int pauseSlide;
	int menuTimer;
	int subStage;
	int scrollX;
	int scrollY;
	int scrollSpeed;
	boolean levelSelectEnabled = false;
	boolean unlockAll = false;
	int selectedLevel = 1;
	int logoOffset;

	@Override
	public final void onTick() {
		// Maps the first pointer from surface to logical pixels: on an 800-wide surface at width
		// 284, pointer x 400 becomes 2.84 * 50 = 142. With no pointer, or one at coordinate 0,
		// both stay -1 so no hit box matches.
		lastTouchY = lastTouchX = -1;
		if (pointerX[0] > 0 && pointerY[0] > 0) {
			lastTouchY = ((float) screenHeight / 100) * (100 / (float) surfaceHeight * pointerY[0]);
			lastTouchX = ((float) screenWidth / 100) * (100 / (float) surfaceWidth * pointerX[0]);
		}
		// frame labels the stage switch so menu screens nested inside it can leave with break
		// frame and still reach the panel, banner and final copy.
		frame: switch (stageMode) {
		case 40:
			onUpdate();
			break;
		// The splash draws straight onto drawCanvas at surface size over white, scaling the
		// 16-pixel frame to 144 pixels; the final copy skips stage 41 so nothing overwrites it.
		case 41:
			paint.setARGB(255, 255, 255, 255);
			drawCanvas.drawPaint(paint);
			paint.setAlpha(fadeAlphaIn);
			if (!fadeDone || fadeAlphaIn < 0xff) {
				fadeAlphaIn += 0x20;
				if (fadeAlphaIn > 0xff) {
					fadeAlphaIn = 0xff;
				}
			}
			if (!fadeDone) {
				fadeStep += 16;
				if (fadeStep == 96) {
					fadeStep = 0;
					fadeDone = true;
				}
			}
			if (scrollOffset < 6) {
				scrollOffset++;
			}
			logoOffset += scrollOffset;
			if (logoOffset >= 0) {
				logoOffset = 0;
				scrollOffset = -(scrollOffset >> 1);
			}
			scratchX = (surfaceWidth >> 1) - 72;
			scratchY = (surfaceHeight >> 1) - 96 + logoOffset;
			destRect.set(scratchX, scratchY, scratchX + 144, scratchY + 144);
			srcRect.set(fadeStep, 0, fadeStep + 16, 16);
			drawCanvas.drawBitmap(splashBitmap, srcRect, destRect, paint);
			scratchX = (surfaceWidth >> 1) - 122;
			scratchY = (surfaceHeight >> 1) + 60;
			destRect.set(scratchX, scratchY, scratchX + 244, scratchY + 52);
			srcRect.set(0, 16, 122, 42);
			drawCanvas.drawBitmap(splashBitmap, srcRect, destRect, paint);
			// Leaves once frameCount passes 48 and the frame animation has finished: the hero is
			// reset, the menu starts with music, the splash sheet is recycled, and the rating and
			// dialog tasks are posted to run after this tick.
			if (frameCount > 48 && fadeDone) {
				hero.reset();
				fadeAlpha = 0;
				alpha = 255;
				gotoMenu(true);
				splashBitmap.recycle();
				handler.post(rateTask);
				handler.post(dialogAction);
			}
			break;
		// Menu fade: fadeAlpha moves 32 per tick toward alpha, so 0 to 255 takes 8 ticks. A screen
		// leaves by setting lastState and alpha 0; when fadeAlpha reaches 0 the switch below
		// enters lastState, usually with alpha 255 so it fades in, and the tick returns without
		// drawing.
		case 42:
			// fade towards the target alpha, switch to the next screen once faded out
			if (fadeAlpha < alpha) {
				fadeAlpha += 32;
				if (fadeAlpha >= alpha) {
					fadeAlpha = alpha;
				}
			} else if (fadeAlpha > alpha) {
				fadeAlpha -= 32;
				if (fadeAlpha <= alpha) {
					fadeAlpha = 0;
					switch (lastState) {
					// Back to the main menu: music resumes if it has stopped, and the profile is
					// saved.
					case 1:
						if (!musicPlayer.isPlaying()) {
							playMusic();
						}
						idleTimer = 0;
						menuState = lastState;
						alpha = 255;
						saveData.save(this.getContext(), "chronocash");
						break;
					case 2:
						idleTimer = 0;
						menuState = lastState;
						alpha = 255;
						break;
					case 3:
						idleTimer = 0;
						menuState = lastState;
						cursor = -1;
						alpha = 0xff;
						break;
					case 4:
						menuState = lastState;
						cursor = -1;
						alpha = 255;
						break;
					case 5:
						idleTimer = 0;
						menuState = lastState;
						alpha = 255;
						visibleRows = (screenHeight - 62) / 21;
						pageStart = 0;
						rowIndex = 0;
						scrollVelocity = -1;
						break;
					case 6:
						menuState = 6;
						alpha = 255;
						entryIndex = 0;
						// Loads the saved initials into the entry slots. entryIndex ends up as the
						// number of filled slots. Name entry then uses it as the next slot to
						// write, so filled slots are expected to come first.
						for (int i = initials.length - 1; i >= 0; i--) {
							initials[i] = saveData.lastNameIndex[i];
							if (initials[i] >= 0) {
								entryIndex++;
							}
						}
						confirmFlag = false;
						cursor = -1;
						break;
					// Screen 7 gets fresh row positions from initLayout so its rows slide in from
					// the right.
					case 7:
						initLayout();
						menuState = 7;
						alpha = 255;
						break;
					// The character screen opens on the current character, with its sheet loaded
					// so the cursor cell can animate it.
					case 8:
						stageFrames = 0;
						cursor = saveData.currentCharacter;
						loadPlayerSprite(cursor);
						menuState = lastState;
						alpha = 0xff;
						break;
					case 9:
						startLevelSelect();
						break;
					case 10:
						menuState = lastState;
						cursor = -1;
						alpha = 255;
						break;
					// New game: clears all run state, sets the world (selectedLevel when level
					// select is on) and plays its intro. The first time a controller is connected,
					// the controller hint (menuState 12) is shown instead, and its confirm starts
					// the intro.
					case 51:
						stopMusic();
						coinIndex = 1;
						dropCount = 0;
						clearKeys();
						for (int i = 0x20; --i >= 0; ) {
							achievedFlags[i] = false;
						}
						for (int i = 0x20; --i >= 0; ) {
							unlockedFlags[i] = false;
						}
						bonusCollected = false;
						hero.reset();
						cycled = false;
						for (int i = counters.length; --i >= 0; ) {
							counters[i] = 0x00;
						}
						levelNumber = 1;
						subStage = 1;
						bonusLevel1 = false;
						bonusLevel2 = false;
						bonusLevel3 = false;

						// stageMode 43 is set first, but loadCutscene replaces it with 55; the
						// hint path puts it back to 42 so the menu switch draws screen 12.
						stageMode = 43;
						if (levelSelectEnabled && selectedLevel > 0) {
							gameMode = selectedLevel;
						}

						loadPlayerSprite(this.saveData.currentCharacter);

						if (controllerConnected && !this.saveData.controllerHintShown) {
							stageMode = 42;
							menuState = 12;
							fadeAlpha = 0;
							alpha = 0xff;
							this.saveData.controllerHintShown = true;
							break;
						}
						loadCutscene();
						break;
					// Any other lastState is taken as a stageMode to switch to directly.
					default:
						idleTimer = 0;
						stageMode = lastState;
						break;
					}
					// Clearing lastState makes each transition happen once.
					lastState = -1;
					return;
				}
			}
			// Every menu frame starts from black; screens draw over it with paint alpha fadeAlpha.
			paint.setARGB(0xff, 0, 0, 0);
			backBufferCanvas.drawPaint(paint);
			switch (menuState) {

			// Main Menu
			case 1:
				// Input pattern used by every screen: a touch acts only while inputReady is true
				// and sets it false, and a key acts only while held and not pending and then sets
				// pending, so one press triggers once.
				paint.setAlpha(fadeAlpha);

				scratchY = 0;
				scratchX = 0;

				if (this.saveData.arcadeModeEnabled) {
					scratchY = 0;
				} else {
					scratchX = (screenWidth >> 1) - 142;
				}

				backBufferCanvas.drawBitmap(sprites[29], scratchX, scratchY, paint);

				paint.setAlpha(fadeAlpha >> 1);
				scratchX = (screenWidth >> 1) - 59;
				if (this.saveData.arcadeModeEnabled) {
					scratchY = screenHeight - 24;
				} else {
					scratchY = screenHeight - 16;
				}
				destRect.set(scratchX, scratchY, scratchX + 118, scratchY + 12);
				srcRect.set(0, 27, 118, 39);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				paint.setAlpha(fadeAlpha);
				// frameCount % 24 < 12 shows the prompt for 12 frames of every 24.
				if (frameCount % 24 < 12) {
					scratchX = (screenWidth >> 1) - 45;
					if (this.saveData.arcadeModeEnabled) {
						scratchY = screenHeight - 46;
					} else {
						scratchY = screenHeight - 38;
					}
					destRect.set(scratchX, scratchY, scratchX + 90, scratchY + 8);
					srcRect.set(0, 39, 90, 47);
					backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				}

				// Level select strip: a dimmed 20-pixel band with two arrows whose hit boxes
				// extend 4 pixels around them. selectedLevel runs 0-5 and is drawn from the digit
				// row at 7 * selectedLevel; 0 leads to the character reveal instead of a world.
				if (levelSelectEnabled) {
					paint.setARGB(0x78, 0, 0, 0);
					backBufferCanvas.clipRect(0, 0, screenWidth, 20, Region.Op.REPLACE);
					backBufferCanvas.drawPaint(paint);
					backBufferCanvas.clipRect(0, 0, screenWidth, screenHeight, Region.Op.REPLACE);
					paint.setAlpha(0xff);

					scratchX = (screenWidth >> 1) - 30;
					scratchY = 4;
					destRect.set(scratchX, scratchY, scratchX + 19, scratchY + 5);
					srcRect.set(131, 0, 150, 5);
					backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
					scratchX = (screenWidth >> 1) + 10;
					destRect.set(scratchX, scratchY, scratchX + 8, scratchY + 8);
					srcRect.set(126, 57, 0x86, 65);
					backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
					if (inputReady && lastTouchX >= (scratchX - 4) && lastTouchY >= (scratchY - 4) && lastTouchX <= (scratchX + 12) && lastTouchY <= (scratchY + 12)) {
						inputReady = false;
						if (selectedLevel > 0) {
							selectedLevel--;
						}
						playSound(sfxClick);
						idleTimer = 0;
					}

					scratchX += 20;
					destRect.set(scratchX, scratchY - 2, scratchX + 7, scratchY + 6);
					srcRect.set(selectedLevel * 7, 0x41, (selectedLevel * 7) + 7, 0x49);
					backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

					scratchX += 20;
					destRect.set(scratchX, scratchY, scratchX + 8, scratchY + 8);
					srcRect.set(117, 57, 125, 65);
					backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
					if (inputReady && lastTouchX >= (scratchX - 4) && lastTouchY >= (scratchY - 4) && lastTouchX <= (scratchX + 12) && lastTouchY <= (scratchY + 12)) {
						inputReady = false;
						if (selectedLevel < 5) {
							selectedLevel++;
						}
						playSound(sfxClick);
						idleTimer = 0;
					}
				}

				scratchX = 1;
				scratchY = (screenHeight - 6);
				destRect.set(scratchX, scratchY, scratchX + 27, scratchY + 5);
				srcRect.set(0, 47, 27, 52);
				paint.setAlpha(fadeAlpha);

				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				// Bottom-left (or the left key) opens options and bottom-right (or the right key)
				// achievements, both through a fade started by alpha 0.
				if (inputReady && lastTouchX >= scratchX && lastTouchY >= (screenHeight - 16) && lastTouchX <= (scratchX + 32) || leftHeld && !leftPending) {
					if (leftHeld) {
						leftPending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 3;
					alpha = 0;
				}

				scratchX = screenWidth - 40;
				scratchY = (screenHeight - 6);
				destRect.set(scratchX, scratchY, (scratchX + 39), (scratchY + 5));
				srcRect.set(46, 47, 85, 52);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				if (inputReady && lastTouchX >= scratchX && lastTouchY >= (screenHeight - 16) && lastTouchX <= scratchX + 32 || rightHeld && !rightPending) {
					if (rightHeld) {
						rightPending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 5;
					alpha = 0;
				}

				idleTimer++;
				// After 100 idle frames the menu fades to the high scores.
				if (idleTimer > 99) {
					alpha = 0;
					lastState = 2;
					idleTimer = 0;
				}
				paint.setAlpha(255);

				// A tap in the middle band, more than 32 pixels from both top and bottom, or fire
				// or select, starts a game in world 1 via lastState 51; with level select at 0 it
				// sets achievedFlags[0] and goes to the reveal (9) instead.
				if (inputReady && lastTouchX > 0 && lastTouchY > 32 && lastTouchY < (screenHeight - 32) || fireHeld && !firePending || selectHeld && !selectPending) {
					if (fireHeld) {
						firePending = true;
					} else if (selectHeld) {
						selectPending = true;
					} else {
						inputReady = false;
					}

					playSound(sfxClick);
					gameMode = 1;
					alpha = 0;
					lastState = 51;

					if (levelSelectEnabled && selectedLevel == 0) {
						achievedFlags[0] = true;
						lastState = 9;
					}
				}

				// The jump key on the main menu ends the activity through quitGame.
				if (jumpHeld && !jumpPending) {
					jumpPending = true;
					quitGame();
					return;
				}
				break frame;

			// High scores
			case 2:
				paint.setAlpha(fadeAlpha);
				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				backBufferCanvas.drawBitmap(sprites[30], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 30;
				scratchY = 24;
				destRect.set(scratchX, scratchY, scratchX + 59, scratchY + 8);
				srcRect.set(23, 98, 82, 106);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				scratchY = 42;
				// Five rows 10 pixels apart: rank digit, a suffix from sprites[26] (one 14-pixel
				// glyph for rank 1, a pair each for ranks 2 and 3, and a shared pair for 4 and 5),
				// six score digits with leading zeros, then the name. The highlighted row blinks
				// 12 frames of every 24.
				for (int i = 0; i < 5; i++) {
					if (i != this.highlightIndex || frameCount % 24 < 12) {

						scratchX = (screenWidth >> 1) - 64;
						destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
						srcRect.set((i + 1) * 7, 65, ((i + 1) * 7) + 7, 0x49);
						backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
						scratchX += 8;

						if (i == 0) {
							destRect.set(scratchX, scratchY, scratchX + 14, scratchY + 8);
							srcRect.set(126, 0x00, (126 + 14), 8);
							backBufferCanvas.drawBitmap(sprites[26], srcRect, destRect, paint);
							scratchX += 14;
						} else if (i == 1) {
							destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
							srcRect.set(91, 0, 98, 8);
							backBufferCanvas.drawBitmap(sprites[26], srcRect, destRect, paint);
							scratchX += 7;

							destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
							srcRect.set(21, 0, 28, 8);
							backBufferCanvas.drawBitmap(sprites[26], srcRect, destRect, paint);
							scratchX += 7;
						} else if (i == 2) {
							destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
							srcRect.set(119, 0, 126, 8);
							backBufferCanvas.drawBitmap(sprites[26], srcRect, destRect, paint);
							scratchX += 7;

							destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
							srcRect.set(21, 0, 28, 8);
							backBufferCanvas.drawBitmap(sprites[26], srcRect, destRect, paint);
							scratchX += 7;
						} else {
							destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
							srcRect.set(133, 0, 140, 8);
							backBufferCanvas.drawBitmap(sprites[26], srcRect, destRect, paint);
							scratchX += 7;

							destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
							srcRect.set(49, 0, 56, 8);
							backBufferCanvas.drawBitmap(sprites[26], srcRect, destRect, paint);
							scratchX += 7;
						}

						scratchX += 12;

						splitDigits(saveData.highScores[i], digitBuf);
						for (int j = 0; j < 6; j++) {
							srcRect.set(digitBuf[j] * 7, 0x41, (digitBuf[j] * 7) + 7, 0x49);
							destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
							backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
							scratchX += 7;
						}

						scratchX += 28;
						// Letters map back to font cells as (char - 65) * 7, the inverse of
						// saveInitials, so names built there draw their own glyphs.
						for (int j = 0; j < saveData.highNames[i].length(); j++) {
							if (saveData.highNames[i].charAt(j) >= 0) {
								destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
								srcRect.set((saveData.highNames[i].charAt(j) - 65) * 7, 0, (saveData.highNames[i].charAt(j) - 65) * 7 + 7, 8);
								backBufferCanvas.drawBitmap(sprites[26], srcRect, destRect, paint);
							}
							scratchX += 7;
						}
					}
					scratchY += 10;
				}
				idleTimer++;

				// After 166 frames, or on a tap below the top 32 pixels or fire, the screen fades
				// back to the main menu.
				if (idleTimer > 165) {
					alpha = 0;
					lastState = 1;
				}

				scratchX = screenWidth - 24;
				scratchY = 8;
				paint.setAlpha(fadeAlpha);

				if (inputReady && lastTouchX > 0 && lastTouchY > 32 || fireHeld && !firePending) {
					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					alpha = 0;
					lastState = 1;
				}
				paint.setAlpha(255);
				break frame;

			// Options
			case 3:
				paint.setAlpha(fadeAlpha);
				// Six icons in two rows of three: left and right move by one, up and down by
				// three, clamped to 0-5. Each icon acts on a tap inside its 22 by 28 box or on
				// fire while selected, and the selected one is drawn 2 pixels larger.
				if (leftHeld && !leftPending && cursor > 0) {
					leftPending = true;
					cursor--;
					playSound(sfxClick);
				}
				if (rightHeld && !rightPending && cursor < 5) {
					rightPending = true;
					cursor++;
					playSound(sfxClick);
				}
				if (upHeld && !upPending && cursor > 0) {
					upPending = true;
					cursor -= 3;
					if (cursor < 0) {
						cursor = 0;
					}
					playSound(sfxClick);
				}
				if (downHeld && !downPending && cursor < 5) {
					downPending = true;
					cursor += 3;
					if (cursor > 5) {
						cursor = 5;
					}
					playSound(sfxClick);
				}

				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				backBufferCanvas.drawBitmap(sprites[30], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 25;
				scratchY = 24;
				destRect.set(scratchX, scratchY, scratchX + 49, scratchY + 8);
				srcRect.set(0, 106, 49, 114);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 54;
				scratchY = 34;
				if (cursor == 0) {
					destRect.set(scratchX - 1, scratchY - 1, scratchX + 26, scratchY + 30);
				} else {
					destRect.set(scratchX, scratchY, scratchX + 24, scratchY + 28);
				}
				srcRect.set(48, 142, 72, 170);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				if ((inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 22) && lastTouchY <= (scratchY + 28)) || (cursor == 0 && fireHeld && !firePending)) {
					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					// Opens the character screen with the current character's sheet already
					// loaded.
					loadPlayerSprite(saveData.currentCharacter);
					lastState = 8;
					alpha = 0;
				}

				scratchX += 36;
				if (cursor == 1) {
					destRect.set(scratchX - 1, scratchY - 1, scratchX + 26, scratchY + 30);
				} else {
					destRect.set(scratchX, scratchY, scratchX + 24, scratchY + 28);
				}
				// The sound icon shows one of three states: music on, music off with effects on,
				// or both off.
				if (this.saveData.musicEnabled) {
					srcRect.set(0, 114, 24, 142);
				} else if (this.saveData.sfxEnabled) {
					srcRect.set(155, 186, 179, 214);
				} else {
					srcRect.set(24, 114, 48, 142);
				}

				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				if ((inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 22) && lastTouchY <= (scratchY + 28)) || (cursor == 1 && fireHeld && !firePending)) {
					playSound(sfxClick);
					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					// Music is paused before the change and started again only if it ends up
					// enabled.
					if (this.saveData.musicEnabled) {
						stopMusic();
					}
					// cycles music+sound -> sound only -> silent
					if (this.saveData.musicEnabled) {
						this.saveData.musicEnabled = false;
					} else if (this.saveData.sfxEnabled) {
						this.saveData.sfxEnabled = false;
					} else {
						this.saveData.sfxEnabled = true;
						this.saveData.musicEnabled = true;
					}

					if (this.saveData.musicEnabled) {
						playMusic();
					}
				}

				scratchX += 36;
				if (cursor == 2) {
					destRect.set(scratchX - 1, scratchY - 1, scratchX + 26, scratchY + 30);
				} else {
					destRect.set(scratchX, scratchY, scratchX + 24, scratchY + 28);
				}
				if (this.saveData.arcadeModeEnabled) {
					srcRect.set(0, 142, 24, 170);
				} else {
					srcRect.set(48, 114, 72, 142);
				}

				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				if ((inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 22) && lastTouchY <= (scratchY + 28)) || (cursor == 2 && fireHeld && !firePending)) {
					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					// Orientation toggle: flips the profile flag, asks the activity for portrait
					// or landscape, and decodes the logo, frame and water sheets for that
					// orientation.
					this.saveData.arcadeModeEnabled = !this.saveData.arcadeModeEnabled;

					if (this.saveData.arcadeModeEnabled) {
						setPortrait();
						sprites[29] = BitmapFactory.decodeResource(resources, R.drawable.logov);
						sprites[30] = BitmapFactory.decodeResource(resources, R.drawable.uiinterfacev);
						sprites[27] = BitmapFactory.decodeResource(resources, R.drawable.waterv);
					} else {
						setLandscape();
						sprites[29] = BitmapFactory.decodeResource(resources, R.drawable.logo);
						sprites[30] = BitmapFactory.decodeResource(resources, R.drawable.uiinterface);
						sprites[27] = BitmapFactory.decodeResource(resources, R.drawable.water);
					}
				}

				scratchY += 36;
				scratchX = (screenWidth >> 1) - 54;
				if (cursor == 3) {
					destRect.set(scratchX - 1, scratchY - 1, scratchX + 26, scratchY + 30);
				} else {
					destRect.set(scratchX, scratchY, scratchX + 24, scratchY + 28);
				}
				srcRect.set(24, 142, 48, 170);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				if ((inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 22) && lastTouchY <= (scratchY + 28)) || (cursor == 3 && fireHeld && !firePending)) {
					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 4;
					alpha = 0;
				}

				scratchX += 36;
				if (cursor == 4) {
					destRect.set(scratchX - 1, scratchY - 1, scratchX + 24, scratchY + 32);
				} else {
					destRect.set(scratchX, scratchY, scratchX + 22, scratchY + 30);
				}
				srcRect.set(132, 186, 154, 216);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				if ((inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 22) && lastTouchY <= (scratchY + 28)) || (cursor == 4 && fireHeld && !firePending)) {
					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 10;
					alpha = 0;
				}

				scratchX += 36;
				if (cursor == 5) {
					destRect.set(scratchX - 1, scratchY - 1, scratchX + 25, scratchY + 31);
				} else {
					destRect.set(scratchX, scratchY, scratchX + 23, scratchY + 29);
				}
				srcRect.set(156, 157, 179, 186);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				if (inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 22) && lastTouchY <= (scratchY + 28) || (cursor == 5 && fireHeld && !firePending)) {
					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 10;
					alpha = 0;
				}

				scratchX = (screenWidth >> 1) - 33;
				scratchY = scratchY + 32;
				destRect.set(scratchX, scratchY, scratchX + 66, scratchY + 5);
				srcRect.set(0, 170, 66, 175);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 41;
				scratchY = scratchY + 8;
				destRect.set(scratchX, scratchY, scratchX + 38, scratchY + 8);
				srcRect.set(80, 0, 118, 8);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				// These two labels open web pages through ACTION_VIEW intents; each hit box is 40
				// by 28 from the label's top-left.
				if (inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 40) && lastTouchY <= (scratchY + 28)) {
					inputReady = false;
					playSound(sfxClick);
					final Intent tintent = new Intent(Intent.ACTION_VIEW);
					tintent.setData(Uri.parse("http://twitter.com/examplestudio"));
					getActivity().startActivity(tintent);
				}

				scratchX += 41;
				destRect.set(scratchX, scratchY, scratchX + 41, scratchY + 8);
				srcRect.set(80, 8, 0x79, 0x10);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				if (inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 40) && lastTouchY <= (scratchY + 28)) {
					inputReady = false;
					playSound(sfxClick);
					final Intent fintent = new Intent(Intent.ACTION_VIEW);
					fintent.setData(Uri.parse("http://facebook.com/examplestudio"));
					getActivity().startActivity(fintent);
				}

				scratchX = screenWidth - 16;
				scratchY = screenHeight - 6;
				destRect.set(scratchX, scratchY, scratchX + 15, scratchY + 5);
				srcRect.set(0x1d, 0x2f, 0x2c, 0x34);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				// The back label, or jump, action or fire, fades back to the main menu.
				if (jumpHeld && !jumpPending || actionHeld && !actionPending || fireHeld && !firePending || inputReady && lastTouchX >= screenWidth - 32 && lastTouchY >= screenHeight - 24) {
					if (jumpHeld) {
						jumpPending = true;
					} else if (actionHeld) {
						actionPending = true;
					} else if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 1;
					alpha = 0;
					idleTimer = 0;
				}
				break frame;

			// Control settings
			case 4:
				paint.setAlpha(fadeAlpha);
				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				backBufferCanvas.drawBitmap(sprites[30], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 46;
				scratchY = 24;
				destRect.set(scratchX, scratchY, scratchX + 92, scratchY + 8);
				srcRect.set(50, 106, 142, 114);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				scratchX = (screenWidth >> 1) - 33;
				scratchY = (screenHeight >> 1) - 11;
				// buttonDistance moves the right pad in steps of 8 between 0 and 64; the widen
				// icon dims above 56 and the narrow icon at 0, and the preview pads below use the
				// live value.
				if (this.saveData.buttonDistance > 56) {
					paint.setAlpha(128);
				}
				destRect.set(scratchX, scratchY, scratchX + 23, scratchY + 28);
				srcRect.set(72, 114, 72 + 23, 142);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				paint.setAlpha(255);
				if ((inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 22) && lastTouchY <= (scratchY + 28)) || (cursor == 0 && fireHeld && !firePending)) {
					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					if (this.saveData.buttonDistance < 64) {
						this.saveData.buttonDistance += 8;
					}
				}

				scratchX += 36;
				if (this.saveData.buttonDistance == 0) {
					paint.setAlpha(128);
				}
				destRect.set(scratchX, scratchY, scratchX + 24, scratchY + 28);

				srcRect.set(72, 142, 96, 170);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				paint.setAlpha(255);
				if ((inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 22) && lastTouchY <= (scratchY + 28)) || (cursor == 1 && fireHeld && !firePending)) {
					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					if (this.saveData.buttonDistance > 0) {
						this.saveData.buttonDistance -= 8;
					}
					if (this.saveData.buttonDistance < 0) {
						this.saveData.buttonDistance = 0;
					}
				}

				scratchX = 4;
				scratchY = (screenHeight - 34);
				destRect.set(scratchX, scratchY, scratchX + 30, scratchY + 30);
				srcRect.set(0, 0, 30, 30);
				backBufferCanvas.drawBitmap(sprites[4], srcRect, destRect, paint);

				scratchX = this.saveData.buttonDistance + 32;
				destRect.set(scratchX, scratchY, scratchX + 30, scratchY + 30);
				srcRect.set(30, 0, 60, 30);
				backBufferCanvas.drawBitmap(sprites[4], srcRect, destRect, paint);

				scratchX = screenWidth - 16;
				scratchY = screenHeight - 6;
				destRect.set(scratchX, scratchY, scratchX + 15, scratchY + 5);
				srcRect.set(0x1d, 0x2f, 0x2c, 0x34);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				if ((jumpHeld && !jumpPending) || (inputReady && lastTouchX >= (screenWidth - 32) && lastTouchY >= (screenHeight - 24))) {
					if (jumpHeld) {
						jumpPending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 3;
					alpha = 0;
					idleTimer = 0;
				}
				break frame;

			// Achievements
			case 5:
				paint.setAlpha(fadeAlpha);
				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				backBufferCanvas.drawBitmap(sprites[30], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 35;
				scratchY = 24;
				destRect.set(scratchX, scratchY, scratchX + 70, scratchY + 8);
				srcRect.set(0, 178, 70, 186);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) + 40;

				destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 7);
				srcRect.set(87, 57, 0x5e, 0x40);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				// A tap around the arrow at the top right opens the items screen at once, without
				// a fade.
				if (inputReady && lastTouchX >= (scratchX - 8) && lastTouchY >= (scratchY - 24) && lastTouchX <= (scratchX + 64) && lastTouchY <= (scratchY + 8)) {
					inputReady = false;
					playSound(sfxClick);
					menuState = 11;
					cursor = -1;
				}

				scratchX = (screenWidth >> 1) - 63;
				scratchY = 42;
				// Shows the current world's three achievements from index (worldProgress - 1) * 3,
				// skipping indices from 19 up. Achieved ones get the lit icon and a full-alpha
				// label, others the dark icon and a half-alpha label.
				pageStart = (saveData.worldProgress - 1) * 3;

				for (int i = 0; i < 3; i++) {
					if (pageStart + i < 19) {
						destRect.set(scratchX, scratchY, scratchX + 16, scratchY + 16);
						if (saveData.isAchieved(pageStart + i)) {
							srcRect.set(51, 82, 51 + 16, 98);
						} else {
							srcRect.set(35, 82, 51, 98);
						}
						backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

						if (!saveData.isAchieved(pageStart + i)) {
							paint.setAlpha(128);
						}
						destRect.set(scratchX + 20, scratchY + 2, scratchX + 128, scratchY + 13);
						srcRect.set(0, SaveData.getTableValue(pageStart + i) * 11, 108, (SaveData.getTableValue(pageStart + i) * 11) + 11);
						backBufferCanvas.drawBitmap(sprites[28], srcRect, destRect, paint);
						paint.setAlpha(255);
						scratchY += 21;
					}
				}

				// Centres the label and number, shifting 4 more pixels left when worldProgress has
				// two digits.
				scratchX = (screenWidth >> 1) - 35;
				if (this.saveData.worldProgress > 9) {
					scratchX -= 8;
				} else {
					scratchX -= 4;
				}
				scratchY = 105;
				destRect.set(scratchX, scratchY, scratchX + 71, scratchY + 8);
				srcRect.set(71, 170, 0x8e, 0xb2);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				scratchX += 71 + 1;

				splitDigits(saveData.worldProgress, digitBuf);
				drewDigit = false;

				for (int i = digitBuf.length; --i >= 0; ) {
					if (!drewDigit && digitBuf[i] == 0) {
						continue;
					}
					destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
					srcRect.set(digitBuf[i] * 7, 208, (digitBuf[i] * 7) + 7, 0xd8);
					backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
					scratchX += 8;
				}

				scratchX = screenWidth - 16;
				scratchY = screenHeight - 6;
				destRect.set(scratchX, scratchY, scratchX + 15, scratchY + 5);
				srcRect.set(0x1d, 0x2f, 0x2c, 0x34);
				paint.setAlpha(fadeAlpha);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				if (inputReady && lastTouchX >= (scratchX) && lastTouchY >= (screenHeight - 16 - 32) && lastTouchX <= (scratchX + 32) || (actionHeld && !actionPending) || (jumpHeld && !jumpPending)) {
					if (jumpHeld) {
						jumpPending = true;
					} else if (actionHeld) {
						actionPending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 1;
					alpha = 0;
				}
				break frame;

			// Enter name for a new high score
			case 6:
				paint.setAlpha(fadeAlpha);
				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				backBufferCanvas.drawBitmap(sprites[30], srcRect, destRect, paint);

				paint.setAlpha(255);

				// The cursor moves over 29 cells: 0-25 letters, 26 delete and 27 done in rows of
				// eight, and 28 the share toggle below. Left and right step one; up and down step
				// eight, with up from 28 going to 27 and down clamped at 28.
				if (leftHeld && !leftPending) {
					leftPending = true;
					cursor--;
					if (cursor < 0) {
						cursor = 0;
					}
				}
				if (rightHeld && !rightPending) {
					rightPending = true;
					cursor++;
					if (cursor > 0x1c) {
						cursor = 0x1c;
					}
				}
				if (upHeld && !upPending) {
					upPending = true;
					if (cursor == 28) {
						cursor--;
					} else {
						cursor -= 8;
					}
					if (cursor < 0) {
						cursor = 0;
					}
				}
				if (downHeld && !downPending) {
					downPending = true;
					if (cursor < 0) {
						cursor = 0;
					} else {
						cursor += 8;
					}
					if (cursor > 0x1c) {
						cursor = 0x1c;
					}
				}

				// The score blinks, drawn 12 frames of every 24.
				if ((frameCount % 24) < 12) {
					splitDigits(hero.score, digitBuf);
					scratchX = (screenWidth >> 1) - 24;
					scratchY = hero.fallDelta + 8;
					for (int i = 0; i < 6; i++) {
						srcRect.set(digitBuf[i] * 7, 65, (digitBuf[i] * 7) + 7, 73);
						destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
						backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
						scratchX += 7;
					}
				}

				scratchX = (screenWidth >> 1) - 38;
				scratchY = 24;
				destRect.set(scratchX, scratchY, scratchX + 75, scratchY + 8);
				srcRect.set(0, 98, 75, 106);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 12;
				scratchY += 15;
				// Each filled slot draws its font cell; an empty slot draws a small 3 by 2 mark at
				// the baseline instead.
				for (int i = 0; i < 3; i++) {
					if (initials[i] >= 0) {
						destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
						srcRect.set(initials[i] * 7, 0, (initials[i] * 7) + 7, 8);
						backBufferCanvas.drawBitmap(sprites[26], srcRect, destRect, paint);
					} else {
						destRect.set(scratchX + 2, scratchY + 6, scratchX + 5, scratchY + 8);
						srcRect.set(116, 6, 119, 8);
						backBufferCanvas.drawBitmap(sprites[26], srcRect, destRect, paint);
					}
					scratchX += 8;
				}

				// letter grid: 26 = delete, 27 = done
				scratchX = (screenWidth >> 1) - 80;
				scratchY += 12;
				for (int i = 0; i < 28; i++) {

					// Fire and touch are handled inside the loop for the cell being visited. A
					// letter goes into slot entryIndex only while entryIndex is below initials.length.
					// Delete clears the last filled slot.
					if (fireHeld && !firePending && i == cursor) {
						firePending = true;
						if (i == 0x1a) {
							if (entryIndex > 0) {
								entryIndex--;
								initials[entryIndex] = -1;
								playSound(sfxClick);
							}
						} else if (i == 0x1b) {
							// Done raises confirmFlag only once an initial is entered. The
							// confirm block below acts on it.
							confirmFlag = entryIndex > 0;
						} else if (entryIndex < initials.length) {
							initials[entryIndex] = i;
							entryIndex++;
							playSound(sfxClick);
						}
					}

					if (inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= (scratchX + 20) && lastTouchY <= (scratchY + 20)) {
						inputReady = false;
						if (i == 0x1a) {
							if (entryIndex > 0) {
								entryIndex--;
								initials[entryIndex] = -1;
								playSound(sfxClick);
							}
						} else if (i == 0x1b) {
							confirmFlag = entryIndex > 0;
						} else if (entryIndex < initials.length) {
							initials[entryIndex] = i;
							entryIndex++;
							playSound(sfxClick);
						}
					}

					destRect.set(scratchX + 7, scratchY + 6, scratchX + 14, scratchY + 14);
					srcRect.set(i * 7, 0, (i * 7) + 7, 8);
					backBufferCanvas.drawBitmap(sprites[26], srcRect, destRect, paint);

					if (cursor == i) {
						destRect.set(scratchX, scratchY, scratchX + 3, scratchY + 3);
						srcRect.set(123, 0, 126, 3);
						backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
						destRect.set(scratchX + 19, scratchY, scratchX + 22, scratchY + 3);
						srcRect.set(127, 0, 130, 3);
						backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
						destRect.set(scratchX, scratchY + 19, scratchX + 3, scratchY + 22);
						srcRect.set(123, 5, 126, 8);
						backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
						destRect.set(scratchX + 19, scratchY + 19, scratchX + 22, scratchY + 22);
						srcRect.set(127, 5, 130, 8);
						backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
					}

					// Cells are 20 pixels wide from screenWidth / 2 - 80 and wrap when x passes
					// the centre + 63, so each row holds eight cells at offsets -80 to 60,
					// matching the step of eight used by up and down.
					scratchX += 20;
					if (scratchX > ((screenWidth >> 1) + 63)) {
						scratchX = (screenWidth >> 1) - 80;
						scratchY += 20;
					}
				}

				scratchX = (screenWidth >> 1) - 73;
				scratchY += 24;
				// The share box draws ticked at full alpha when sharing is on and empty at alpha
				// 164 when it is off.
				if (!saveData.shareAwesome) {
					paint.setAlpha(164);
				}
				destRect.set(scratchX, scratchY, scratchX + 8, scratchY + 8);
				if (saveData.shareAwesome) {
					srcRect.set(70, 65, 70 + 8, 73);
				} else {
					srcRect.set(70, 57, 78, 65);
				}
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				paint.setAlpha(255);

				scratchY += 3;
				scratchX += 9;
				destRect.set(scratchX, scratchY, scratchX + 60, scratchY + 5);
				srcRect.set(79, 66, 79 + 60, 71);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				if (cursor == 28) {
					scratchX = (screenWidth >> 1) - 73;
					scratchY -= 6;
					destRect.set(scratchX, scratchY, scratchX + 3, scratchY + 3);
					srcRect.set(123, 0, 126, 3);
					backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

					destRect.set(scratchX + 70, scratchY, scratchX + 73, scratchY + 3);
					srcRect.set(127, 0, 130, 3);
					backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

					destRect.set(scratchX, scratchY + 13, scratchX + 3, scratchY + 16);
					srcRect.set(123, 5, 126, 8);
					backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

					destRect.set(scratchX + 70, scratchY + 13, scratchX + 73, scratchY + 16);
					srcRect.set(127, 5, 130, 8);
					backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				}
				if (inputReady && lastTouchX >= (scratchX - 10) && lastTouchY >= scratchY && lastTouchX <= (scratchX + 76) && lastTouchY <= (scratchY + 16) || (fireHeld && !firePending && cursor == 28)) {

					if (fireHeld) {
						firePending = true;
					} else {
						inputReady = false;
					}
					// A tap on the box or its label, or fire with cursor 28, toggles
					// saveData.shareAwesome.
					this.saveData.shareAwesome = !this.saveData.shareAwesome;

					playSound(sfxClick);
				}

				scratchX = screenWidth - 20;
				scratchY = screenHeight - 7;
				destRect.set(scratchX, scratchY, scratchX + 15, scratchY + 5);
				srcRect.set(100, 60, 100 + 15, 0x41);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				// entryIndex > 0 is required, so a name with no initials is never confirmed. The
				// next screen is chosen in order: new achievements, then level select, then high
				// scores.
				if ((entryIndex > 0) && ((confirmFlag) || (inputReady && lastTouchX >= (scratchX - 10) && lastTouchY >= (scratchY - 16) && lastTouchX <= (scratchX + 76) && lastTouchY <= (scratchY + 16)) || (actionHeld && !actionPending))) {
					if (actionHeld) {
						actionPending = true;
					} else if (!confirmFlag) {
						inputReady = false;
					}

					playSound(sfxClick);
					confirmFlag = false;
					if (isStageDone()) {
						lastState = 7;
						alpha = 0;
					} else if (anyKeyDown()) {
						lastState = 9;
						alpha = 0;
					} else {
						lastState = 2;
						alpha = 0;
						playMusic();
					}
					// Runs after lastState is chosen; saveInitials leaves menuState at 6, so the
					// fade runs out from this screen.
					saveInitials();
					// With sharing on, a text is chosen by world and level, then filled with the
					// score before shareTweet sends it.
					if (saveData.shareAwesome) {
						// The share text is picked by gameMode and stage. A stage outside 1..3
						// leaves tweetMessage unchanged, so the previous text is the one formatted.
						if (gameMode == 2) {
							switch (levelNumber) {
							case 1:
								tweetMessage = "Got mummified in a temple and scored %,d, try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							case 2:
								tweetMessage = "Was raiding tombs and scored %,d, try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							case 3:
								tweetMessage = "Thugs with swords chased me and I scored %,d, try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							default:
								break;
							}
						} else if (gameMode == 3) {
							switch (levelNumber) {
							case 1:
								tweetMessage = "Tried to steal Dino eggs from some Cavemen, and scored %d , try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							case 2:
								tweetMessage = "Rocked, rolled and scored %d , try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							case 3:
								tweetMessage = "Boulders chased me while I scored %d , try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							default:
								break;
							}
						} else if (gameMode == 4) {
							tweetMessage = "I vaulted over vikings and scored %d , try and beat that! http://studio.example/chronocash #ChronoCash";
						} else if (gameMode == 5) {
							switch (levelNumber) {
							case 1:
								tweetMessage = "Boohoo! ghosts took my life but I scored %d , try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							case 2:
								tweetMessage = "Became a true Castle Crusher and scored %d , try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							case 3:
								tweetMessage = "Ghosts! Who you gonna call? not me! but I scored %d , try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							default:
								break;
							}
						} else {
							switch (levelNumber) {
							case 1:
								tweetMessage = "In 1932 I robbed the mob and scored %d , try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							case 2:
								tweetMessage = "Grabbed money from mobsters and scored %d , try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							case 3:
								tweetMessage = "Guess I was no Untouchable, but I did score %d , try and beat that! http://studio.example/chronocash #ChronoCash";
								break;
							default:
								break;
							}
						}

						// String.format uses the default locale, so %,d inserts that locale's
						// grouping separator and %d does not. shareTweet then works from
						// tweetMessage.
						tweetMessage = String.format(tweetMessage, Integer.valueOf(hero.score));
						shareTweet();
					}
				}
				break frame;

			// Newly earned achievements
			case 7:
				paint.setAlpha(fadeAlpha);
				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				backBufferCanvas.drawBitmap(sprites[30], srcRect, destRect, paint);
				paint.setAlpha(255);

				// After a world has been advanced the title gains a 21-pixel prefix and starts
				// further left to fit it.
				if (achievementsDone) {
					scratchX = (screenWidth >> 1) - 46;
					scratchY = 24;
					destRect.set(scratchX, scratchY, scratchX + 21, scratchY + 8);
					srcRect.set(0, 98, 21, 106);
					backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
					scratchX += 21 + 2;
					destRect.set(scratchX, scratchY, scratchX + 70, scratchY + 8);
					srcRect.set(0, 178, 70, 186);
					backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				} else {
					scratchX = (screenWidth >> 1) - 35;
					scratchY = 24;
					destRect.set(scratchX, scratchY, scratchX + 70, scratchY + 8);
					srcRect.set(0, 178, 70, 186);
					backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				}
				scratchX = (screenWidth >> 1) - 63;
				scratchY = 42;

				// entryIndex is reused here as the first achievement index of the current world,
				// (worldProgress - 1) * 3. On the name entry screen the same field counts entered
				// initials.
				entryIndex = (saveData.worldProgress - 1) * 3;

				for (int i = 0; i < 3; i++) {
					if (entryIndex + i < 19) {
						if (i == 0) {
							scratchX = reelX1;
						} else if (i == 1) {
							scratchX = reelX2;
						} else if (i == 2) {
							scratchX = flashTime;
						}
						// Reveal timing: row i is checked when stageFrames reaches i * 24 + 12,
						// that is 12, 36 and 60. A row earned in this run plays the coin sound.
						// Otherwise stageFrames jumps 24 ahead, skipping that row's wait.
						if (stageFrames == i * 24 + 12) {
							if (collectedFlags[entryIndex + i]) {
								playSound(sfxCoin);
							} else {
								stageFrames += 24;
							}
						}
						destRect.set(scratchX, scratchY, scratchX + 16, scratchY + 16);
						// A row is lit once its reveal time has passed when it was earned in this
						// run, or at once when it was achieved in an earlier run.
						if ((stageFrames >= 12 + (i * 24) && collectedFlags[entryIndex + i]) || (saveData.isAchieved(entryIndex + i) && !collectedFlags[entryIndex + i])) {
							srcRect.set(51, 82, 67, 98);
							backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
							paint.setAlpha(255);
						} else {
							srcRect.set(35, 82, 51, 98);
							backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
							paint.setAlpha(128);
						}
						destRect.set(scratchX + 20, scratchY + 2, scratchX + 128, scratchY + 13);
						srcRect.set(0, SaveData.getTableValue(entryIndex + i) * 11, 108, (SaveData.getTableValue(entryIndex + i) * 11) + 11);
						backBufferCanvas.drawBitmap(sprites[28], srcRect, destRect, paint);
						paint.setAlpha(255);
					}
					scratchY += 22;
				}

				scratchX = (screenWidth >> 1) - 35;
				if (this.saveData.worldProgress > 9) {
					scratchX -= 8;
				} else {
					scratchX -= 4;
				}
				destRect.set(scratchX, scratchY, scratchX + 71, scratchY + 8);
				srcRect.set(71, 170, 0x8e, 0xb2);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				scratchX += 71 + 1;

				splitDigits(saveData.worldProgress, digitBuf);
				drewDigit = false;
				for (int i = digitBuf.length; --i >= 0; ) {
					if (!drewDigit && digitBuf[i] == 0) {
						continue;
					}
					destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
					srcRect.set(digitBuf[i] * 7, 208, (digitBuf[i] * 7) + 7, 0xd8);
					backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
					scratchX += 8;
				}

				// slide the three rows in towards animSpeed
				if (animSpeed > 0) {
					if (reelX1 > animSpeed) {
						// Each row closes half its gap, at most 32 pixels per frame, and snaps
						// once within 4; the rows start at different distances, so they land in
						// turn.
						animFrame = (reelX1 - animSpeed) >> 1;
						if (animFrame > 32) {
							animFrame = 32;
						}
						reelX1 -= animFrame;
						if (reelX1 <= (animSpeed + 4)) {
							reelX1 = animSpeed;
						}
					}

					if (reelX2 > animSpeed) {
						delayTime = (reelX2 - animSpeed) >> 1;
						if (delayTime > 32) {
							delayTime = 32;
						}
						reelX2 -= delayTime;
						if (reelX2 <= (animSpeed + 4)) {
							reelX2 = animSpeed;
						}
					}

					if (flashTime > animSpeed) {
						reelDelay = (flashTime - animSpeed) >> 1;
						if (reelDelay > 32) {
							reelDelay = 32;
						}
						flashTime -= reelDelay;
						if (flashTime <= (animSpeed + 4)) {
							flashTime = animSpeed;
						}
					}
				}

				// stageFrames counts only while all three rows are at rest, so reveal timing
				// starts after the slide-in.
				if (reelX1 == animSpeed && reelX2 == animSpeed && flashTime == animSpeed) {
					stageFrames++;
				}

				// After 96 resting ticks there are two outcomes. If the world is complete, the
				// rows slide away. Otherwise stageFrames is pinned at 128 and the screen waits for
				// input.
				if (stageFrames > 96) {
					if (animSpeed < 0) {
						// rows slide out one after the other
						animFrame += animFrame;
						// Row 1's step doubles every frame from 1; row 2 starts doubling once row
						// 1's step passes 8, and row 3 once row 2's does, each playing the slide
						// sound on its first doubling. With steps 1, 2, 4, 8, 16, row 2 starts
						// four frames after row 1.
						if (animFrame > 8) {
							if (delayTime == 1) {
								playSound(sfxCoin2);
							}
							delayTime += delayTime;
						}
						if (delayTime > 8) {
							if (reelDelay == 1) {
								playSound(sfxCoin2);
							}
							reelDelay += reelDelay;
						}

						reelX1 -= animFrame;
						reelX2 -= delayTime;
						flashTime -= reelDelay;

						if (reelX1 <= animSpeed) {
							reelX1 = animSpeed;
						}
						if (reelX2 <= animSpeed) {
							reelX2 = animSpeed;
						}
						// When row 3 reaches -200 the world advances, the rows are reset to slide
						// in from the right, and the label sheet is reloaded for the new world's
						// indices.
						if (flashTime <= animSpeed) {
							flashTime = animSpeed;
							saveData.advanceWorld();
							initLayout();
							achievementsDone = true;
							if ((saveData.worldProgress - 1) * 3 > 11) {
								sprites[28] = BitmapFactory.decodeResource(resources, R.drawable.uiachieves2);
							} else {
								sprites[28] = BitmapFactory.decodeResource(resources, R.drawable.uiachieves);
							}
						}
					} else if (saveData.isWorldComplete()) {
						// A completed world sends the rows out: animSpeed -200 becomes the target
						// on the left, every step starts at 1, and row 1's slide sound plays now.
						animSpeed = -200;
						animFrame = 1;
						delayTime = 1;
						reelDelay = 1;
						playSound(sfxCoin2);
					} else {
						// Otherwise stageFrames is held at 128, so this branch repeats every frame
						// and the continue button waits; leaving goes to the character reveal if a
						// character was earned, else to the main menu with music.
						stageFrames = 128;
						scratchX = screenWidth - 16;
						scratchY = screenHeight - 6;
						destRect.set(scratchX, scratchY, scratchX + 15, scratchY + 5);
						srcRect.set(100, 60, 100 + 15, 0x41);
						backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

						if ((inputReady && lastTouchX > screenWidth - 32 && lastTouchY > screenHeight - 20) || (actionHeld && !actionPending) || (jumpHeld && !jumpPending)) {
							if (jumpHeld) {
								jumpPending = true;
							} else if (actionHeld) {
								actionPending = true;
							} else {
								inputReady = false;
							}
							playSound(sfxClick);
							alpha = 0;
							if (anyKeyDown()) {
								lastState = 9;
							} else {
								lastState = 1;
								playMusic();
							}
						}
					}
				}
				break frame;

			// Character select
			case 8:
				paint.setAlpha(fadeAlpha);
				// Keys move the cursor and load that character's sheet at once; currentCharacter
				// changes only when the character is unlocked, so a locked one can be previewed
				// without being chosen.
				if (leftHeld && !leftPending && cursor > 0) {
					leftPending = true;
					playSound(sfxClick);
					cursor--;
					if (saveData.characterUnlocked[cursor]) {
						saveData.currentCharacter = cursor;
					}
					loadPlayerSprite(cursor);
				}

				if (rightHeld && !rightPending && cursor < 7) {
					rightPending = true;
					playSound(sfxClick);
					cursor++;
					if (saveData.characterUnlocked[cursor]) {
						saveData.currentCharacter = cursor;
					}
					loadPlayerSprite(cursor);
				}

				if (upHeld && !upPending) {
					upPending = true;
					playSound(sfxClick);
					cursor -= 4;
					if (cursor < 0) {
						cursor = 0;
					}
					if (saveData.characterUnlocked[cursor]) {
						saveData.currentCharacter = cursor;
					}
					loadPlayerSprite(cursor);
				}

				if (downHeld && !downPending) {
					downPending = true;
					playSound(sfxClick);
					cursor += 4;
					if (cursor > 7) {
						cursor = 7;
					}
					if (saveData.characterUnlocked[cursor]) {
						saveData.currentCharacter = cursor;
					}
					loadPlayerSprite(cursor);
				}

				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				backBufferCanvas.drawBitmap(sprites[30], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 30;
				scratchY = 24;
				destRect.set(scratchX, scratchY, scratchX + 61, scratchY + 8);
				srcRect.set(82, 98, 82 + 60, 106);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 60;
				scratchY = 32;
				if (this.saveData.arcadeModeEnabled) {
					scratchY += 8;
				}

				stageFrames++;
				// Nine cells 24 pixels apart from screenWidth / 2 - 60 wrap when x passes the
				// centre + 48, so rows hold five: 0-4 and 5-8. Locked cells draw a locked tile
				// unless unlockAll is set, and the cursor cell animates the loaded character.
				for (int i = 0; i < 9; i++) {
					destRect.set(scratchX + 4, scratchY + 4, scratchX + 20, scratchY + 20);
					if (!saveData.characterUnlocked[i] && !unlockAll) {
						srcRect.set(i << 4, 16, (i << 4) + 16, 32);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
					} else if (i == cursor) {
						// The selected character advances one 16-pixel column every 3 frames up to
						// 160. At column 128 it usually jumps back to 32, going on only when
						// randomInt(8) is 4 (one time in eight), so the later columns play rarely.
						if (hero.frameTimer > 0 && hero.animCol < 160) {
							hero.frameTimer--;
						} else {
							hero.frameTimer = 2;
							hero.animCol += 16;
							if (hero.animCol == 128 && randomInt(8) != 4) {
								hero.animCol = 32;
							}
							if (hero.animCol > 160) {
								hero.animCol = 0;
							}
						}

						srcRect.set(hero.animCol, 0, hero.animCol + 16, 16);
						backBufferCanvas.drawBitmap(sprites[0], srcRect, destRect, paint);
					} else {
						srcRect.set(i << 4, 0, (i << 4) + 16, 16);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
					}
					if (inputReady && lastTouchX >= (scratchX) && lastTouchY >= (scratchY) && lastTouchX <= ((scratchX) + 24) && lastTouchY <= ((scratchY) + 24)) {
						inputReady = false;
						if (saveData.characterUnlocked[i]) {
							saveData.currentCharacter = i;
						}
						loadPlayerSprite(i);
						playSound(sfxClick);
						cursor = i;
					}

					if (i == cursor) {
						destRect.set(scratchX, scratchY, scratchX + 3, scratchY + 3);
						srcRect.set(123, 0, 126, 3);
						backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
						destRect.set(scratchX + 21, scratchY, scratchX + 24, scratchY + 3);
						srcRect.set(127, 0, 130, 3);
						backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
						destRect.set(scratchX, scratchY + 21, scratchX + 3, scratchY + 24);
						srcRect.set(123, 5, 126, 8);
						backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
						destRect.set(scratchX + 21, scratchY + 21, scratchX + 24, scratchY + 24);
						srcRect.set(127, 5, 130, 8);
						backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
					}

					scratchX += 24;
					if (scratchX > ((screenWidth >> 1) + 48)) {
						scratchX = (screenWidth >> 1) - 60;
						scratchY += 24;
					}
				}

				scratchX = (screenWidth >> 1) - 66;
				scratchY = 104;

				if (this.saveData.arcadeModeEnabled) {
					scratchY += 8;
				}
				paint.setAlpha(120);
				destRect.set(scratchX, scratchY, scratchX + 132, scratchY + 22);
				srcRect.set(0, 186, 132, 186 + 22);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				paint.setAlpha(255);
				// The info panel shows, for a locked character, a fixed caption and a line from
				// sprites[25] chosen by cursor; for an unlocked one, its own line from
				// sprites[25].
				if (cursor >= 0 && !saveData.characterUnlocked[cursor]) {
					scratchX = (screenWidth >> 1) - 21;
					scratchY += 3;
					destRect.set(scratchX, scratchY, scratchX + 42, scratchY + 8);
					srcRect.set(70, 208, 70 + 42, 216);
					backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

					scratchY += 12;
					switch (cursor) {
					case 1:
						scratchX = (screenWidth >> 1) - 29;
						destRect.set(scratchX, scratchY, scratchX + 58, scratchY + 5);
						srcRect.set(0, 72, 0 + 58, 77);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 2:
						scratchX = (screenWidth >> 1) - 29;
						destRect.set(scratchX, scratchY, scratchX + 58, scratchY + 5);
						srcRect.set(0, 77, 58, 82);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 3:
						scratchX = (screenWidth >> 1) - 19;
						destRect.set(scratchX, scratchY, scratchX + 37, scratchY + 5);
						srcRect.set(58, 77, 58 + 37, 82);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 4:
						scratchX = (screenWidth >> 1) - 29;
						destRect.set(scratchX, scratchY, scratchX + 58, scratchY + 5);
						srcRect.set(0, 82, 58, 87);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 5:
						scratchX = (screenWidth >> 1) - 12;
						destRect.set(scratchX, scratchY, scratchX + 23, scratchY + 5);
						srcRect.set(59, 72, 82, 77);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 6:
						scratchX = (screenWidth >> 1) - 12;
						destRect.set(scratchX, scratchY, scratchX + 23, scratchY + 5);
						srcRect.set(59, 72, 82, 77);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 7:
						scratchX = (screenWidth >> 1) - 26;
						destRect.set(scratchX, scratchY, scratchX + 53, scratchY + 5);
						srcRect.set(59, 82, 59 + 53, 87);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 8:
						scratchX = (screenWidth >> 1) - 26;
						destRect.set(scratchX, scratchY, scratchX + 58, scratchY + 5);
						srcRect.set(84, 72, 84 + 58, 0x4d);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					default:
						break;
					}
				} else {
					scratchY += 3;
					switch (cursor) {
					case 0:
						scratchX = (screenWidth >> 1) - 14;
						destRect.set(scratchX, scratchY, scratchX + 28, scratchY + 8);
						srcRect.set(0, 32, 28, 0x28);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 1:
						scratchX = (screenWidth >> 1) - 49;
						destRect.set(scratchX, scratchY, scratchX + 98, scratchY + 8);
						srcRect.set(0, 40, 98, 48);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 2:
						scratchX = (screenWidth >> 1) - 35;
						destRect.set(scratchX, scratchY, scratchX + 70, scratchY + 8);
						srcRect.set(28, 32, 28 + 70, 40);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 3:
						scratchX = (screenWidth >> 1) - 54;
						destRect.set(scratchX, scratchY, scratchX + 108, scratchY + 8);
						srcRect.set(0, 48, 108, 56);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 4:
						scratchX = (screenWidth >> 1) - 21;
						destRect.set(scratchX, scratchY, scratchX + 42, scratchY + 8);
						srcRect.set(0, 56, 42, 64);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 5:
						scratchX = (screenWidth >> 1) - 25;
						destRect.set(scratchX, scratchY, scratchX + 51, scratchY + 8);
						srcRect.set(42, 56, 42 + 51, 64);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 6:
						scratchX = (screenWidth >> 1) - 14;
						destRect.set(scratchX, scratchY, scratchX + 28, scratchY + 8);
						srcRect.set(56, 64, 84, 72);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 7:
						scratchX = (screenWidth >> 1) - 14;
						destRect.set(scratchX, scratchY, scratchX + 28, scratchY + 8);
						srcRect.set(99, 32, 0x7f, 40);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 8:
						scratchX = (screenWidth >> 1) - 32;
						destRect.set(scratchX, scratchY, scratchX + 65, scratchY + 8);
						srcRect.set(84, 64, 0x95, 72);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					case 9:
						scratchX = (screenWidth >> 1) - 28;
						destRect.set(scratchX, scratchY, scratchX + 51, scratchY + 8);
						srcRect.set(0, 64, 56, 72);
						backBufferCanvas.drawBitmap(sprites[25], srcRect, destRect, paint);
						break;
					default:
						break;
					}

					// guest characters link to their games' store pages
					if (cursor == 2 || cursor == 3 || cursor == 4) {
						scratchX = (screenWidth >> 1) - 32;
						scratchY += 12;
						destRect.set(scratchX, scratchY, scratchX + 65, scratchY + 5);
						srcRect.set(86, 47, 0x97, 0x34);
						backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

						scratchX = (screenWidth >> 1) - 66;
						scratchY = 104;
						if (this.saveData.arcadeModeEnabled) {
							scratchY += 8;
						}
						// Touching the info panel while one of these characters is selected opens
						// its store page through an ACTION_VIEW intent, where a store can open it.
						if (inputReady && lastTouchX >= scratchX && lastTouchX <= (scratchX + 132) && lastTouchY >= scratchY && lastTouchY <= (scratchY + 22)) {
							inputReady = false;
							// When no activity can handle the intent, ActivityNotFoundException is
							// caught here and the tap does nothing.
							try {
							switch (cursor) {
							case 2: {
								final Intent intent2 = new Intent(Intent.ACTION_VIEW);
								intent2.setData(Uri.parse("market://details?id=com.example.partnergame1"));
								getActivity().startActivity(intent2);
								break;
							}
							case 3: {
								final Intent referralIntent = new Intent(Intent.ACTION_VIEW);
								referralIntent.setData(Uri.parse("market://details?id=com.example.partnergame2"));
								getActivity().startActivity(referralIntent);
								break;
							}
							case 4: {
								final Intent lastIntent = new Intent(Intent.ACTION_VIEW);
								lastIntent.setData(Uri.parse("market://details?id=com.example.partnergame3"));
								getActivity().startActivity(lastIntent);
								break;
							}
							default:
								break;
							}
							} catch (ActivityNotFoundException e) {
							}
						}
					}
				}

				scratchX = screenWidth - 16;
				scratchY = screenHeight - 6;
				destRect.set(scratchX, scratchY, scratchX + 15, scratchY + 5);
				srcRect.set(0x1d, 0x2f, 0x2c, 0x34);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				// The back label, jump or action fades back to the options screen.
				if ((jumpHeld && !jumpPending) || (actionHeld && !actionPending) || (inputReady && lastTouchX >= (screenWidth - 32) && lastTouchY >= (screenHeight - 24))) {
					if (jumpHeld) {
						jumpPending = true;
					} else if (actionHeld) {
						actionPending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 3;
					alpha = 0;
					idleTimer = 0;
				}
				break frame;

			// Credits
			case 10:
				paint.setAlpha(fadeAlpha);

				if (leftHeld && !leftPending && cursor > 0) {
					leftPending = true;
					cursor--;
					playSound(sfxClick);
				}
				if (rightHeld && !rightPending && cursor < 3) {
					rightPending = true;
					cursor++;
					playSound(sfxClick);
				}

				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				backBufferCanvas.drawBitmap(sprites[30], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 24;
				scratchY = 24;
				destRect.set(scratchX, scratchY, scratchX + 47, scratchY + 8);
				srcRect.set(107, 90, 107 + 47, 98);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 59;
				scratchY = (screenHeight >> 1) - 43;

				backBufferCanvas.drawBitmap(sprites[24], scratchX, scratchY, paint);

				// Two touch areas over the credits image open web pages through ACTION_VIEW
				// intents.
				if (inputReady && lastTouchX >= (scratchX + 82) && lastTouchX <= (scratchX + 82 + 30) && lastTouchY >= (scratchY + 7) && lastTouchY <= (scratchY + 7 + 13)) {
					inputReady = false;
					playSound(sfxClick);
					final Intent tintent = new Intent(Intent.ACTION_VIEW);
					tintent.setData(Uri.parse("http://twitter.com/exampledeveloper"));
					getActivity().startActivity(tintent);
				}
				if (inputReady && lastTouchX >= (scratchX + 73) && lastTouchX <= (scratchX + 73 + 30) && lastTouchY >= (scratchY + 32) && lastTouchY <= (scratchY + 32 + 13)) {
					inputReady = false;
					playSound(sfxClick);
					final Intent tintent = new Intent(Intent.ACTION_VIEW);
					tintent.setData(Uri.parse("http://twitter.com/examplecomposer"));
					getActivity().startActivity(tintent);
				}

				scratchX = screenWidth - 16;
				scratchY = screenHeight - 6;
				destRect.set(scratchX, scratchY, scratchX + 15, scratchY + 5);
				srcRect.set(0x1d, 0x2f, 0x2c, 0x34);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				if ((jumpHeld && !jumpPending) || (actionHeld && !actionPending) || (inputReady && lastTouchX >= (screenWidth - 32) && lastTouchY >= (screenHeight - 24))) {
					if (jumpHeld) {
						jumpPending = true;
					} else if (actionHeld) {
						actionPending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 3;
					alpha = 0;
					idleTimer = 0;
				}
				break frame;

			// Collected items
			case 11:
				paint.setAlpha(fadeAlpha);
				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				backBufferCanvas.drawBitmap(sprites[30], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 42;
				scratchY = 24;
				destRect.set(scratchX, scratchY, scratchX + 84, scratchY + 8);
				srcRect.set(118, 29, 118 + 84, 37);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 54;

				destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 7);
				srcRect.set(78 + 1, 57, 0x56, 0x40);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				// A tap around the arrow at the top left returns to the achievements screen at
				// once, without a fade.
				if (inputReady && lastTouchX >= (scratchX - 64) && lastTouchY >= (scratchY - 24) && lastTouchX <= (scratchX + 8) && lastTouchY <= (scratchY + 8)) {
					inputReady = false;
					playSound(sfxClick);
					menuState = 5;
				}
				scratchX = (screenWidth >> 1) - 63;
				scratchX = (screenWidth >> 1) - 24 * 2;
				scratchY = 42;

				if (this.saveData.arcadeModeEnabled) {
					scratchY += 8;
				}
				// Four item frames in a row, 24 pixels apart from the centre - 48; a collected
				// item is drawn inside its frame, and a tap on a frame selects it whether or not
				// it is collected.
				for (int i = 0; i < 4; i++) {
					if (this.saveData.collectedItems[i]) {
						destRect.set(scratchX, scratchY, scratchX + 12, scratchY + 12);
						srcRect.set(i * 12, 12, (i * 12) + 12, 0x18);
						backBufferCanvas.drawBitmap(sprites[11], srcRect, destRect, paint);
					}

					destRect.set(scratchX - 3, scratchY - 5, scratchX + 12 + 3, scratchY + 12 + 7);
					srcRect.set(0xa5, 0, 0xb7, 0x18);
					backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

					if (inputReady && lastTouchX >= (scratchX - 4) && lastTouchY >= (scratchY - 5) && lastTouchX <= (scratchX + 24) && lastTouchY <= (scratchY + 19)) {
						inputReady = false;
						playSound(sfxClick);
						cursor = i;
					}

					scratchX += 24;
					if (scratchX > ((screenWidth >> 1) + 48)) {
						scratchX = (screenWidth >> 1) - 24 * 2;
						scratchY += 24;
					}
				}

				scratchX = (screenWidth >> 1) - 66;
				scratchY = 114;

				if (this.saveData.arcadeModeEnabled) {
					scratchY += 8;
				}
				paint.setAlpha(120);
				destRect.set(scratchX, scratchY, scratchX + 132, scratchY + 22);
				srcRect.set(0, 186, 132, 186 + 22);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				paint.setAlpha(255);

				// Only a collected item shows its name. tweetMessage is set to that item's share text
				// on every frame it is shown, and a touch on the panel shares it.
				if (cursor >= 0 && this.saveData.collectedItems[cursor]) {
					scratchY += 3;
					switch (cursor) {
					case 0:
						scratchX = (screenWidth >> 1) - 28;
						destRect.set(scratchX, scratchY, scratchX + 57, scratchY + 8);
						srcRect.set(0, 0, 0 + 57, 8);
						backBufferCanvas.drawBitmap(sprites[7], srcRect, destRect, paint);
						tweetMessage = "I collected the Goldenegg in Chrono&Cash! did you? http://studio.example/chronocash #ChronoCash http://twitpic.com/a8wnt8";
						break;
					case 1:
						scratchX = (screenWidth >> 1) - 57;
						destRect.set(scratchX, scratchY, scratchX + 114, scratchY + 8);
						srcRect.set(0, 8, 114, 0x10);
						backBufferCanvas.drawBitmap(sprites[7], srcRect, destRect, paint);
						tweetMessage = "I collected the Cash Actionfigure in Chrono&Cash! did you? http://studio.example/chronocash #ChronoCash http://twitpic.com/a8wo9p";
						break;
					case 2:
						scratchX = (screenWidth >> 1) - 30;
						destRect.set(scratchX, scratchY, scratchX + 59, scratchY + 8);
						srcRect.set(50, 0, 50 + 59, 8);
						backBufferCanvas.drawBitmap(sprites[7], srcRect, destRect, paint);
						tweetMessage = "I collected a Retro Ghost figure in Chrono&Cash! did you? http://studio.example/chronocash #ChronoCash http://twitpic.com/a8wofy";
						break;
					case 3:
						scratchX = (screenWidth >> 1) - 50;
						destRect.set(scratchX, scratchY, scratchX + 100, scratchY + 8);
						srcRect.set(0, 0x10, 100, 0x18);
						backBufferCanvas.drawBitmap(sprites[7], srcRect, destRect, paint);
						tweetMessage = "I collected the Golden Meganoid statue in Chrono&Cash! did you? http://studio.example/chronocash #ChronoCash http://twitpic.com/a8wol2";
						break;
					default:
						break;
					}

					scratchY += 10;
					scratchX = (screenWidth >> 1) - 10;
					destRect.set(scratchX, scratchY, scratchX + 20, scratchY + 5);
					srcRect.set(79, 66, 79 + 20, 71);
					backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
					scratchX = (screenWidth >> 1) - 66;
					scratchY = 114;
					if (inputReady && lastTouchX >= scratchX && lastTouchY >= scratchY && lastTouchX <= (scratchX + 132) && lastTouchY <= (scratchY + 32)) {
						inputReady = false;
						playSound(sfxClick);
						shareTweet();
					}
				}

				scratchX = screenWidth - 16;
				scratchY = screenHeight - 6;
				destRect.set(scratchX, scratchY, scratchX + 15, scratchY + 5);
				srcRect.set(0x1d, 0x2f, 0x2c, 0x34);
				paint.setAlpha(fadeAlpha);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

				if ((inputReady && lastTouchX >= (scratchX) && lastTouchY >= (screenHeight - 16 - 32) && lastTouchX <= (scratchX + 32)) || (actionHeld && !actionPending) || (jumpHeld && !jumpPending)) {
					if (jumpHeld) {
						jumpPending = true;
					} else if (actionHeld) {
						actionPending = true;
					} else {
						inputReady = false;
					}
					playSound(sfxClick);
					lastState = 1;
					alpha = 0;
				}
				break frame;

			// Controller hint
			case 12:
				paint.setAlpha(255);
				scratchX = 142 - (screenWidth >> 1);
				if (scratchX < 0) {
					scratchX = 0;
				}
				scratchY = 0;
				destRect.set(0, 0, screenWidth, screenHeight);
				srcRect.set(0, 0, screenWidth, screenHeight);
				backBufferCanvas.drawBitmap(sprites[30], srcRect, destRect, paint);

				scratchX = (screenWidth >> 1) - 120;
				scratchY = (screenHeight >> 1) - 60;
				destRect.set(scratchX, scratchY, scratchX + 240, scratchY + 100);
				srcRect.set(0, 24, 240, 24 + 100);
				backBufferCanvas.drawBitmap(powerBitmap, srcRect, destRect, paint);

				// Action, fire or select starts the world intro; the hint was already marked as
				// shown in the profile when it opened.
				if ((actionHeld && !actionPending) || (fireHeld && !firePending) || (selectHeld && !selectPending)) {
					if (actionHeld) {
						actionPending = true;
					} else if (fireHeld) {
						firePending = true;
					} else {
						selectPending = true;
					}
					playSound(sfxClick);
					loadCutscene();
				}
				break frame;

			default:
				break frame;
			}
		case 51:
			// Builds the room and resets per-room state: camera, timers (stageFrames 0 restarts
			// the input delay and banners), no game over, no coin yet, bonus available, water
			// below the screen. It then switches to stage 43, which this switch has no case for,
			// and a type-3 effect marks the hero's arrival.
			paused = false;
			loadLevel();
			highlightIndex = -1;
			levelDoneTimer = 0;
			if (this.saveData.arcadeModeEnabled) {
				cameraX = 0;
				cameraY = 240 - screenHeight;
			} else {
				cameraX = -(screenWidth - 240 >> 1);
				cameraY = 0;
			}
			timeLeft = 100;
			timeTick = 0;
			stageFrames = 0;
			endTimer = -1;
			coinPlaced = false;
			hasBonus = true;
			stageMode = 43;
			floorY = screenHeight;
			spawnEffect(hero.x, hero.y, 3, 0);
			break;
		case 52:
			// pause menu
			paused = true;
			// Draws the room as it stands and, with a controller connected, blinks its status 4
			// frames of every 8.
			drawFrame();
			if (controllerConnected) {
				if (controllerPaired) {
					if (frameCount % 8 < 4) {
						scratchX = (screenWidth >> 1) - 33;
						scratchY = 4;
						destRect.set(scratchX, scratchY, scratchX + 67, scratchY + 6);
						srcRect.set(0, 7, 67, 13);
						backBufferCanvas.drawBitmap(powerBitmap, srcRect, destRect, paint);
					}
				} else if (controllerSearching && frameCount % 8 < 4) {
					scratchX = (screenWidth >> 1) - 31;
					scratchY = 4;
					destRect.set(scratchX, scratchY, scratchX + 63, scratchY + 6);
					srcRect.set(0, 0, 63, 6);
					backBufferCanvas.drawBitmap(powerBitmap, srcRect, destRect, paint);
				}
			}
			if (leftHeld && !leftPending) {
				leftPending = true;
				cursor--;
				if (cursor < 0) {
					cursor = 0;
				}
			}
			if (rightHeld && !rightPending) {
				rightPending = true;
				// Right from no selection goes straight to the second button; the cursor stays
				// within 0-1.
				if (cursor == -1) {
					cursor = 1;
				} else {
					cursor++;
				}
				if (cursor > 1) {
					cursor = 1;
				}
			}
			if (fadeAlpha < alpha) {
				fadeAlpha += 16;
				if (fadeAlpha > alpha) {
					fadeAlpha = alpha;
				}
			} else if (fadeAlpha > alpha) {
				fadeAlpha -= 16;
				if (fadeAlpha < alpha) {
					fadeAlpha = alpha;
				}
			}
			// menuState counts frames here, up to 100. The caption scales by menuState / 12, full
			// size at 12 and 1.25 at 15; from 16 the target alpha drops to 0 and the scale shrinks
			// as (32 - menuState) / 12 while fadeAlpha falls 16 per frame.
			if (menuState < 100) {
				menuState++;
			}
			if (fadeAlpha != 0) {
				if (menuState < 16) {
					alpha = 255;
				} else {
					alpha = 0;
				}
				paint.setAlpha(fadeAlpha);
				backBufferCanvas.save();
				scratchY = (screenHeight >> 1) - 16;
				if (menuState < 16) {
					scaleMatrix.setScale(0.020833334F * (menuState << 2), 0.020833334F * (menuState << 2), screenWidth >> 1, scratchY);
				} else {
					scaleMatrix.setScale(0.020833334F * (32 - menuState << 2), 0.020833334F * (32 - menuState << 2), screenWidth >> 1, scratchY);
				}
				backBufferCanvas.concat(scaleMatrix);
				scratchX = (screenWidth >> 1) - 75;
				scratchY = (screenHeight >> 1) - 35;
				destRect.set(scratchX, scratchY, scratchX + 149, scratchY + 36);
				srcRect.set(0, 69, 149, 105);
				backBufferCanvas.drawBitmap(sprites[8], srcRect, destRect, paint);
				backBufferCanvas.restore();
			}
			paint.setAlpha(255);
			scratchY = (screenHeight >> 1) - 4 + pauseSlide;
			// A 30-pixel translucent white band is drawn through a replacing clip; the clip is set
			// back to the whole buffer before the case ends.
			paint.setARGB(128, 255, 255, 255);
			backBufferCanvas.clipRect(0.0F, scratchY, screenWidth, scratchY + 30, Region.Op.REPLACE);
			backBufferCanvas.drawPaint(paint);
			paint.setAlpha(255);
			if (this.saveData.arcadeModeEnabled) {
				scratchX = (screenWidth >> 1) - 71;
			} else {
				scratchX = (screenWidth >> 1) - 64;
			}
			scratchY = (screenHeight >> 1) + pauseSlide;
			if (cursor == 0) {
				destRect.set(scratchX - 2, scratchY - 2, scratchX + 66, scratchY + 26);
			} else {
				destRect.set(scratchX, scratchY, scratchX + 62, scratchY + 22);
			}
			srcRect.set(27, 16, 58, 27);
			backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
			// Resume (button 0) returns to play with stage 43; quit (button 1) or the jump key
			// returns to the main menu with music.
			if (inputReady && lastTouchX >= scratchX && lastTouchY >= scratchY && lastTouchX <= scratchX + 62 && lastTouchY <= scratchY + 22 || fireHeld && !firePending && cursor == 0) {
				if (fireHeld) {
					firePending = true;
				} else {
					inputReady = false;
				}
				playSound(sfxClick);
				paused = false;
				stageMode = 43;
			}
			if (this.saveData.arcadeModeEnabled) {
				scratchX = (screenWidth >> 1) + 5;
			} else {
				scratchX = (screenWidth >> 1) + 15;
			}
			scratchY = screenHeight >> 1;
			if (cursor == 1) {
				destRect.set(scratchX - 2, scratchY - 2, scratchX + 58, scratchY + 26);
			} else {
				destRect.set(scratchX, scratchY, scratchX + 54, scratchY + 22);
			}
			srcRect.set(30, 54, 57, 65);
			backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
			if (inputReady && lastTouchX >= scratchX && lastTouchY >= scratchY && lastTouchX <= scratchX + 62 && lastTouchY <= scratchY + 22 || fireHeld && !firePending && cursor == 1) {
				if (fireHeld) {
					firePending = true;
				} else {
					inputReady = false;
				}
				playSound(sfxClick);
				paused = false;
				gotoMenu(true);
			}
			backBufferCanvas.clipRect(0.0F, 0.0F, screenWidth, screenHeight, Region.Op.REPLACE);
			if (jumpHeld && !jumpPending) {
				jumpPending = true;
				paused = false;
				gotoMenu(true);
			}
			break;
		case 55:
			// level intro cutscene
			hero.leftHeld = false;
			// The script sets the hero's input each frame, so all three flags are cleared first.
			// The intro frame and the caption under it come from sprites[31], and cycled picks the
			// wider caption.
			hero.rightHeld = false;
			hero.jumpHeld = false;
			paint.setARGB(255, 0, 0, 0);
			backBufferCanvas.drawPaint(paint);
			scratchX = (screenWidth >> 1) - 70;
			scratchY = (screenHeight >> 1) - 56 >> 3 << 3;
			destRect.set(scratchX, scratchY, scratchX + 140, scratchY + 80);
			srcRect.set(0, 0, 140, 80);
			backBufferCanvas.drawBitmap(sprites[31], srcRect, destRect, paint);
			switch (gameMode) {
			case 1:
				scratchY = ((screenHeight >> 1) - 56 >> 3 << 3) + 86;
				if (cycled) {
					scratchX = (screenWidth >> 1) - 68;
					destRect.set(scratchX, scratchY, scratchX + 136, scratchY + 17);
					srcRect.set(0, 80, 136, 97);
					backBufferCanvas.drawBitmap(sprites[31], srcRect, destRect, paint);
					break;
				}
				scratchX = (screenWidth >> 1) - 60;
				destRect.set(scratchX, scratchY, scratchX + 121, scratchY + 17);
				srcRect.set(0, 80, 121, 97);
				backBufferCanvas.drawBitmap(sprites[31], srcRect, destRect, paint);
				break;
			case 2:
				scratchY = ((screenHeight >> 1) - 56 >> 3 << 3) + 86;
				if (cycled) {
					scratchX = (screenWidth >> 1) - 55;
					destRect.set(scratchX, scratchY, scratchX + 110, scratchY + 17);
					srcRect.set(0, 80, 110, 97);
					backBufferCanvas.drawBitmap(sprites[31], srcRect, destRect, paint);
					break;
				}
				scratchX = (screenWidth >> 1) - 47;
				destRect.set(scratchX, scratchY, scratchX + 94, scratchY + 17);
				srcRect.set(0, 80, 94, 97);
				backBufferCanvas.drawBitmap(sprites[31], srcRect, destRect, paint);
				break;
			case 3:
				scratchY = ((screenHeight >> 1) - 34 >> 3 << 3) + 86;
				if (cycled) {
					scratchX = (screenWidth >> 1) - 45;
					destRect.set(scratchX, scratchY, scratchX + 90, scratchY + 17);
					srcRect.set(0, 80, 90, 97);
					backBufferCanvas.drawBitmap(sprites[31], srcRect, destRect, paint);
					break;
				}
				scratchX = (screenWidth >> 1) - 38;
				destRect.set(scratchX, scratchY, scratchX + 76, scratchY + 17);
				srcRect.set(0, 80, 76, 97);
				backBufferCanvas.drawBitmap(sprites[31], srcRect, destRect, paint);
				break;
			case 4:
				scratchY = ((screenHeight >> 1) - 34 >> 3 << 3) + 86;
				if (cycled) {
					scratchX = (screenWidth >> 1) - 60;
					destRect.set(scratchX, scratchY, scratchX + 120, scratchY + 17);
					srcRect.set(0, 80, 120, 97);
					backBufferCanvas.drawBitmap(sprites[31], srcRect, destRect, paint);
					break;
				}
				scratchX = (screenWidth >> 1) - 52;
				destRect.set(scratchX, scratchY, scratchX + 103, scratchY + 17);
				srcRect.set(0, 80, 103, 97);
				backBufferCanvas.drawBitmap(sprites[31], srcRect, destRect, paint);
				break;
			case 5:
				scratchY = ((screenHeight >> 1) - 34 >> 3 << 3) + 86;
				if (cycled) {
					scratchX = (screenWidth >> 1) - 52;
					destRect.set(scratchX, scratchY, scratchX + 104, scratchY + 17);
					srcRect.set(0, 80, 104, 97);
					backBufferCanvas.drawBitmap(sprites[31], srcRect, destRect, paint);
					break;
				}
				scratchX = (screenWidth >> 1) - 45;
				destRect.set(scratchX, scratchY, scratchX + 90, scratchY + 17);
				srcRect.set(0, 80, 90, 97);
				backBufferCanvas.drawBitmap(sprites[31], srcRect, destRect, paint);
				break;
			case 99:
				scratchX = (screenWidth >> 1) - 41;
				scratchY = ((screenHeight >> 1) - 34 >> 3 << 3) + 86;
				destRect.set(scratchX, scratchY, scratchX + 82, scratchY + 17);
				srcRect.set(0, 80, 82, 97);
				backBufferCanvas.drawBitmap(sprites[31], srcRect, destRect, paint);
				break;
			default:
				break;
			}
			scratchX = (screenWidth >> 1) - 70;
			scratchY = (screenHeight >> 1) - 56 >> 3 << 3;
			// Each intro is a small script on cutsceneStep: walk to an x mark, wait cutsceneDelay
			// frames, act, and finally release the intro sheets and switch to stage 51 to build
			// the first room, returning before this frame is drawn. Marks are pixels relative to
			// the window's left edge in scratchX.
			cutsceneSwitch: switch (cutscene) {
			case 1:
				switch (cutsceneStep) {
				case 0:
					if (hero.x < scratchX + 140) {
						hero.rightHeld = true;
						break cutsceneSwitch;
					}
					cutsceneStep = 1;
					cutsceneDelay = 24;
					hero.rightHeld = false;
					break cutsceneSwitch;
				case 1:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						break cutsceneSwitch;
					}
					// The hero switches to state 6 and three type-10 movers appear on the tiles at
					// and right of him, each with subPhase 4; cutsceneStep holds their slots only
					// until it moves on to 2.
					hero.state = 6;
					cutsceneStep = spawnActor(10, hero.x >> 3, (hero.y >> 3) + 1, 0, 0);
					actors[cutsceneStep].subPhase = 4;
					cutsceneStep = spawnActor(10, (hero.x >> 3) + 1, (hero.y >> 3) + 1, 1, 0);
					actors[cutsceneStep].subPhase = 4;
					cutsceneStep = spawnActor(10, (hero.x >> 3) + 2, (hero.y >> 3) + 1, 2, 0);
					actors[cutsceneStep].subPhase = 4;
					cutsceneStep = 2;
					break cutsceneSwitch;
				case 2:
					if (hero.x > scratchX - 32) {
						hero.leftHeld = true;
						break cutsceneSwitch;
					}
					cutsceneStep = 3;
					cutsceneDelay = 64;
					break cutsceneSwitch;
				case 3:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						break cutsceneSwitch;
					}
					releaseBitmaps();
					stageMode = 51;
					return;
				default:
					break cutsceneSwitch;
				}
			case 2:
				switch (cutsceneStep) {
				case 0:
					if (hero.x < scratchX + 140) {
						hero.rightHeld = true;
					} else {
						cutsceneStep = 1;
						cutsceneDelay = 24;
					}
					hero.jumpHeld = false;
					// jumpHeld is cleared every frame and set only inside two x ranges, the first
					// also requiring the hero to be grounded.
					if (hero.x > scratchX + 22 && hero.x < scratchX + 40 && hero.grounded) {
						hero.jumpHeld = true;
						break cutsceneSwitch;
					}
					if (hero.x > scratchX + 48 && hero.x < scratchX + 80) {
						hero.jumpHeld = true;
					}
					break cutsceneSwitch;
				case 1:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						break cutsceneSwitch;
					}
					cutsceneStep = 2;
					break cutsceneSwitch;
				case 2:
					if (hero.x > scratchX - 16) {
						hero.leftHeld = true;
						break cutsceneSwitch;
					}
					cutsceneStep = 3;
					cutsceneDelay = 40;
					break cutsceneSwitch;
				case 3:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						break cutsceneSwitch;
					}
					releaseBitmaps();
					stageMode = 51;
					return;
				default:
					break cutsceneSwitch;
				}
			case 3:
				switch (cutsceneStep) {
				case 0:
					if (hero.x < scratchX + 32) {
						hero.rightHeld = true;
						break cutsceneSwitch;
					}
					hero.rightHeld = false;
					cutsceneStep = 1;
					cutsceneDelay = 24;
					break cutsceneSwitch;
				case 1:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						break cutsceneSwitch;
					}
					cutsceneStep = 2;
					hero.jumpHeld = true;
					break cutsceneSwitch;
				case 2:
					if (hero.x < scratchX + 140) {
						hero.rightHeld = true;
					} else {
						cutsceneStep = 3;
						cutsceneDelay = 40;
					}
					hero.jumpHeld = false;
					if (hero.x > scratchX + 48 && hero.x < scratchX + 64 && hero.grounded) {
						hero.jumpHeld = true;
					}
					break cutsceneSwitch;
				case 3:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						break cutsceneSwitch;
					}
					releaseBitmaps();
					stageMode = 51;
					return;
				default:
					break cutsceneSwitch;
				}
			case 4:
				switch (cutsceneStep) {
				case 0:
					if (hero.x < scratchX + 140) {
						hero.rightHeld = true;
					} else {
						cutsceneStep = 1;
						cutsceneDelay = 24;
					}
					if (hero.x > 28 && hero.x < 38) {
						hero.jumpHeld = true;
					}
					if (hero.x > 79 && hero.x < 92) {
						hero.jumpHeld = true;
					}
					break;
				default:
					break;
				}
				// the water rises until it reaches the top of the frame
				if (floorY > scratchY + 8) {
					floorY--;
					break;
				}
				releaseBitmaps();
				stageMode = 51;
				return;
			case 5:
				switch (cutsceneStep) {
				case 0:
					if (hero.x < scratchX + 84) {
						hero.rightHeld = true;
						break cutsceneSwitch;
					}
					cutsceneStep = 1;
					cutsceneDelay = 24;
					break cutsceneSwitch;
				case 1:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						// While waiting, every 8 frames the hero is pushed against his facing,
						// turning him back and forth.
						if (cutsceneDelay % 8 == 0) {
							if (hero.facing > 0) {
								hero.leftHeld = true;
							} else {
								hero.rightHeld = true;
							}
						}
						break cutsceneSwitch;
					}
					cutsceneStep = 2;
					hero.stopMoving();
					cutsceneDelay = 44;
					break cutsceneSwitch;
				case 2:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						break cutsceneSwitch;
					}
					releaseBitmaps();
					stageMode = 51;
					return;
				default:
					break cutsceneSwitch;
				}
			case 99:
				switch (cutsceneStep) {
				case 0:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						break cutsceneSwitch;
					}
					cutsceneStep = 1;
					break cutsceneSwitch;
				case 1:
					if (hero.x > scratchX + 50) {
						hero.leftHeld = true;
						break cutsceneSwitch;
					}
					cutsceneStep = 2;
					cutsceneDelay = 48;
					hero.jumpHeld = true;
					break cutsceneSwitch;
				case 2:
					if (cutsceneDelay > 0) {
						cutsceneDelay--;
						break cutsceneSwitch;
					}
					cutsceneStep = 3;
					break cutsceneSwitch;
				case 3:
					if (hero.x < scratchX + 140) {
						hero.rightHeld = true;
						break cutsceneSwitch;
					}
					// The reveal ends on the character screen with the current character selected,
					// instead of building a room.
					releaseBitmaps();
					gotoMenu(true);
					menuState = 8;
					cursor = saveData.currentCharacter;
					loadPlayerSprite(cursor);
					return;
				default:
					break cutsceneSwitch;
				}
			default:
				break;
			}
			hero.update(tileMap, mapWidth, mapHeight, true);
			updateActors();
			updateEffects();
			scratchY = (screenHeight >> 1) - 56 >> 3 << 3;
			backBufferCanvas.clipRect(scratchX, scratchY, scratchX + 140, scratchY + 80, Region.Op.REPLACE);
			drawActors(0, backBufferCanvas);
			hero.draw(sprites[0], cameraX, cameraY, backBufferCanvas, paint);
			drawActors(1, backBufferCanvas);
			drawActors(2, backBufferCanvas);
			drawEffects(backBufferCanvas);
			if (cutscene == 4) {
				scratchX = (screenWidth >> 1) - 70;
				scratchY = (screenHeight >> 1) - 56 >> 3 << 3;
				destRect.set(scratchX, floorY, scratchX + 140, scratchY + 80);
				srcRect.set(scratchX, floorY, scratchX + 140, scratchY + 80);
				paint.setAlpha(116);
				backBufferCanvas.drawBitmap(sprites[27], srcRect, destRect, paint);
				paint.setAlpha(255);
				destRect.set(scratchX, scratchY + 75, scratchX + 5, scratchY + 80);
				srcRect.set(127, 82, 132, 87);
				backBufferCanvas.drawBitmap(sprites[31], srcRect, destRect, paint);
				destRect.set(scratchX + 135, scratchY + 75, scratchX + 140, scratchY + 80);
				srcRect.set(135, 82, 140, 87);
				backBufferCanvas.drawBitmap(sprites[31], srcRect, destRect, paint);
				destRect.set(scratchX, scratchY, scratchX + 5, scratchY + 5);
				srcRect.set(127, 87, 132, 93);
				backBufferCanvas.drawBitmap(sprites[31], srcRect, destRect, paint);
				destRect.set(scratchX + 135, scratchY, scratchX + 140, scratchY + 5);
				srcRect.set(135, 87, 140, 93);
				backBufferCanvas.drawBitmap(sprites[31], srcRect, destRect, paint);
			}
			backBufferCanvas.clipRect(0.0F, 0.0F, screenWidth, screenHeight, Region.Op.REPLACE);
			if (showSkip) {
				showSkip = false;
				scratchX = screenWidth - 47;
				scratchY = screenHeight - 7;
				destRect.set(scratchX, scratchY, scratchX + 45, scratchY + 5);
				srcRect.set(98, 74, 143, 79);
				backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
				if (inputReady && lastTouchX > 0.0F && lastTouchY > 0.0F) {
					inputReady = false;
					releaseBitmaps();
					stopSound(loopSound);
					loopSound = 0;
					stageMode = 51;
					return;
				}
			}
			break;
		default:
			break;
		}
		drawPanel();
		animateBanner();
		// scale the finished frame onto the surface
		if (stageMode != 41 && backBuffer != null && drawCanvas != null) {
			destRect.set(0, 0, surfaceWidth, surfaceHeight);
			srcRect.set(0, 0, screenWidth, screenHeight);
			drawCanvas.drawBitmap(backBuffer, srcRect, destRect, paint);
		}
	}
    int dataD;
    final Runnable updateRunnable = new AppRaterTask(this);
    int[] levelDigits = new int[2];
    Runnable pendingRunnable;

    @Override
    public final void onRender()
    {
        int i;
        int j;
        int k;

        if (homeReleased) {
            if (homeHeld) {
                pauseGame();
            }

            if (startPressed) {
                pauseGame();
            }
        }


        //-- input handler
        if (stageFrames>=24 && !hero.skipInput) {
            hero.leftHeld=false;
            hero.rightHeld=false;
            hero.jumpHeld=false;
            hero.actionPressed=false;

            switch (saveData.controlScheme) {
                case 0:
                    i=pointerX.length;
                    while (--i>=0) {
                        float translatedY=screenHeight/100.0F*(100.0F/surfaceHeight*pointerY[i]);
                        float translatedX=screenWidth/100.0F*(100.0F/surfaceWidth*pointerX[i]);

                        // right half of the screen
                        if (translatedX>(screenWidth>>1)+16 && translatedY>0) {
                            hero.jumpHeld=true;
                        }

                        // bottom 128 pixels
                        if (translatedY>screenHeight-128) {
                            // bottom left?
                            if (translatedX>=0 && translatedX<saveData.buttonDistance+32) {
                                hero.leftHeld=true;
                            }

                            if (translatedX>saveData.buttonDistance+32 && translatedX<(screenWidth>>1)) {
                                hero.rightHeld=true;

                            }
                        }
                    }
                    break;

            }
            // toggle button in the top-right corner
            scratchX=screenWidth-24;
            scratchY=4;

            i=pointerX.length;
            while (--i>=0) {
                float translatedY=screenHeight/100.0F*(100.0F/surfaceHeight*pointerY[i]);
                float translatedX=screenWidth/100.0F*(100.0F/surfaceWidth*pointerX[i]);

                if (translatedX>=scratchX && translatedY>0 && translatedY<scratchY+20) {
                    if (paused) {
                        paused=false;

                    } else {
                        paused=true;

                    }
                    pauseGame();
                }
            }
            if (pauseHeld && !pausePending  || (jumpHeld && !jumpPending))  {
                if (jumpHeld) {
                    jumpPending=true;
                } else {
                    pausePending=true;
                }

                if (paused) {
                    paused=false;

                } else {
                    paused=true;

                }
                pauseGame();
            }

            if (leftHeld) {
                hero.leftHeld=true;
                leftPending=true;
            }

            if (rightHeld) {
                hero.rightHeld=true;
                rightPending=true;
            }

            if (upHeld || fireHeld) {
                hero.jumpHeld=true;

                if (fireHeld) {
                    firePending=true;

                } else {
                    if (upHeld) {
                        upPending=true;
                    }
                }
            }

            if (actionHeld && !actionPending) {
                actionPending=true;
                hero.actionPressed=true;
            }
        }



        //-- end input handler





        // world 3: spawn a falling actor every 200 frames
        if (gameMode==3) {
            if ((stageFrames - 24)%200==0) {
                if (stageFrames>24) {
                    int range=mapWidth-6;
                    spawnActor(12,ArcadeCanvas.random.nextInt(range)+3,-22,12,0);
                }
            }
        }








        // world 4: rising floor
        if (gameMode==4) {
            if (hero.dying && (floorY<screenHeight)) {
                floorY++;

            } else {
                if (saveData.arcadeModeEnabled) {
                    if (stageFrames>72) {
                        if (stageFrames%2==0) {
                            if (floorY>8) {
                                floorY--;
                            }
                        }
                    }
                } else {
                    if (stageFrames>116) {
                        if (stageFrames%2==0) {
                            if (floorY>8) {
                                floorY--;
                            }
                        }
                    }
                }
            }
            if (hero.y+2>=floorY) {
                hero.die();

            }
        }

        //---
        if (!paused) {
            // update hero
            hero.update(tileMap,mapWidth,mapHeight, false);

        }

        // place a coin on a free tile
        if ((!coinPlaced) && (stageFrames>128)) {
            j = 0;
            k = 256;
            while (j == 0 && k > 0) {
                scratchX = ArcadeCanvas.random.nextInt(mapWidth - 1);
                scratchY = ArcadeCanvas.random.nextInt(mapHeight - 1);

                if ((tileMap[scratchX + scratchY * mapWidth] == 0) && (tileMap[scratchX + (scratchY + 1) * mapWidth] > 0)) {
                    j = 1;
                    i = 0;
                    while (i < actors.length) {
                        if (actors[i].enabled == false && actors[i].behavior == 1) {
                            if ((actors[i].x + 12 >= (scratchX << 3)) && (actors[i].x <= (scratchX << 3) + 12)) {
                                if (((actors[i].y + 12 >= (scratchY << 3)) && (actors[i].y <= (scratchY << 3) + 12))) {
                                    // invalid location, it's already occupied by a coin
                                    j = 0;
                                }
                            }
                        }
                        i++;
                    }
                    // any chance we're under a player?
                    if (hero.x + 12>=(scratchX<<3) && hero.x<=(scratchX<<3)+12) {
                        if (hero.y + 12>=(scratchY<<3) && hero.y<=(scratchY<<3)+12) {
                            // dont place under a player
                            j=0;
                        }
                    }
                }
                k--;
            }

            if (j != 0) {

                if (!bonusCollected && ArcadeCanvas.random.nextInt(64)>24) {
                    // specific coin
                    j=ArcadeCanvas.random.nextInt(4);
                    k=5;
                    while (--k>=0) {
                        if (unlockedFlags[j]) {
                            spawnActor(9,scratchX, scratchY,11,-(j+1));

                            bonusCollected=true;
                            coinPlaced=true;
                            break;

                        } else {
                            j++;
                            if (j>5) {
                                j=5;
                            }
                        }
                    }
                }

                // no actor/coin spawned yet, make normal one
                if (!coinPlaced) {
                    spawnActor(9, scratchX, scratchY,11, coinIndex);
                }

                coinPlaced=true;



                spawnEffect(scratchX << 3, scratchY << 3,3,0);
            }
            playSound(sfxFlash);


        }

        // play sounds requested by the player
        if (hero.turnFx) {
            hero.turnFx=false;
            playSound(sfxCoin2);
        }

        if (hero.singleJumpFx) {
            hero.singleJumpFx=false;
            playSound(sfxJumpA);
        }

        if (hero.doubleJumpFx) {
            hero.doubleJumpFx=false;
            playSound(sfxJumpB);
        }

        if (hero.landFx) {
            hero.landFx=false;
            playSound(sfxLand);
        }
        if (hero.deathFx) {
            hero.deathFx=false;
            playSound(sfxDie);
        }
        if (hero.hitFx) {
            hero.hitFx=false;
            playSound(sfxFlash);
        }
        if (hero.extraLifeFx) {
            hero.extraLifeFx=false;
            playSound(sfx1Up);
        }


        //-- actors on screen
        updateActors();
        updateEffects();

        drawFrame();


        // player dies?
        if (hero.dying && hero.deathTimer==0) {
            hero.lives--;

            if (hero.lives>0) {
                // place player on last-known targettile
                hero.setPosition(startX,startY);
                levelDoneTimer=0;
                timeLeft=100;
                timeTick=0;
                stageFrames=0;
                floorY=screenHeight;

                spawnEffect(hero.x,hero.y,3,0);

                // reset actors
                j=0;
                while (j<actors.length) {
                    if (actors[j].enabled==false) {
                        actors[j].resetState();
                    }
                    j++;
                }
            }
        }

        // last life lost: start game over
        if (hero.dying && hero.lives==1) {
            if (endTimer<0) {
                endTimer = 0;
            }
        }

        if (endTimer>=0) {
            // freeze game
            hero.dying=true;
            hero.skipInput=true;

            endTimer++;
            if (endTimer>96) {
                // tally up achievements
                if (gameMode==1) {
                    completedFirst=true;
                }
                if (hero.score>=5000) {
                    markCollected(4);
                }
                if (hero.score>=8000) {
                    if (!saveData.characterUnlocked[3]) {
                        achievedFlags[3]=true;
                    }
                }

                if (hero.score>=10000) {
                    markCollected(7);
                }
                if (hero.score>=15000) {
                    markCollected(10);
                }
                if (counters[2]>=20) {
                    markCollected(5);
                }
                if (counters[3]>=32) {
                    markCollected(11);
                }
                // reset game
                gotoMenu(false);

                // check if higher than top score!
                j=0;
                while (j<5) {
                    if (hero.score>=saveData.highScores[j]) {
                        break;
                    }
                    j++;
                }

                // Shifts lower entries down and drops the fifth. For 900,700,500,300,100 and a
                // score of 600, j is 2, 500 and 300 move to slots 3 and 4, and 100 is dropped.
                if (j<5) {
                    k=5;
                    while (--k>j) {
                        saveData.highScores[k]=saveData.highScores[k-1];
                        saveData.highNames[k]=saveData.highNames[k-1];
                    }
                    saveData.highScores[j]=hero.score;

                    highlightIndex=j;
                    // name this score!
                    menuState=6;

                    y.a(getContext(),Integer.toString(hero.score), Integer.toString(hero.score)+" points","uo");

                    // restore the last used name
                    entryIndex=0;
                    j=initials.length-1;

                    while (j>=0) {
                        initials[j]=saveData.lastNameIndex[j];
                        if (initials[j]>=0) {
                            entryIndex++;
                        }

                        j--;
                    }
                    // From here j only flags whether a new high score was entered (1) or not
                    // (0).
                    j=1;

                } else {
                    j=0;
                }
                if (j==0) {
                    // we're done if not yet in hi score

                    if (isStageDone()) {

                        menuState=7;

                        achievementsDone=false;

                        initLayout();
                    } else {
                        if (anyKeyDown()) {
                            startLevelSelect();

                        } else {
                            playMusic();
                        }
                    }
                }
                return;
            }
        }


        if (timeTick>0) {
            timeTick--;
        } else {
            timeTick=16;
            timeLeft--;
        }

        // A running game over holds the countdown, so the next room can't cancel it.
        if (bagsLeft==0 && endTimer<0) {
            hero.skipInput=true;

            if (levelDoneTimer==0) {
                alpha=255;
                hero.stopMoving();
            }

            levelDoneTimer++;

            if ((levelDoneTimer>32 && !hasBonus) || (hasBonus && levelDoneTimer>96)) {
                if (hero.lives==3) {
                    markCollected(0);
                }
                // bonus added?
                if (hasBonus) {
                    hero.addScore(bonus);
                    if (bonus<8000) {
                        bonus=bonus<<1;
                    }

                    if (levelNumber==1) {
                        bonusLevel1=true;
                    }

                    if (gameMode==3 && levelNumber==1) {
                        markCollected(15);
                    }

                    if (levelNumber==2) {
                        bonusLevel2=true;
                    }
                    if (levelNumber==3) {
                        bonusLevel3=true;

                        if (bonusLevel1 && bonusLevel2) {
                            if (gameMode==1) {
                                markCollected(6);

                            }

                            if (gameMode==3) {
                                if (!saveData.characterUnlocked[7]) {
                                    achievedFlags[7]=true;
                                }
                            }

                            if (gameMode==2) {
                                markCollected(14);

                            }
                        }
                    }

                    if (gameMode==1 && levelNumber==1) {
                        markCollected(2);
                    }

                    if (gameMode==2 && levelNumber==1) {
                        markCollected(8);
                    }

                    if (gameMode==4 && levelNumber>1) {
                        scratchX=0;
                        if (bonusLevel1) {
                            scratchX++;
                        }
                        if (bonusLevel2) {
                            scratchX++;
                        }
                        if (bonusLevel3) {
                            scratchX++;
                        }
                        if (scratchX>=2) {
                            markCollected(16);
                        }
                    }

                    hasBonus = false;
                }

                stageMode = 51;

                if (gameMode==5) {
                    markCollected(17);
                }

                levelNumber++;

                if (hero.score>=40000) {
                    flagPending(1);
                }

                if (levelNumber > 3) {
                    // world completed
                    sprites[12]=null;

                    sprites[2]=null;
                    levelNumber = 1;

                    if (gameMode==1) {
                        markCollected(1);
                        if (!saveData.characterUnlocked[1]) {
                            achievedFlags[1]=true;
                        }
                        if (!hero.hurtPending) {
                            markCollected(12);
                        }
                        if (cycled) {
                            flagPending(3);
                        }
                    }
                    if (gameMode==2) {
                        markCollected(9);
                        if (!saveData.characterUnlocked[2]) {
                            achievedFlags[2]=true;
                        }
                    }
                    if (gameMode==3) {
                        if (!saveData.characterUnlocked[4]) {
                            achievedFlags[4]=true;
                        }
                        flagPending(0);
                    }
                    if (gameMode==4) {
                        if (!saveData.characterUnlocked[6]) {
                            achievedFlags[6]=true;
                        }
                    }
                    if (gameMode==5) {
                        flagPending(2);
                    }

                    if (gameMode>saveData.worldUnlocked) {
                        saveData.worldUnlocked = gameMode;
                    }

                    // next world

                    gameMode++;

                    if (gameMode>5) {
                        if (!saveData.characterUnlocked[8]) {
                            achievedFlags[8]=true;
                        }
                    }
                    if (gameMode>5) {
                        gameMode=1;
                        cycled=true;
                        bonusLevel1=false;
                        bonusLevel2=false;
                        bonusLevel3=false;
                    }

                    loadCutscene();
                }
            }
        }

        // fade this to alpha value
        if (fadeAlpha < alpha) {
            fadeAlpha += 16;
            if (fadeAlpha > alpha) {
                fadeAlpha = alpha;
            }
        } else {
            if (fadeAlpha > alpha) {
                fadeAlpha -= 16;

                if (fadeAlpha < alpha) {
                    fadeAlpha = alpha;
                }
            }
        }


        // level complete banner
        if (bagsLeft==0) {
            if (levelDoneTimer < 32) {
                if (levelDoneTimer < 16) {
                    alpha = 255;
                } else {
                    alpha = 0;
                }

                paint.setAlpha(fadeAlpha);
                backBufferCanvas.save();
                scratchY=screenHeight>>1;

                if (levelDoneTimer < 16) {
                    scaleMatrix.setScale(0.02083333333f*(levelDoneTimer << 2), 0.02083333333f*(levelDoneTimer << 2), screenWidth>>1, scratchY);
                } else {
                    scaleMatrix.setScale(0.02083333333f*(32 - levelDoneTimer << 2), 0.02083333333f*(32 - levelDoneTimer << 2), screenWidth>>1, scratchY);
                }


                backBufferCanvas.concat(scaleMatrix);
                scratchX = (screenWidth>>1)-71;
                scratchY = (screenHeight>>1)-35;

                destRect.set(scratchX, scratchY, scratchX+142, scratchY + 35);
                srcRect.set(0, 35, 142, 70);

                backBufferCanvas.drawBitmap(sprites[8], srcRect, destRect, paint);

                backBufferCanvas.restore();
                paint.setAlpha(255);
            }

            if (hasBonus) {
                if (levelDoneTimer > 20) {
                    if (levelDoneTimer==21) {
                        playSound(sfxCoin);
                    }


                    scratchX = (screenWidth >> 1) - 24;
                    scratchY = (screenHeight >> 1) + 8;
                    destRect.set(scratchX, scratchY, scratchX + 48, scratchY + 8);
                    srcRect.set(67, 82, 115, 90);
                    backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
                }
                scratchY+=16;

                if (levelDoneTimer > 28) {
                    if (levelDoneTimer==29) {
                        playSound(sfxCoin);
                    }
                    scratchX = screenWidth >> 1;
                    if (bonus>500) {
                        scratchX-=38;
                    } else {
                        scratchX-=34;
                    }

                    destRect.set(scratchX, scratchY, scratchX + 35, scratchY + 8);
                    srcRect.set(67, 90, 102, 98);
                    backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
                }

                if (levelDoneTimer>36) {
                    if (levelDoneTimer==37) {
                        playSound(sfxCoin);
                    }

                    splitDigits(bonus, digitBuf);

                    scratchX+=43;
                    // digits are 7 pixels wide, leading zeros are skipped
                    drewDigit=false;

                    j = 0;
                    while (j < 6) {
                        if (!(digitBuf[j]==0 && !drewDigit)) {
                            drewDigit = true;

                            srcRect.set(digitBuf[j] * 7, 65, digitBuf[j] * 7 + 7, 73);
                            destRect.set(scratchX, scratchY, scratchX + 7, scratchY + 8);
                            backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
                            scratchX += 7;
                        }
                        j++;
                    }
                }

            }
        }

        // level indicator
        if (stageFrames < 24) {
            scratchX = (screenWidth >> 1) - 22;
            if (levelNumber > 9) {
                scratchX -= 4;
            }
            scratchY = (screenHeight >> 1) + 24;
            destRect.set(scratchX, scratchY, scratchX + 34, scratchY + 16);
            srcRect.set(0, 82, 34, 98);
            backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

            splitDigits(levelNumber, levelDigits);

            scratchX += 44;
            if (levelNumber > 9) {
                destRect.set(scratchX, scratchY, scratchX + 8, scratchY + 16);
                srcRect.set(levelDigits[0] << 3, 0, (levelDigits[0] << 3) + 8, 16);
                backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);

                scratchX += 8;
            }
            destRect.set(scratchX, scratchY, scratchX + 8, scratchY + 16);
            srcRect.set(levelDigits[1] << 3, 0, (levelDigits[1] << 3) + 8, 16);
            backBufferCanvas.drawBitmap(sprites[5], srcRect, destRect, paint);
        }


        // level banner zooms in and out
        if (stageFrames > 24 && stageFrames < 56) {
            // This extra step makes stageFrames advance two per frame while the banner runs, so
            // the zoom takes about 16 frames.
            stageFrames++;

            if (stageFrames - 24 < 16) {
                alpha = 255;
            } else {
                alpha = 0;
            }

            backBufferCanvas.save();

            scratchY=screenHeight >> 1;

            if (stageFrames - 24 < 16) {
                scaleMatrix.setScale(0.02083333333f*((stageFrames - 24) << 2), 0.02083333333f*((stageFrames - 24) << 2), screenWidth>>1, scratchY);
            } else {
                scaleMatrix.setScale(0.02083333333f*(56 - stageFrames<< 2), 0.02083333333f*(56 - stageFrames<< 2), screenWidth>>1, scratchY);
            }


            backBufferCanvas.concat(scaleMatrix);
            scratchX = (screenWidth >> 1) - 45;
            scratchY = (screenHeight >> 1) - 35;
            destRect.set(scratchX, scratchY, scratchX + 89, scratchY + 35);
            srcRect.set(0, 0, 89, 35);
            backBufferCanvas.drawBitmap(sprites[8], srcRect, destRect, paint);

            backBufferCanvas.restore();
        }

        // game over banner
        if (endTimer > 0) {
            if (endTimer < 16) {
                alpha = 255;
            } else {
                alpha = 0;
            }
            if (fadeAlpha > 0) {
                paint.setAlpha(fadeAlpha);
                backBufferCanvas.save();
                scratchY=screenHeight >> 1;

                if (endTimer < 16) {
                    scaleMatrix.setScale(0.02083333333f*(endTimer << 2), 0.02083333333f*(endTimer << 2), screenWidth>>1, scratchY);
                } else {
                    scaleMatrix.setScale(0.02083333333f*(32 - endTimer<< 2), 0.02083333333f*(32 - endTimer << 2), screenWidth>>1, scratchY);
                }
                backBufferCanvas.concat(scaleMatrix);

                scratchX = (screenWidth >> 1) - 64;
                scratchY = (screenHeight >> 1) - 48;
                destRect.set(scratchX, scratchY, scratchX + 128, scratchY + 64);
                srcRect.set(0, 105, 128, 169);
                backBufferCanvas.drawBitmap(sprites[8], srcRect, destRect, paint);

                backBufferCanvas.restore();
            }
        }


        paint.setAlpha(255);


        //-- frame delivery
        stageFrames++;
        if (backBuffer != null) {
            if (drawCanvas != null) {
                destRect.set(0, 0, surfaceWidth, surfaceHeight);
                srcRect.set(0, 0, screenWidth, screenHeight);
                drawCanvas.drawBitmap(backBuffer, srcRect, destRect, paint);
            }
        }
    }

    public final void pauseGame() {
        stageMode=52;

        lastState=-1;
        menuState=0;
        cursor=-1;
        alpha=255;
        bobOffset=0;
        dataD=0;

        syncAchievements();
    }

    /**
     * Starts the music, only while music is enabled.
     */
    public final void playMusic() {
        if (saveData.musicEnabled) {
            musicPlayer.play();
        }
    }

    public final void initSound() {
        musicPlayer = new MusicPlayer(getContext());
    }

    private void stopMusic() {
        musicPlayer.pause();
    }

    private void quitGame() {
        getActivity().finish();
    }

    private void setPortrait() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void setLandscape() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    static int randomInt(int range) {
        return random.nextInt(range);
    }
}
