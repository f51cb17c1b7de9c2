/*
 * Runs a scripted session. It launches the phone with a surface, then turns each line of the input
 * file into touches, key presses, dialog clicks, waits or screenshots. After each command it
 * drains the activities the game started, running any sign-in through Phone.signIn and printing
 * what was started.
 */
package com.galsaria.chronocash;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galsaria.twitter.OAuthVerify;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import twitterstandin.TwitterStandIn;

/**
 * The start: runs the game on the phone that Phone plays, from an input file of lines
 *   tap X Y | hold X Y TICKS | key NAME | click TEXT | wait TICKS | shot NAME
 * (surface pixels; NAME of a key as in KEYCODE_NAME), writing each shot as NAME.png in the
 * output folder. Run: mvn -q test -Dtest=Start -Dinput=FILE -Dout=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		// The output folder defaults to shots; input has no default and must be set.
		File out = new File(System.getProperty("out", "shots"));
		out.mkdirs();
		Phone phone = Phone.launch();
		// The surface, and so the render thread, comes before the first command, because tap, key
		// and wait count render-thread frames.
		phone.giveSurface();
		for (String line : Files.readAllLines(new File(System.getProperty("input")).toPath())) {
			// Only the command word is split off; the rest stays whole, so "click No, thanks"
			// gives arg "No, thanks".
			String[] w = line.trim().split("\\s+", 2);
			String arg = w.length > 1 ? w[1] : "";
			switch (w[0]) {
			case "tap":
			case "hold": {
				String[] a = arg.split("\\s+");
				float x = Float.parseFloat(a[0]), y = Float.parseFloat(a[1]);
				phone.touch(MotionEvent.ACTION_DOWN, x, y);
				// Held for TICKS frames when given, two for a tap: "hold 400 240 30" keeps the
				// touch down for 30 frames.
				phone.waitTicks(a.length > 2 ? Integer.parseInt(a[2]) : 2);
				phone.touch(MotionEvent.ACTION_UP, x, y);
				phone.waitTicks(1);
				break;
			}
			case "key": {
				// "key DPAD_LEFT" looks up KEYCODE_DPAD_LEFT.
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
				phone.key(KeyEvent.ACTION_DOWN, code);
				phone.waitTicks(2);
				phone.key(KeyEvent.ACTION_UP, code);
				phone.waitTicks(1);
				break;
			}
			case "click":
				System.out.println("click " + arg + (phone.click(arg) ? "" : ": no such button showing"));
				break;
			case "wait":
				phone.waitTicks(Integer.parseInt(arg));
				break;
			case "shot":
				phone.screenshot(new File(out, arg + ".png").getPath());
				System.out.println("shot " + arg + " " + phone.status());
				break;
			default:
				// Blank and unknown lines go straight to the next line and skip the check for
				// started activities below.
				continue;
			}
			// getNextStartedActivity removes each intent as it returns it and gives null when none
			// are left, so this drains everything started during the command.
			for (Intent intent; (intent = phone.nextStartedActivity()) != null; ) {
				System.out.println("started " + intent.getAction() + " " + (intent.getData() != null ? intent.getDataString() : intent.getComponent().getClassName()));
				// Only the sign-in activity is run; other intents, such as store pages, are only
				// printed.
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(OAuthVerify.class.getName())) {
					Phone.signIn(intent);
					System.out.println("signed in; statuses posted: " + TwitterStandIn.start().statuses());
				}
			}
		}
		// Stops the render thread before the test ends.
		phone.removeSurface();
	}
}
