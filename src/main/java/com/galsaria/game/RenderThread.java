/*
 * Runs an ArcadeCanvas frame loop on its own thread. Each pass locks the surface into the shared
 * static drawCanvas, calls onRender when stageMode is 43 and onTick otherwise, then posts the
 * canvas. After each frame it updates the timing fields, sets showSkip once per second, and calls
 * resetState when no input has come for over 5 seconds. running must be true before start;
 * clearing it ends the loop at the next pass.
 */
package com.galsaria.game;

import android.view.SurfaceHolder;

final class RenderThread extends Thread {
   final ArcadeCanvas canvas;
   public boolean running;
   
   public RenderThread(ArcadeCanvas canvas, SurfaceHolder holder) {
      this.running = false;
      this.canvas = canvas;
      // The loop reads the holder from the canvas, not from this thread.
      canvas.surfaceHolder = holder;
   }
   
   @Override
   public final void run() {
      gameLoop:
      {
         this.canvas.startTime = System.currentTimeMillis();

         while(true) {
            if(!this.running) {
               break gameLoop;
            }

            this.canvas.lastTickTime = System.currentTimeMillis();
            ++ArcadeCanvas.frameCount;
            // Wraps the counter so it stays within 0..1000.
            if(ArcadeCanvas.frameCount > 1000) {
               ArcadeCanvas.frameCount = 0;
            }

            // Cleared first so the finally block won't post a stale canvas if lockCanvas throws.
            ArcadeCanvas.drawCanvas = null;

            try {
               ArcadeCanvas.drawCanvas = this.canvas.surfaceHolder.lockCanvas(null);
               synchronized(this.canvas.surfaceHolder) {

                  switch(this.canvas.stageMode) {
                        case 43:
                           this.canvas.onRender();
                           break;
                        default:
                           this.canvas.onTick();
                           break;
                     }

               }
            } finally {
               if(ArcadeCanvas.drawCanvas != null) {
                  this.canvas.surfaceHolder.unlockCanvasAndPost(ArcadeCanvas.drawCanvas);
               }

            }

            this.canvas.lastFrameTime = System.currentTimeMillis();
            // Once a second of frames has passed since startTime, showSkip is set and a new
            // window starts.
            if(this.canvas.lastFrameTime - this.canvas.startTime > 1000L) {
               this.canvas.showSkip = true;
               this.canvas.startTime = this.canvas.lastFrameTime;
            }

            if(System.currentTimeMillis() - this.canvas.lastInputTime > 5000L) {
               this.canvas.resetState();
               this.canvas.inputChanged = false;
            }

            // sleep for the rest of a ~33 ms frame, at least 2 ms
            long frameEnd = this.canvas.lastFrameTime;
            long frameStart = this.canvas.lastTickTime;
            // For example, a 20 ms frame sleeps 13 ms, and a 40 ms frame sleeps 2 ms.
            long delay = frameEnd - frameStart < 33L?33 - (int)(frameEnd - frameStart):2L;

            try {
               this.sleep(delay);
            } catch (InterruptedException e) {
            }
         }
      }
   }
}
