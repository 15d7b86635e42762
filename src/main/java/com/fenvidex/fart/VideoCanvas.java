/*
 * Detects motion in front of the camera and shows the live frames with a crosshair. startCapture
 * opens the camera with a hidden video control, and startFrameLoop starts a FrameGrabber that
 * feeds snapshot pairs to processFrames, which decodes them to RGB, measures the average
 * green-channel change inside a crosshair-sized centre zone and redraws the screen. When that
 * average exceeds fartThreshold the fired crosshair is drawn and the controller plays a sound; the
 * fire key stops the loop and returns to the main menu. startCapture must run before the loop,
 * since takeSnapshot uses the control and encoding it sets.
 */
package com.fenvidex.fart;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import com.fenvidex.BitmapFont;
import com.fenvidex.ImageCache;

public class VideoCanvas extends GameCanvas {

    MainController controller = null;

    //the threshold to determine if a pixels is a 'fart'
    int fartThreshold = 30;
    private VideoControl videoControl = null;
    BitmapFont font = null;

    boolean fartDetected = false;

    /**
     * Pixel buffers reused for every frame pair; sized once from the first frame.
     */
    int[] previousPixels = null;
    int[] currentPixels = null;
    int pixelCount = -1;
    int imageWidth = -1;
    int imageHeight = -1;

    int cellWidth = -1;
    int cellHeight = -1;

    int averageDiff = 0;
    private Image targetImage = null;
    private Image targetFiredImage = null;
    boolean active = false;
    String snapshotEncoding = "";

    int gridColumns = 8;
    int gridRows = 6;
    /**
     * Bounds of the centre zone, in image pixels, under the crosshair drawn over the frame; only
     * pixels strictly inside are compared.
     */
    int zoneLeft;
    int zoneTop;
    int zoneRight;
    int zoneBottom;
    int diffSum;
    int diffCount;
    private boolean canvasReady = false;

    FrameGrabber frameLoop = null;


