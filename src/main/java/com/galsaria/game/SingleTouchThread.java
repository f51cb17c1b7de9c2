/*
 * Copies single-pointer touch events into ArcadeCanvas statics, using only pointer slot 0; run
 * only idles in 64 ms steps while running is true. handleSingleTouch records the position and sets
 * touchActive on DOWN or MOVE. On UP it sets inputReady, clears touchActive and stores -1
 * positions. Each call sleeps 40 ms, then returns true for those three actions and false for any
 * other.
 */
package com.galsaria.game;

import android.view.MotionEvent;

final class SingleTouchThread extends Thread {
   final ArcadeCanvas canvas;
   public boolean running;
   
   public SingleTouchThread(ArcadeCanvas canvas) {
      this.running = false;
      this.canvas = canvas;
   }
   
   static boolean handleSingleTouch(MotionEvent event) {
      if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
         ArcadeCanvas.lastTouchX = event.getX();
         ArcadeCanvas.lastTouchY = event.getY();
         ArcadeCanvas.pointerX[0] = (int)ArcadeCanvas.lastTouchX;
         ArcadeCanvas.pointerY[0] = (int)ArcadeCanvas.lastTouchY;
         ArcadeCanvas.touchActive = true;

         try {
            Thread.sleep(40L);
            return true;
         } catch (InterruptedException e) {
            return true;
         }
      } else if(event.getAction() == MotionEvent.ACTION_UP) {
         ArcadeCanvas.touchActive = false;
         ArcadeCanvas.inputReady = true;
         ArcadeCanvas.lastTouchX = -1.0F;
         ArcadeCanvas.lastTouchY = -1.0F;
         // -1.0F casts to -1, the lifted-pointer marker also used by the multi-touch handler.
         ArcadeCanvas.pointerX[0] = (int)ArcadeCanvas.lastTouchX;
         ArcadeCanvas.pointerY[0] = (int)ArcadeCanvas.lastTouchY;

         try {
            Thread.sleep(40L);
            return true;
         } catch (InterruptedException e) {
            return true;
         }
      } else {
         try {
            Thread.sleep(40L);
            return false;
         } catch (InterruptedException e) {
            return false;
         }
      }
   }
   
   @Override
   public final void run() {
      while(this.running) {
         try {
            sleep(64L);
         } catch (InterruptedException e) {
         }
      }
   }
}
