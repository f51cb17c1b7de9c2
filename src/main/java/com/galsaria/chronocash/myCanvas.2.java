package com.galsaria.chronocash;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.SurfaceHolder;
import com.galsaria.game.ArcadeCanvas;
import com.galsaria.twitter.OAuthVerify;
import com.galsaria.twitter.TwitterClient;

public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {

	static Bitmap[] sprites;
	static Player hero = new Player();
	int storedValue;
	int storedValue2;
	boolean cycled;
	int startX;
	int startY;
	String levelName;

	//map data
	int[] playfieldData;
	int room;
	int dataQ;
	int bannerTarget;

	final Handler handler = new Handler();
	final Runnable exitTask = new CanvasTask(this);

	int mapWidth = 20;
	int mapHeight = 15;

	final Handler delayHandler;
	final Runnable delayRunnable;
	DisplayConfig display;

	// builds the map, platforms, rows and actors of the current room for the current orientation
	private void loadLevel() {
		// Runs first so nothing from the previous room or orientation survives into the new
		// layout.
		clearAll();

		// Each room is defined twice, once per orientation, with its own coordinates. A layout
		// change in one orientation does not carry over to the other.
		if (display.portrait) {
			//portrait
			mapWidth=20;
			mapHeight=30;
			startX=10;
			startY=27;

			// Allocated only after mapWidth and mapHeight are set for this orientation, so the
			// array is 20*30 = 600 cells here and 30*20 = 600 in landscape, but with different row
			// lengths.
			playfieldData=new int[mapWidth*mapHeight];
			// The full-width floor on the last row (29 = mapHeight-1) is laid before the room
			// switch, so every room, including an unknown one, gets it.
			addPlatform(0,29,20);

			switch (room) {
			case 1:
				// Replaces sprites[12] and sprites[2] with a freshly decoded bitmap on every load.
				// Portrait rooms use the arcadeNN images and landscape rooms the larcadeNN ones.
				sprites[12]=BitmapFactory.decodeResource(res, R.drawable.m05);
				sprites[2]=BitmapFactory.decodeResource(res, R.drawable.arcade01);

				addPlatform(4,24,12);
				addPlatform(2,19,6);
				addPlatform(12,19,8);
				addPlatform(0,14,10);
				addPlatform(12,11,8);
				addPlatform(4,6,12);

				// Rows mostly sit one tile above a platform, e.g. the platform on row 24 gets rows
				// on 23 and the floor on 29 gets rows on 28. Moving a platform usually means
				// moving its rows too.
				spawnRow(0,28,4,true);
				spawnRow(4,23,6,false);
				spawnRow(12,28,4,true);
				spawnRow(3,18,2,true);
				spawnRow(13,18,3,false);
				spawnRow(0,13,5,true);
				spawnRow(12,10,4,false);
				spawnRow(4,5,6,true);

				spawnActor(11,5,5,13,0);
				spawnActor(11,12,5,13,0);

				// cycled only switches the actor type between 10 and 13. Positions and the last
				// two arguments match in both branches, so edit both together.
				if (cycled) {
					spawnActor(10,5,5,0,0);
					spawnActor(10,12,5,1,1);

					// dataQ adds actors step by step: 1 or less gives the base set, 2 adds this
					// block, and 3 or more adds the next block as well.
					if (dataQ>1) {
						spawnActor(11,3,13,13,0);
						spawnActor(10,3,13,2,1);
					}

					if (dataQ>2) {
						spawnActor(11,15,18,13,0);
						spawnActor(10,5,5,3,2);
						spawnActor(10,15,18,3,0);
					}
				} else {
					spawnActor(13,5,5,0,0);
					spawnActor(13,12,5,1,1);

					if (dataQ>1) {
						spawnActor(11,3,13,13,0);
						spawnActor(13,3,13,2,1);
					}

					if (dataQ>2) {
						spawnActor(11,15,18,13,0);
						spawnActor(13,5,5,3,2);
						spawnActor(13,15,18,3,0);
					}
				}
				break;
			case 2:
				sprites[12]=BitmapFactory.decodeResource(res, R.drawable.m07);
				sprites[2]=BitmapFactory.decodeResource(res, R.drawable.arcade02);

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

					if (dataQ>1) {
						spawnActor(11,15,4,13,2);
						spawnActor(10,15,4,1,3);
					}
					if (dataQ>2) {
						spawnActor(10,9,14,3,2);
					}
				} else {
					spawnActor(13,3,4,0,2);
					spawnActor(13,9,14,1,3);

					if (dataQ>1) {
						spawnActor(11,15,4,13,1);
						spawnActor(13,15,4,1,1);
					}
					if (dataQ>2) {
						spawnActor(13,9,14,3,0);
					}
				}
				break;
			case 3:
				sprites[12]=BitmapFactory.decodeResource(res, R.drawable.m08);
				sprites[2]=BitmapFactory.decodeResource(res, R.drawable.arcade03);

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
				sprites[12]=BitmapFactory.decodeResource(res, R.drawable.m09);
				sprites[2]=BitmapFactory.decodeResource(res, R.drawable.arcade04);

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
				sprites[12]=BitmapFactory.decodeResource(res, R.drawable.m10);
				sprites[2]=BitmapFactory.decodeResource(res, R.drawable.arcade05);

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

				// Both branches spawn identical actors here, so cycled has no effect on this room.
				if (cycled) {
					spawnActor(14,4,6,0,2);
					spawnActor(14,13,21,3,0);
					if (dataQ>1) {
						spawnActor(14,14,9,1,3);
					}
					if (dataQ>2) {
						spawnActor(14,1,16,2,1);
					}
				} else {
					spawnActor(14,4,6,0,2);
					spawnActor(14,13,21,3,0);

					if (dataQ>1) {
						spawnActor(14,14,9,1,3);
					}

					if (dataQ>2) {
						spawnActor(14,1,16,2,1);
					}
				}
				break;
			// An unknown room number leaves only the floor. The hero is still placed at the start
			// position below.
			default:
				break;
			}// room switch

		} else {
			// Landscape swaps the dimensions to 30 wide by 20 high, and the floor moves to row 19.
			mapWidth=30;
			mapHeight=20;
			startX=13;
			startY=16;

			playfieldData=new int[mapWidth*mapHeight];
			addPlatform(0,19,30);

			switch (room) {
			case 1:
				sprites[12]=BitmapFactory.decodeResource(res, R.drawable.m05);
				sprites[2]=BitmapFactory.decodeResource(res, R.drawable.larcade01);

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
					// Inside this branch cycled is already true, so both of these conditions
					// always hold and every extra actor spawns whatever dataQ is.
					if (dataQ>1 || cycled) {
						spawnActor(10,6,3,2,1);
					}
					if (dataQ>2 || cycled) {
						spawnActor(11,14,7,13,0);
						spawnActor(10,22,3,0,0);
						spawnActor(10,14,7,3,2);
					}

				} else {
					spawnActor(13,6,3,0,0);
					spawnActor(13,22,3,1,1);

					if (dataQ>1) {
						spawnActor(13,6,3,2,1);
					}

					if (dataQ>2) {
						spawnActor(11,14,7,13,0);
						spawnActor(13,22,3,0,0);
						spawnActor(13,14,7,3,2);
					}
				}
				break;

			case 2:
				sprites[12]=BitmapFactory.decodeResource(res, R.drawable.m07);
				sprites[2]=BitmapFactory.decodeResource(res, R.drawable.larcade02);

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

					if (dataQ>1) {
						spawnActor(11,26,2,13,1);
						spawnActor(10,26,2,1,2);
					}
					if (dataQ>2) {
						spawnActor(11,22,13,13,1);
						spawnActor(10,22,13,3,0);
					}

				} else {
					spawnActor(13,4,2,0,3);
					spawnActor(13,14,5,2,1);
					if (dataQ>1) {
						spawnActor(11,26,2,13,1);
						spawnActor(13,26,2,1,2);
					}
					if (dataQ>2) {
						spawnActor(11,22,13,13,1);
						spawnActor(13,22,13,3,0);
					}

				}

				break;
			case 3:
				sprites[12]=BitmapFactory.decodeResource(res, R.drawable.m08);
				sprites[2]=BitmapFactory.decodeResource(res, R.drawable.larcade03);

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
				sprites[12]=BitmapFactory.decodeResource(res, R.drawable.m09);
				sprites[2]=BitmapFactory.decodeResource(res, R.drawable.larcade04);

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
				sprites[12]=BitmapFactory.decodeResource(res, R.drawable.m10);
				sprites[2]=BitmapFactory.decodeResource(res, R.drawable.larcade05);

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
					if (dataQ>1) {
						spawnActor(14,24,2,1,3);
					}
					if (dataQ>2) {
						spawnActor(14,4,11,2,1);
					}
				} else {
					spawnActor(14,3,2,0,2);
					spawnActor(14,23,11,3,0);

					if (dataQ>1) {
						spawnActor(14,24,2,1,3);
					}

					if (dataQ>2) {
						spawnActor(14,4,11,2,1);
					}
				}

				break;
			default:
				break;
			}
		}
		// Placed after the switch so it runs for every room, using the start values set for the
		// current orientation.
		hero.initPosition(startX,startY);
	}

	/**
	 * If the stored preferences pass the credential check, the queued action runs and bannerTarget
	 * is set to 180. Otherwise the verify screen is opened with the level name as "tweet_msg", and
	 * nothing is posted here.
	 */
	private void shareTweet() {
		if (TwitterClient.verifyCredentials(Startup.preferences)) {
			delayHandler.post(delayRunnable);
			bannerTarget=180;
		} else {
			//verify the user
			Intent i=new Intent(getContext(),OAuthVerify.class);
			// The verify screen gets the message text through this extra, so the key has to match
			// what that screen reads.
			i.putExtra("tweet_msg", levelName );
			getActivity().startActivity(i);
		}
	}
}