    /**
     * false keeps key events delivered, so keyPressed receives the fire key.
     */
    public VideoCanvas(MainController control) {
        super(false);
        font = BitmapFont.getFont("/images/fontSmall.png", 8, 10, 16, 17, 16, 16, 4, 4);
        controller = control;
        getGraphics().drawImage(ImageCache.loadImage("/images/bg.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
        targetImage = ImageCache.loadImage("/images/target.png");
        targetFiredImage = ImageCache.loadImage("/images/targetFired.png");
        this.flushGraphics();
    }

    /**
     * Visits every pixel but counts only those strictly inside the zone, summing absolute green
     * differences. Example: green values 0xC0 (192) and 0x90 (144) add 48; if the zone's average
     * comes to 31 with the threshold at 30, fartDetected becomes true.
     */
    public void computeDifference(int[] previous, int[] current) {
        diffSum = 0;
        diffCount = 0;
        for (int x = 0; x < imageWidth; x++) {
            for (int y = 0; y < imageHeight; y++) {

                // only compare the pixels inside the crosshair area
                if (x > zoneLeft && x < zoneRight && y > zoneTop && y < zoneBottom) {
                    int index = x + (y * imageWidth);
                    // compare the green channel
                    int a = (previous[index] & 0xFF00) >> 8;
                    int b = (current[index] & 0xFF00) >> 8;
                    int diff = a - b;
                    if (diff < 0) {
                        diff *= -1;
                    }
                    diffSum += diff;
                    diffCount++;
                }
            }
        }
        // Integer division; when called from processFrames, an empty zone leaves diffCount at zero
        // and the resulting ArithmeticException ends that pass in its catch.
        averageDiff = diffSum / diffCount;
        if (averageDiff > fartThreshold) {
            fartDetected = true;
        } else {
            fartDetected = false;
        }
    }

    // if reuseCurrentInstead then the pixels of the last newer frame are used as the older frame
    public void processFrames(Image older, Image newer, boolean reuseCurrentInstead) {

        // don't process the frames if the sound should be playing
        if (controller.isSoundPlaying()) {
            return;
        }

        fartDetected = false;

        try {
            // Set up once from the first frame, so later frames are taken to have the same size.
            if (imageWidth == -1) {
                imageWidth = older.getWidth();
                imageHeight = older.getHeight();
                cellWidth = imageWidth / gridColumns;
                cellHeight = imageHeight / gridRows;
                pixelCount = imageWidth * imageHeight;
                previousPixels = new int[pixelCount];
                currentPixels = new int[pixelCount];

                // Centres the zone on the image; a 160x120 frame with a 40x40 target gives x
                // 60..100 and y 40..80, and the strict comparisons leave 39x39 = 1521 compared
                // pixels.
                zoneLeft = (imageWidth - targetImage.getWidth()) / 2;
                zoneTop = (imageHeight - targetImage.getHeight()) / 2;
                zoneRight = zoneLeft + targetImage.getWidth();
                zoneBottom = zoneTop + targetImage.getHeight();
            }

            long timeB = System.currentTimeMillis();

            if (reuseCurrentInstead) {
                // The previous call's newer frame becomes this call's older frame, so its decoded
                // pixels are copied instead of decoding the older image again.
                for (int a = 0; a < currentPixels.length; a++) {
                    previousPixels[a] = currentPixels[a];
                }
            } else {
                // Scan length equals the width, so rows are packed with no padding and index x +
                // y*width works in computeDifference.
                older.getRGB(previousPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            }
            newer.getRGB(currentPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            System.out.println("Process RGB " + (System.currentTimeMillis() - timeB));
            long timeA = System.currentTimeMillis();
            computeDifference(previousPixels, currentPixels);
            System.out.println("Process data " + (System.currentTimeMillis() - timeA));
            long timeC = System.currentTimeMillis();
            drawFrame(newer);
            System.out.println("Display data " + (System.currentTimeMillis() - timeC));
        } catch (Exception ex) {
            System.out.println("--> " + ex);
        }
    }

    /**
     * Redraws the whole screen: background, the frame centred horizontally 5 pixels from the top,
     * the crosshair centred on the frame over the compared zone, and a white footer with the stop
     * hint.
     */
    public void drawFrame(Image newer) {
        Graphics g = getGraphics();
        try {
            g.drawImage(ImageCache.loadImage("/images/bg.png"), 0, 0, Graphics.TOP | Graphics.LEFT);

            int left = (getWidth() - newer.getWidth()) / 2;

            //draw the frame
            g.drawImage(newer, left, 5, Graphics.TOP | Graphics.LEFT);

            if (fartDetected) {
                //draw the warning cross hair
                g.drawImage(targetFiredImage, left + ((newer.getWidth() - targetImage.getWidth()) / 2), 5 +
                        ((newer.getHeight() - targetImage.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
            } else //fartDetected
            {
                //draw the normal cross hair
                g.drawImage(targetImage, left + ((newer.getWidth() - targetImage.getWidth()) / 2), 5 + ((newer.getHeight() - targetImage.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(0, 0, 0);
        } catch (Exception ex) {
            System.out.println(">>>> " + ex);
        }

        g.setColor(255, 255, 255);
        g.fillRect(0, getHeight() - (font.getCharHeight() + 5), getWidth(), font.getCharHeight() + 5);
        font.drawString("Press fire to stop", g, 0, getHeight() - (font.getCharHeight() + 3));
        this.flushGraphics();
        // A sound is requested only while the loop is still meant to run; while it plays,
        // processFrames returns early through isSoundPlaying.
        if (fartDetected && !frameLoop.stopRequested) {
            controller.playMenuSound();
        }
    }

    // stop the frame loop when fire is pressed
    public void keyPressed(int keyCode) {
        if (getGameAction(keyCode) == Canvas.FIRE) {
            // Setting the flag ends the grabber after its current pass; clearing the reference
            // lets startFrameLoop create a new grabber next time.
            frameLoop.stopRequested = true;
            frameLoop = null;
            controller.returnToMainMenu();
            System.gc();

        }
    }

    /**
     * The video control is created as a GUI item inside a local Form that is never displayed and
     * then hidden; it is kept for takeSnapshot. Errors are printed and leave videoControl as it
     * was.
     */
    public void startCapture(String encoding) {
        System.out.println("Motion Sensor");
        snapshotEncoding = encoding;
        Player player = null;
        Form form = new Form("video");
        try {
            player = Manager.createPlayer("capture://video");
            player.realize();
            // to display an Item for the VideoControl
            videoControl = (VideoControl) player.getControl("VideoControl");
            if (videoControl != null) {
                form.append((Item) videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null));
            }
            player.start();
        } catch (IOException ioe) {
            System.out.println("IOE " + ioe);
        } catch (MediaException me) {
            System.out.println("ME " + me);
        }
        if (videoControl != null) {
            videoControl.setVisible(false);
        }
    }

    /**
     * Returns a snapshot of the video as encoded image bytes,
     * or null if the snapshot failed.
     */
    public byte[] takeSnapshot() {
        try {

            // The encoding string set by startCapture is passed straight to getSnapshot.
            byte[] pngImage = videoControl.getSnapshot(snapshotEncoding);
            System.out.println("pngImage " + pngImage);
            return pngImage;
        } catch (MediaException me) {
            System.out.println("me " + me);
        }
        return null;
    }

    /**
     * Starts a grabber only when none is referenced, so repeated calls do not create parallel
     * loops.
     */
    public void startFrameLoop() {
        if (null == frameLoop) {
            frameLoop = new FrameGrabber(this);
            frameLoop.stopRequested = false;
            frameLoop.start();
        }
    }
}
