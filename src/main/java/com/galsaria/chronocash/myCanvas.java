package com.galsaria.chronocash;

import android.app.AlertDialog;
import android.content.Context;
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

/**
 * Game view. The constructor loads the save data and all sound effects before returning, so
 * creating it does that file and audio work on the calling thread.
 */
public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {
	static Bitmap backBuffer, splashBitmap;
	static Canvas drawCanvas2;

	public AlertDialog dialog;
	public static MusicPlayer gameEngine;
	public static SoundPool soundPool;
	
	static int scratchX, scratchY, screenWidth, screenHeight;
	static boolean globalFlag;
	static Rect destRect = new Rect();
	static Rect srcRect = new Rect();
	static Matrix scaleMatrix = new Matrix();
	static Handler sharedHandler = new Handler();
	
	final Handler handler= new Handler();
	
	final Runnable exitTask= new AppRaterTask(this);
		
	static Bitmap[] sprites;
		
	/**
	 * Sound ids start at 1 and index soundIds directly, so slot 0 is never loaded.
	 */
	public static int sfxSplash=1, sfxJumpA=2, sfxJumpB=3, sfxHitA=4, sfxClick=5, sfxHitB=6, sfxLand=7, sfxExplode=8, sfxDie=9, sfxFlash=10, sfxSpike=11, sfxArrow=12, sfxExplode2=13, sfxThrow=14, sfxCollect=15, sfxBounce=16;
	public static int sfxCoin=17, sfx1Up=18, sfxSpecial=19;
	public static int levelCodeFirst=20, levelCodeSecond=21, levelCodeThird=22, levelCodeFourth=23, levelCodeFifth=24, levelCodeBonus=25;
	public static int sfxAchieve=26, sfxCoin2=27, sfxBagLand=28;
	/**
	 * Must stay one above the highest sound id (28 gives 29), or the soundIds writes run past the
	 * array.
	 */
	public static int soundCount=29;
	int mapWidth =20;
	int mapHeight =15;
	boolean gameOver=false;
	boolean blinkOff=false;

	
	int lives=1;
	int borderA, borderB, borderC, fillA, fillB, fillC, fillD, fillE;

	boolean[] unlockedFlags=new boolean[32];
	int[] counters=new int[8];
	boolean[] achievedFlags=new boolean[32];
	int cursor;
	int cursorX, cursorY;
	int endTimer, frameCount2;
	int playerX, playerY, floorY, coinIndex;
	int coinCount, bagCount, startPos, lastChoice, lastState, frameCount;
	int[] intBuffer;
	boolean cycled, introDone, bonusRound, ended;
	boolean dead;
	boolean hitThree;
	int spareR;
	boolean flagT;


	int[] digitBuf= {0, 0, 0, 0, 0, 0};
	int[] bonus2={0, 0};
	int[] digitBuffer={0,0,0};
	
	int bonus;

	int startX, startY, reelX1, reelX2;
	int flashTime;
	int delayTime;
	int animFrame, animSpeed;
	boolean achievementsDone;
	
	int hudAlpha;
	boolean confirmFlag;
	int camX;
	int auxIndex, tileX, tileY;
	
	boolean completedFirst;
	
	int fadeStep;
	boolean fadeDone;
	int fadeAlphaIn;


	int scrollOffset;
	int pauseIndex;
	
	int menuState;
	
	int[] equipped=new int[3];
	
	
	int idleTimer;
	int visibleRows;
	int pageStart, rowIndex;
	
	float scrollVelocity;
	int halfWidthBound;
	
	int highlightIndex;

	int[] startPosTable={58, 8, 0, 30, 20, 1, 70, 16, 2};

	public int bgColor;
	
	static Player hero = new Player();
	static Sprite[] actors = new Sprite[128];
	static EnemyAi[] particles=new EnemyAi[256];
	
	int lastDroppedIndex;
	int bossHealth;
	int panelTargetY;
	String levelName;
	Bitmap powerBitmap;
	public String displayText;
	public int[] tileData = new int[48];
	public int[] soundIds=new int[soundCount];

	final Handler delayHandler;
	final Runnable delayRunnable;
	
	boolean[] collectedFlags=new boolean[100];
	int stepCount=0;
	Runnable dialogAction;
	SaveData saveData;
	
	public myCanvas(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		dialogAction=new ShowDialogTask(this);
		
		delayHandler = new Handler();
		delayRunnable = new TwitterShareTask(this);
		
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
		
		scrollOffset=-8+0;
		
		saveData=new SaveData();
		// saveInitials saves under this same name, so the two names must change together.
		saveData.load(getContext(), "chronocash");
		
		// -1 means no entry is highlighted. saveInitials indexes highNames with it, so it must
		// hold a valid slot before that call.
		highlightIndex=-1;
		
		// At most 14 effects play at once. Past that, SoundPool stops a stream of the lowest
		// priority, and every effect here uses priority 1.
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


		soundIds[levelCodeFirst]= soundPool.load(getContext(), R.raw.fxjingle1, 1);
		soundIds[levelCodeSecond]= soundPool.load(getContext(), R.raw.fxjingle2, 1);
		soundIds[levelCodeThird]= soundPool.load(getContext(), R.raw.fxjingle3, 1);
		soundIds[levelCodeFourth]= soundPool.load(getContext(), R.raw.fxjingle4, 1);
		soundIds[levelCodeFifth]= soundPool.load(getContext(), R.raw.fxjingle5, 1);
		soundIds[levelCodeBonus]= soundPool.load(getContext(), R.raw.fxjinglechar, 1);
		soundIds[sfxAchieve]= soundPool.load(getContext(), R.raw.fxachieve, 1);
		
		soundIds[sfxCoin2]= soundPool.load(getContext(), R.raw.fxslide, 1);
		soundIds[sfxBagLand]= soundPool.load(getContext(), R.raw.fxbagland, 1);
	}

	// Stores the entered letters as the name of the highlighted entry and saves
	private void saveInitials() {
		StringBuffer p = new StringBuffer();
		// Each equipped value is a letter offset from 'A' (65), so 0 gives 'A' and 2 gives 'C'.
		// Negative values are left out of the name but still copied into lastNameIndex. If all
		// three are negative, the stored name is empty.
		for (int i = 0; i < equipped.length; i++) {
			if (equipped[i] >= 0) {
				p.append((char)(65+equipped[i]));
			}
			saveData.lastNameIndex[i]=equipped[i];
		}
		saveData.highNames[highlightIndex]=p.toString();
		
		// Uses the same name as the load in the constructor.
		saveData.save(getContext(), "chronocash");
		menuState=6;
	}
}
