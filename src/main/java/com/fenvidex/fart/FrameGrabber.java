/*
 * Loops on its own thread, taking camera snapshots through the VideoCanvas and passing each
 * consecutive pair to processFrames for motion checking. It pauses while the controller reports a
 * sound playing and stops once stopRequested is set, which VideoCanvas.keyPressed does.
 */
package com.fenvidex.fart;

import javax.microedition.lcdui.Image;

// The FrameGrabber takes a snapshot and processes the images as fast as it can
class FrameGrabber extends Thread {

    VideoCanvas canvas = null;
    public volatile boolean stopRequested = false;
    byte[] currentFrame = null;
    byte[] nextFrame = null;

    public FrameGrabber(VideoCanvas canvas) {
        super();
        this.canvas = canvas;
    }

    public void run() {
        while (!stopRequested) {
            // Spins with yield so no snapshots are taken while a sound plays.
            while(canvas.controller.isSoundPlaying()) {
                Thread.yield();
            }
            // The first pass needs two fresh snapshots; later passes shift the newer frame down
            // and take one new snapshot, passing true so processFrames reuses the pixels it
            // already decoded for the older frame.
            if (currentFrame == null) {
                currentFrame = canvas.takeSnapshot();
                nextFrame = canvas.takeSnapshot();
                canvas.processFrames(Image.createImage(currentFrame, 0, currentFrame.length), Image.createImage(nextFrame, 0, nextFrame.length), false);
            } else {
                currentFrame = nextFrame;
                nextFrame = canvas.takeSnapshot();
                canvas.processFrames(Image.createImage(currentFrame, 0, currentFrame.length), Image.createImage(nextFrame, 0, nextFrame.length), true);
            }
        }

    }
}
