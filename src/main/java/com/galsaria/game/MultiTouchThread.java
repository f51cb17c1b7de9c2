package com.galsaria.game;

import android.view.MotionEvent;

/**
 * Touch handling is static; run() only idles in 64 ms steps while running is set.
 */
final class MultiTouchThread extends Thread {
   final ArcadeCanvas canvas;
   public boolean running;
   
   public MultiTouchThread(ArcadeCanvas canvas) {
      this.running = false;
      this.canvas = canvas;
   }
   
   /**
    * Copies the event into ArcadeCanvas statics: lastTouchX/Y for the latest point, and
    * pointerX and pointerY per pointer id, with -1 marking a lifted pointer. Pointer ids
    * index the arrays directly, so they must be below the arrays' length. Always returns true.
    */
   static boolean handleMultiTouch(MotionEvent event) {
      int action = event.getAction();
      // low byte is the action, second byte the pointer index
      if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
         int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
         float x = event.getX(index);
         float y = event.getY(index);
         ArcadeCanvas.touchActive = true;
         ArcadeCanvas.lastTouchX = x;
         ArcadeCanvas.lastTouchY = y;
         if(index != -1) {
            int pointerId = event.getPointerId(index);
            ArcadeCanvas.pointerX[pointerId] = (int)x;
            ArcadeCanvas.pointerY[pointerId] = (int)y;
         }
      }

      // ACTION_MOVE carries no index in these bits, so only the first pointer is
      // copied.
      if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
         int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
         if(index != -1) {
            float x = event.getX(index);
            float y = event.getY(index);
            ArcadeCanvas.touchActive = true;
            ArcadeCanvas.lastTouchX = (int)x;
            ArcadeCanvas.lastTouchY = (int)y;
            int pointerId = event.getPointerId(index);
            ArcadeCanvas.pointerX[pointerId] = (int)x;
            ArcadeCanvas.pointerY[pointerId] = (int)y;
         }
      }

      // ACTION_CANCEL is handled like a final release: inputReady is set and touchActive
      // cleared.
      if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
         int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
         ArcadeCanvas.inputReady = true;
         ArcadeCanvas.touchActive = false;
         ArcadeCanvas.lastTouchX = -1.0F;
         ArcadeCanvas.lastTouchY = -1.0F;
         if(index != -1) {
            int pointerId = event.getPointerId(index);
            ArcadeCanvas.pointerX[pointerId] = -1;
            ArcadeCanvas.pointerY[pointerId] = -1;
         }
      }

      // an extra finger
      if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
         int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
         if(index != -1) {
            ArcadeCanvas.lastTouchX = (int)event.getX(index);
            ArcadeCanvas.lastTouchY = (int)event.getY(index);
            int pointerId = event.getPointerId(index);
            ArcadeCanvas.pointerX[pointerId] = (int)event.getX(index);
            ArcadeCanvas.pointerY[pointerId] = (int)event.getY(index);
            ArcadeCanvas.touchActive = true;
         }
      }

      // this pointer's slot is cleared, but touchActive stays set for the
      // remaining fingers.
      if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
         ArcadeCanvas.lastTouchX = -1.0F;
         ArcadeCanvas.lastTouchY = -1.0F;
         int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
         if(index != -1) {
            int pointerId = event.getPointerId(index);
            ArcadeCanvas.pointerX[pointerId] = -1;
            ArcadeCanvas.pointerY[pointerId] = -1;
         }
      }

      // the last finger lifted
      if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
         int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
         ArcadeCanvas.inputReady = true;
         ArcadeCanvas.touchActive = false;
         ArcadeCanvas.lastTouchX = -1.0F;
         ArcadeCanvas.lastTouchY = -1.0F;
         if(index != -1) {
            int pointerId = event.getPointerId(index);
            ArcadeCanvas.pointerX[pointerId] = -1;
            ArcadeCanvas.pointerY[pointerId] = -1;
         }
      }

      try {
         // Every event holds the calling thread for 40 ms before returning.
         Thread.sleep(40L);
      } catch (InterruptedException e) {
      }

      return true;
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
