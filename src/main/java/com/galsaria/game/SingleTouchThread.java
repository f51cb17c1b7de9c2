package com.galsaria.game;

import android.view.MotionEvent;

final class SingleTouchThread extends Thread {
   final ArcadeCanvas canvas;
   public boolean running;
   
   public SingleTouchThread(ArcadeCanvas canvas) {
      this.running = false;
      this.canvas = canvas;
   }
   
   /**
    * Single-pointer variant using slot 0 only. Down or move stores the position and returns true.
    * Up stores -1, sets inputReady and returns true. Any other action returns false. Every path
    * first sleeps 40 ms.
    */
   static boolean handleSingleTouch(MotionEvent event) {
      boolean handled = true;
      if(event.getAction() == 0 || event.getAction() == 2) {
         ArcadeCanvas.lastTouchX = event.getX();
         ArcadeCanvas.lastTouchY = event.getY();
         ArcadeCanvas.pointerX[0] = (int)ArcadeCanvas.lastTouchX;
         ArcadeCanvas.pointerY[0] = (int)ArcadeCanvas.lastTouchY;
         ArcadeCanvas.touchActive = handled;

         try {
            Thread.sleep(40L);
            return handled;
         } catch (InterruptedException e) {
            return handled;
         }
      } else if(event.getAction() == 1) {
         ArcadeCanvas.touchActive = false;
         ArcadeCanvas.inputReady = handled;
         ArcadeCanvas.lastTouchX = -1.0F;
         ArcadeCanvas.lastTouchY = -1.0F;
         // lastTouchX/Y were just set to -1.0F, so the slots become -1.
         ArcadeCanvas.pointerX[0] = (int)ArcadeCanvas.lastTouchX;
         ArcadeCanvas.pointerY[0] = (int)ArcadeCanvas.lastTouchY;

         try {
            Thread.sleep(40L);
            return handled;
         } catch (InterruptedException e) {
            return handled;
         }
      } else {
         boolean notHandled = false;
         try {
            Thread.sleep(40L);
            return notHandled;
         } catch (InterruptedException e) {
            return notHandled;
         }
      }
   }
   
   @Override
   public final void run() {
      while(this.running) {
         try {
            this.sleep(64L);
         } catch (InterruptedException e) {
         }
      }
   }
}
